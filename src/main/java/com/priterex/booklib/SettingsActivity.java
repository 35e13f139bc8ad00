package com.priterex.booklib;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen; its values live in the shared data named AppKey.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(getString(R.string.AppKey));
		addPreferencesFromResource(R.xml.settings);
	}
}
