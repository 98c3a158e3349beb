/*
 * Stores a version code under settings__version_code on each toggle. When checked, it stores the
 * app's current version code; when unchecked, it stores the fixed value 12345.
 */
package de.peldevel.apk.notifyclean;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class SettingsVersionCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final Settings settings;
	private final SharedPreferences prefs;

	SettingsVersionCheckedListener( Settings settings, SharedPreferences prefs ) {
		this.settings = settings;
		this.prefs = prefs;
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
		VibrationSettings.enableVibrate( this.settings.context );
		// Example: checked while the app's version code is 40 stores 40, and unchecked stores
		// 12345 whatever the installed version.
		if (isChecked)
			prefs.edit().putLong( "settings__version_code", AndroidUtils.getVersionCode( this.settings.context ) ).commit();
		else
			prefs.edit().putLong( "settings__version_code", 12345L ).commit();
	}
}
