/*
 * Stores the vibrate switch's checked state under settings__vibrate_enabled in the default shared
 * preferences, after giving vibration feedback.
 */
package de.peldevel.apk.notifyclean;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class SettingsVibrateCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final Settings settings;

	SettingsVibrateCheckedListener( Settings settings ) {
		this.settings = settings;
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
		VibrationSettings.enableVibrate( this.settings.context );
		// Unlike the other settings listeners, this one fetches the default preferences itself
		// instead of holding a passed-in instance.
		PreferenceManager.
				getDefaultSharedPreferences( this.settings.context ).
				edit().putBoolean( "settings__vibrate_enabled", isChecked ).commit();
	}
}
