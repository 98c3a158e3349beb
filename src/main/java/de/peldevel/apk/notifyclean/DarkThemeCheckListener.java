/*
 * Toggles a dark theme by writing three fixed color strings to preferences, or clearing them. It
 * also enables or disables the related EditText to match, then syncs the preference file. Unlike
 * the other listeners, it starts no task and shows no restart dialog.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class DarkThemeCheckListener implements CompoundButton.OnCheckedChangeListener {


	// constructor
	final Settings owner;
	private final EditText editText;

	DarkThemeCheckListener(Settings owner, EditText editText) {
		this.owner = owner;
		this.editText = editText;
	}


	// listener
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		VibrationSettings.enableVibrate(owner.context);
		if (isChecked) {
			// The icon, text and background keys get fixed hex colors. The user cannot choose
			// these values here.
			owner.prefs.edit().putString("settings__darkico", "#CCCCCC").commit();
			owner.prefs.edit().putString("settings__darklol", "#DDDDDD").commit();
			owner.prefs.edit().putString("settings__darkbkg", "#171717").commit();
			editText.setEnabled(true);
		} else {
			// Turning the theme off stores empty strings rather than removing the keys.
			owner.prefs.edit().putString("settings__darkico", "").commit();
			owner.prefs.edit().putString("settings__darklol", "").commit();
			owner.prefs.edit().putString("settings__darkbkg", "").commit();
			// The linked EditText can only be edited while the dark theme is on.
			editText.setEnabled(false);
		}
		AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, owner.context);
	}

}
