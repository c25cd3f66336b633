/*
 * Settings screen that loads one of two preference layouts, chosen by package name, and shows the
 * app version. For the two special package names it stops there. Otherwise it shows a gyroscope
 * notice when motion detection is switched on and opens the privacy policy screen on tap. It also
 * disables the motion option on devices without a gyroscope.
 */
package com.smart.remote.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.ElneRix.R;

public class SmartSettings extends PreferenceActivity {
	private AlertDialog.Builder builder = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName())||"com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName()))
			addPreferencesFromResource(R.xml.smartsettings_disabled);
		else
			addPreferencesFromResource(R.xml.smartsettings);
		
		// Stays null if the package lookup fails, and that null becomes the version summary.
		String versionName = null;
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		Preference version = findPreference("version");

		version.setSummary(versionName);
		
		// For these packages, the listeners and the sensor check below are skipped.
		if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext().getPackageName())||"com.welderia.SmartRemote.disableden".equals(getApplicationContext().getPackageName()))
			return;
			
	    final Context context = this;

		findPreference("motiondetection_pref").setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						
						// The new value is compared by its string form, so only switching the
						// option on shows the gyroscope notice. Returning true lets the change be
						// saved.
						if (newValue.toString().equals("true")) {
 
							builder = new AlertDialog.Builder(context);
							builder.setTitle(R.string.gyroscope_alert_title).setMessage(R.string.gyroscope_alert).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
	
							
						}

						Log.d("MyApp", "Pref " + preference.getKey()
								+ " changed to " + newValue.toString());

						return true;

					}

				});

		Preference myPref = findPreference("privacy");
		myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				try {

					Intent intent = new Intent();
					intent.setClass(SmartSettings.this, PrivacyPolicyActivity.class);
					startActivity(intent);
				} catch (Exception e) {

					e.printStackTrace();
				}

				// Returning false leaves the default click handling in place.
				return false;
			}
		});
		checkSensorsOnDevice();
	}
	
	/**
	 * Enables the motion checkbox only when the device reports a gyroscope. Otherwise the checkbox
	 * is disabled and unselectable, and its summary says why. setDefaultValue does not overwrite a
	 * value that is already stored.
	 */
	public void checkSensorsOnDevice(){
		CheckBoxPreference chkPref = (CheckBoxPreference)findPreference("motiondetection_pref");
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
			chkPref.setEnabled(true);
			chkPref.setDefaultValue(false);
			chkPref.setSelectable(true);
			Log.d("SearchActivity", " with GYRO");
		} else {
			
			chkPref.setEnabled(false);
			chkPref.setSelectable(false);
			chkPref.setDefaultValue(false);
			chkPref.setSummary(getResources().getString(R.string.no_gyroscope));
			Log.d("SearchActivity", " with NOT GYRO");
		}
		
	}

}
