package com.welvoria.whatsleftlite.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.welvoria.whatsleftlite.R;

/**
 * Settings screen. It writes the default shared preferences that AlarmService and BatteryWidget
 * read.
 */
public class MyPreferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
