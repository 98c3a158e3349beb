/*
 * When the context-menu switch is toggled, the device vibrates if enabled, the new boolean is
 * saved under "settings__conmenu", the preference file is synced, Main task 1 is started, and a
 * dialog asks the user to restart the system UI.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class ContextMenuCheckListener implements CompoundButton.OnCheckedChangeListener {


	// constructor
	final Settings owner;

	ContextMenuCheckListener(Settings owner) {
		this.owner = owner;
	}


	// listener
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		VibrationSettings.enableVibrate(owner.context);
		owner.prefs.edit().putBoolean("settings__conmenu", isChecked).commit();
		AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, owner.context);
		Main.startTask(1);
		Main.showRestartSystemUiDialog(owner.context);
	}

}
