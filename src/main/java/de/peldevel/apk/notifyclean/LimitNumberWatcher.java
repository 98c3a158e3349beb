/*
 * Validates the count-limit field after every edit. A positive integer is saved under
 * "settings__limit_n", the preference file is synced and Main task 1 is started. Anything else
 * turns the field red and saves nothing.
 */
package de.peldevel.apk.notifyclean;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;

class LimitNumberWatcher implements TextWatcher {


	// constructor
	final Settings owner;
	private final EditText editText;
	private final Drawable validBackground;

	LimitNumberWatcher(Settings owner, EditText editText, Drawable validBackground) {
		this.owner = owner;
		this.editText = editText;
		this.validBackground = validBackground;
	}


	// listener
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	@Override
	public void afterTextChanged(Editable s) {
		// 5 is only an initial value. It is never saved, because a failed parse marks the input
		// invalid.
		int valuelimit = 5;
		boolean valid = true;
		try {
			// Empty text, non-digits and values outside the int range, such as "99999999999", all
			// throw here and make the input invalid.
			valuelimit = Integer.parseInt(editText.getText().toString());
		} catch (Throwable ignored) { valid = false; }
		// Values below 1 are rejected: "0" or "-3" turns the field red, while "12" is saved as 12.
		if (valuelimit < 1) valid = false;
		if (valid) try {
			//noinspection JavaReflectionMemberAccess
			editText.getClass().getMethod("setBackground", Drawable.class).invoke(editText, validBackground);
		} catch (Exception ignored) { }
		else {
			try {
				//noinspection JavaReflectionMemberAccess
				editText.getClass().getMethod("setBackground", Drawable.class).invoke(editText, (Drawable)null);
			} catch (Exception ignored) { }
			editText.setBackgroundColor(Color.RED);
		}
		if (!valid) return;
		owner.prefs.edit().putInt("settings__limit_n", valuelimit).commit();
		AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, owner.context);
		Main.startTask(1);
	}

}
