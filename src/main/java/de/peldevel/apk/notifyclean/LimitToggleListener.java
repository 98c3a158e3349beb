/*
 * Stores the limit switch state in the settings preferences and then enables or disables the
 * inputs that depend on it to match.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class LimitToggleListener implements CompoundButton.OnCheckedChangeListener {
	final Settings settings;
	private final EditText limitNumberInput;
	private final EditText limitSecondsInput;
	private final CheckBox limitLogBox;

	LimitToggleListener(final Settings settings, final EditText limitNumberInput, final EditText limitSecondsInput, final CheckBox limitLogBox) {
		this.settings = settings;
		this.limitNumberInput = limitNumberInput;
		this.limitSecondsInput = limitSecondsInput;
		this.limitLogBox = limitLogBox;
	}
		
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		VibrationSettings.enableVibrate(this.settings.context);
		// commit() writes the flag before it returns, which puts the write ahead of the
		// syncPreferences call that follows.
		this.settings.prefs.edit().putBoolean("settings__limit_e", isChecked).commit();
		AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, this.settings.context);
		// The number, seconds and log inputs are editable only while the limit is on, so turning
		// it off disables all three together.
		this.limitNumberInput.setEnabled(isChecked);
		this.limitSecondsInput.setEnabled(isChecked);
		this.limitLogBox.setEnabled(isChecked);
		Main.startTask(1);
	}			
}
