package com.priterex.booklib;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.Date;

/**
 * Facts of the installed package.
 */
public class AppInfoClass {

	public static Date GetAppPackageDate(Activity context) throws PackageManager.NameNotFoundException {
		return new Date(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime);
	}

	public static int GetAppVersionCode(Activity context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}
}
