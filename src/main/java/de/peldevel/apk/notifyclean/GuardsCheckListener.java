/*
 * Persists the guardsb switch as a boolean preference after vibration feedback, syncs the
 * preferences file and starts task 1 so the new value is picked up.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class GuardsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final Settings settings;

    GuardsCheckListener (Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged (CompoundButton compoundButton, boolean isChecked) {
        VibrationSettings.enableVibrate (settings.context);

        // Using commit rather than apply makes the write finish before the sync below reads the
        // file.
        settings.prefs.edit ().putBoolean ("settings__guardsb", isChecked).commit ();

        AndroidUtils.syncPreferences (Constants.PREFERENCES_NAME, settings.context);

        Main.startTask (1);
    }
}
