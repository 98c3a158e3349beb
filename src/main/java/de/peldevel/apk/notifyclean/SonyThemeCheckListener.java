/*
 * Toggles a pair of theme colors in preferences, syncs the preference file and asks the user to
 * restart the system UI. The device vibrates first if enabled. Unlike the other listeners, it does
 * not start Main task 1.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class SonyThemeCheckListener implements CompoundButton.OnCheckedChangeListener {


	// constructor
	final Settings owner;

	SonyThemeCheckListener(Settings owner) {
		this.owner = owner;
	}


	// listener
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		VibrationSettings.enableVibrate(owner.context);
		if (isChecked) {
			// Switching on stores two fixed hex colors. The user cannot choose them here.
			owner.prefs.edit().putString("settings__sonilly", "#FF9900").commit();
			owner.prefs.edit().putString("settings__sonystb", "#010101").commit();
		} else {
			// Switching off stores empty strings rather than removing the keys.
			owner.prefs.edit().putString("settings__sonilly", "").commit();
			owner.prefs.edit().putString("settings__sonystb", "").commit();
		}
		AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, owner.context);
		Main.showRestartSystemUiDialog(owner.context);
	}

}
