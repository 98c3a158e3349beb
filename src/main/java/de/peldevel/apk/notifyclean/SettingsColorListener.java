/*
 * Calls VibrationSettings.enableVibrate, stores the toggle state under the settings__cololli
 * preference, syncs the preferences file and then calls Main.startTask(1).
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class SettingsColorListener implements CompoundButton.OnCheckedChangeListener {
	final Settings settings;

	SettingsColorListener(final Settings settings) {
		this.settings = settings;
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		VibrationSettings.enableVibrate(this.settings.context);
		// commit() writes the value before it returns, which puts the write ahead of the
		// syncPreferences call that follows.
		this.settings.prefs.edit().putBoolean("settings__cololli", isChecked).commit();
		AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, this.settings.context);
		Main.startTask(1);
	}			
}
