/*
 * Saves the hide-divider switch state under "settings__hidediv", syncs the preference file and
 * starts Main task 1. The device vibrates first if that is enabled. No restart dialog is shown.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class HideDividerCheckListener implements CompoundButton.OnCheckedChangeListener {


	// constructor
	final Settings owner;

	HideDividerCheckListener(Settings owner) {
		this.owner = owner;
	}


	// listener
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		VibrationSettings.enableVibrate(owner.context);
		owner.prefs.edit().putBoolean("settings__hidediv", isChecked).commit();
		AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, owner.context);
		Main.startTask(1);
	}

}
