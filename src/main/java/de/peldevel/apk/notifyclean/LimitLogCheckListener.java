/*
 * Stores the limlogg switch as a boolean preference after vibration feedback, syncs the
 * preferences file and starts task 1 to apply it.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class LimitLogCheckListener implements CompoundButton.OnCheckedChangeListener {
    final Settings settings;

    LimitLogCheckListener (Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged (CompoundButton compoundButton, boolean isChecked) {
        VibrationSettings.enableVibrate (settings.context);

        // commit writes synchronously, so the sync on the next line already reads the new value.
        settings.prefs.edit ().putBoolean ("settings__limlogg", isChecked).commit ();

        AndroidUtils.syncPreferences (Constants.PREFERENCES_NAME, settings.context);

        Main.startTask (1);
    }
}
