/*
 * Reads the default preferences, not the named "settings" file from Constants, and vibrates for 20
 * ms. Any failure, such as a missing vibrator service, is swallowed.
 */
package de.peldevel.apk.notifyclean.config;

import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/**
 * Touch feedback: a short vibration while "settings__vibrate_enabled" (default on) is set.
 */
public class VibrationSettings {

	public static void enableVibrate(Context context) {
		try {
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings__vibrate_enabled", true)) {
				((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * apply only forwards to enableVibrate.
	 */
	public static void apply(Context context) {
		enableVibrate(context);
	}
}
