/*
 * Saves the ticker switch state under "settings__tickers", syncs the preference file, starts Main
 * task 1 and asks the user to restart the system UI. The device vibrates first if enabled.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class TickerCheckListener implements CompoundButton.OnCheckedChangeListener {


	// constructor
	final Settings owner;

	TickerCheckListener(Settings owner) {
		this.owner = owner;
	}


	// listener
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		VibrationSettings.enableVibrate(owner.context);
		owner.prefs.edit().putBoolean("settings__tickers", isChecked).commit();
		AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, owner.context);
		Main.startTask(1);
		Main.showRestartSystemUiDialog(owner.context);
	}

}
