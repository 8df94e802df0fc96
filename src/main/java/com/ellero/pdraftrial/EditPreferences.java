package com.ellero.pdraftrial;

import android.os.Bundle;
import android.preference.PreferenceActivity;

//activity that edits the default shared preferences read by pdraftrial.GetPrefs
public class EditPreferences extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
