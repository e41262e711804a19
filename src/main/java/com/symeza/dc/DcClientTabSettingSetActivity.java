/*
 * Builds a preference screen from dc_tab_setting_preference and keeps the summaries of its
 * animation and notification lists in step with their stored values. onCreate registers the
 * activity as a listener on the default shared preferences, and onDestroy unregisters it. Changes
 * are seen only while the screen exists, and summaries are not filled in at creation.
 */
package com.symeza.dc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.symeza.dc.utils.SharedPreferencesUtil;

/**
 * 保存系统设置
 *
 */

public class DcClientTabSettingSetActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private ListPreference listA;

	private ListPreference listI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.layout.dc_tab_setting_preference);

		listA = (ListPreference)findPreference("system.animations");

		listI = (ListPreference)findPreference("system.infomations");

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		Log.i("sp", "onSharedPreferenceChanged");
		
			// Only the two list keys are handled. Each summary is reread through getStringSysSP
			// rather than taken from the changed preferences, and other keys are ignored.
			if (key.equals("system.animations"))
			{

				String summary = SharedPreferencesUtil.getStringSysSP(this,"system.animations");

				listA.setSummary(summary);

			}
			else if (key.equals("system.infomations"))
			{

				String summary = SharedPreferencesUtil.getStringSysSP(this,"system.infomations");

				listI.setSummary(summary);
			}
		

	}
}
