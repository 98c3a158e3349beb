/*
 * Turns pixel-sized notifications on or off. On restores the last saved pixel size, off stores 0,
 * and the input field's text and enabled state follow.
 */
package de.peldevel.apk.notifyclean;

import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class PixelNotifyListener implements CompoundButton.OnCheckedChangeListener {
	final Settings settings;
	private final EditText pixelInput;
	
	PixelNotifyListener(final Settings settings, final EditText pixelInput) {
		this.settings = settings;
		this.pixelInput = pixelInput;
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		VibrationSettings.enableVibrate(this.settings.context);
		int value = 0 ;
		if (isChecked) {
			// The fallback is 25 dp in pixels for this display, used when no size was saved yet.
			// On a screen with density 2.0, for example, that is 50.
			int defaultSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, this.settings.getResources().getDisplayMetrics()));
			value = this.settings.prefs.getInt("settings__saved_pixel_notifications", defaultSize);
		}
		this.settings.prefs.edit().putInt("settings__pixel_notifications", value).commit();
		AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, this.settings.context);
		// The off value 0 is shown as an empty field rather than as 0.
		if (value > 0) {
			this.pixelInput.setText(Integer.toString(value));
		} else {
			this.pixelInput.setText("");
		}
		this.pixelInput.setEnabled(isChecked);
		Main.startTask(1);
	}

}
