/*
 * When a button in the numbers radio group is checked, the device vibrates if enabled and the
 * button's index is saved under "settings__numbers". The preference file is then synced, Main task
 * 1 is started, and a dialog asks the user to restart the system UI.
 */
package de.peldevel.apk.notifyclean;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class NumbersRadioListener implements RadioGroup.OnCheckedChangeListener {


	// constructor
	final Settings owner;
	private final RadioGroup radioGroup;

	NumbersRadioListener(Settings owner, RadioGroup radioGroup) {
		this.owner = owner;
		this.radioGroup = radioGroup;
	}


	// listener
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		VibrationSettings.enableVibrate(owner.context);
		// The checked id is read from the stored radioGroup, not from the group argument, and is
		// compared with each of the seven buttons found in the owner's layout.
		int checked = radioGroup.getCheckedRadioButtonId();
		// Each button saves its own index as the value, for example radioNotify__numbers_6 saves
		// 6.
		if (checked == ((RadioButton)owner.findViewById(R.id.radioNotify__numbers_0)).getId()) owner.prefs.edit().putInt("settings__numbers", 0).commit();
		if (checked == ((RadioButton)owner.findViewById(R.id.radioNotify__numbers_1)).getId()) owner.prefs.edit().putInt("settings__numbers", 1).commit();
		// Buttons 2 to 5 are only saved when Constants.dismissOnClick is true. Otherwise the
		// previous value stays, but the sync, task and restart dialog still run.
		if (checked == ((RadioButton)owner.findViewById(R.id.radioNotify__numbers_2)).getId() && Constants.dismissOnClick) owner.prefs.edit().putInt("settings__numbers", 2).commit();
		if (checked == ((RadioButton)owner.findViewById(R.id.radioNotify__numbers_3)).getId() && Constants.dismissOnClick) owner.prefs.edit().putInt("settings__numbers", 3).commit();
		if (checked == ((RadioButton)owner.findViewById(R.id.radioNotify__numbers_4)).getId() && Constants.dismissOnClick) owner.prefs.edit().putInt("settings__numbers", 4).commit();
		if (checked == ((RadioButton)owner.findViewById(R.id.radioNotify__numbers_5)).getId() && Constants.dismissOnClick) owner.prefs.edit().putInt("settings__numbers", 5).commit();
		if (checked == ((RadioButton)owner.findViewById(R.id.radioNotify__numbers_6)).getId()) owner.prefs.edit().putInt("settings__numbers", 6).commit();
		AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, owner.context);
		Main.startTask(1);
		Main.showRestartSystemUiDialog(owner.context);
	}

}
