/*
 * Checks the pixel size field after every edit. It marks invalid text with a red background,
 * restores the default background otherwise, and stores valid sizes in the preferences.
 */
package de.peldevel.apk.notifyclean;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;

import java.lang.reflect.Method;

class PixelTextWatcher implements TextWatcher {
	final Settings settings;
	private final EditText pixelInput;
	private final Drawable defaultBackground;
	
	PixelTextWatcher(final Settings settings, final EditText pixelInput, final Drawable defaultBackground) {
		this.settings = settings;
		this.pixelInput = pixelInput;
		this.defaultBackground = defaultBackground;
	}

	public void onTextChanged(CharSequence charSeq, int start, int before, int count) {}
	public void beforeTextChanged(CharSequence charSeq, int start, int count, int after) {}
	public void afterTextChanged(Editable edit) {
		boolean valid = false;
		int	value = 0;
		try {
			// Only whole positive integers are stored: "12" is, "12a", "0" and "-5" are not.
			value = Integer.parseInt(this.pixelInput.getText().toString());
			if (value > 0) {
				valid = true;
			}
		} catch (Throwable e) { /*ignore*/ }
		// An empty field is not flagged: it gets the default background and nothing is stored.
		if (!valid && this.pixelInput.getText().toString().length() != 0) {
			try {
				// setBackground is found by reflection. Where it cannot be called, that step is
				// skipped, and the red background color is set either way.
				Method method = this.pixelInput.getClass().getMethod("setBackground", Drawable.class);
				method.invoke(this.pixelInput, (Drawable)null);
			} catch (Exception e) { /*ignore*/ }
			this.pixelInput.setBackgroundColor(Color.RED);
		} else {
			try {
				// Valid or empty text gets back the background captured when the watcher was
				// created.
				Method method = this.pixelInput.getClass().getMethod("setBackground", Drawable.class);
				method.invoke(this.pixelInput, this.defaultBackground);
			} catch (Exception e) { /*ignore*/ }
		}
		if (valid) {
			// A valid value is written to both the active key and the saved key, so
			// PixelNotifyListener can restore it after the switch is turned off and on again.
			this.settings.prefs.edit().putInt("settings__pixel_notifications", value).commit();
			this.settings.prefs.edit().putInt("settings__saved_pixel_notifications", value).commit();
			AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, this.settings.context);					
		}
		// startTask(1) runs after every edit, including edits that stored nothing.
		Main.startTask(1);
	}
}
