package com.priterex.booklib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the server for the newest version code (<AppKey>/version.txt) and, when it is higher than
 * the installed one, offers the APK's download.
 */
public class CheckAppApkUpdate extends CheckUpdate {

	public CheckAppApkUpdate(MainPageActivity act, String appKey) {
		super(act);
		AppKey = appKey;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			return Integer.parseInt(ReadText("version.txt")) > AppInfoClass.GetAppVersionCode(Act);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean Updated) {
		if (Updated) {
			new AlertDialog.Builder(Act)
			.setMessage(R.string.update_available)
			.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GetLink(AppKey + ".apk"))));
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
		}
		super.onPostExecute(Updated);
	}
}
