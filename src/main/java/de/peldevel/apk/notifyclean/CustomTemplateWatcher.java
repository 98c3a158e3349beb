/*
 * Validates the custom template field after every edit using Color.parseColor. Empty or parseable
 * text is saved under "settings__custtpl", the preference file is synced, and Main task 1 is
 * started. Text that does not parse turns the field red and saves nothing.
 */
package de.peldevel.apk.notifyclean;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;

class CustomTemplateWatcher implements TextWatcher {


	// constructor
	final Settings owner;
	private final EditText editText;
	private final Drawable validBackground;

	CustomTemplateWatcher(Settings owner, EditText editText, Drawable validBackground) {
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
		boolean valid = true;
		try {
			Color.parseColor(editText.getText().toString());
		} catch (Throwable ignored) { valid = false; }
		// Empty text bypasses the parse check and is accepted.
		if (editText.getText().toString().length() == 0) valid = true;
		// setBackground is called by reflection. Failures are ignored, and the field then keeps
		// its current background.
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
		// Empty text is stored as it is. No default is substituted.
		owner.prefs.edit().putString("settings__custtpl", editText.getText().toString()).commit();
		AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, owner.context);
		Main.startTask(1);
	}

}
