package com.priterex.booklib;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: gives them the application object.
 */
public class MyActivity extends AppCompatActivity {

	public GlobalApp getApp() {
		return (GlobalApp) getApplication();
	}
}
