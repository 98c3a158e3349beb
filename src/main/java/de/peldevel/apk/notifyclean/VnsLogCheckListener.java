/*
 * Stores the vnslogg switch as a boolean preference after vibration feedback, syncs the
 * preferences file, refreshes the logging note and starts task 1.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class VnsLogCheckListener implements CompoundButton.OnCheckedChangeListener {
    final Settings settings;

    VnsLogCheckListener (Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged (CompoundButton compoundButton, boolean isChecked) {
        VibrationSettings.enableVibrate (settings.context);

        settings.prefs.edit ().putBoolean ("settings__vnslogg", isChecked).commit ();

        AndroidUtils.syncPreferences (Constants.PREFERENCES_NAME, settings.context);

        // Refreshed after the commit and sync so the note reflects the new value; the collecd and
        // logging switches refresh it the same way.
        settings.updateLoggingNote ();

        Main.startTask (1);

    }
}
