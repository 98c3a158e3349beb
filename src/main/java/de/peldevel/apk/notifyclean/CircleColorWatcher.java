/*
 * Checks the circle color typed into a settings field after every edit. Text that Color.parseColor
 * accepts, or empty text, is saved to shared preferences; the preference file is then synced and
 * Main task 1 is started. Text that does not parse turns the field red and saves nothing.
 */
package de.peldevel.apk.notifyclean;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;

class CircleColorWatcher implements TextWatcher {


	// constructor
	final Settings owner;
	private final EditText editText;
	private final Drawable validBackground;

	CircleColorWatcher(Settings owner, EditText editText, Drawable validBackground) {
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
		// Empty text counts as valid even though parseColor rejects it. It is saved as the grey
		// default further down.
		if (editText.getText().toString().length() == 0) valid = true;
		// setBackground is looked up by reflection. If the lookup or the call fails, the field
		// keeps whatever background it had.
		if (valid) try {
			//noinspection JavaReflectionMemberAccess
			editText.getClass().getMethod("setBackground", Drawable.class).invoke(editText, validBackground);
		} catch (Exception ignored) { }
		else {
			try {
				//noinspection JavaReflectionMemberAccess
				editText.getClass().getMethod("setBackground", Drawable.class).invoke(editText, (Drawable)null);
			} catch (Exception ignored) { }
			// The red fill stays until a later edit makes the text valid again and restores
			// validBackground.
			editText.setBackgroundColor(Color.RED);
		}
		if (!valid) return;
		// An empty field saves "#9E9E9E" instead of "", so on this path the preference holds a
		// color string that parses.
		if (editText.getText().toString().length() > 0) owner.prefs.edit().putString("settings__circcol", editText.getText().toString()).commit();
		else owner.prefs.edit().putString("settings__circcol", "#9E9E9E").commit();
		AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, owner.context);
		Main.startTask(1);
	}

}
