/*
 * Stores the search switch's checked state under settings__searchr and then restarts the app.
 */
package de.peldevel.apk.notifyclean;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class SettingsSearchCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final Settings settings;
	/**
	 * Supplied by the caller; the value lands in whichever preferences file this instance came
	 * from.
	 */
	private final SharedPreferences prefs;

	SettingsSearchCheckedListener( Settings settings, SharedPreferences prefs ) {
		this.settings = settings;
		this.prefs = prefs;
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
		VibrationSettings.enableVibrate( this.settings.context );
		// commit() writes synchronously, so the new value is stored before restartApp runs.
		prefs.edit().putBoolean( "settings__searchr", isChecked ).commit();
		// Every toggle restarts the app, whether the switch turns on or off.
		AndroidUtils.restartApp( this.settings.context );
	}
}
