/*
 * Stores the nrecord switch as a boolean preference, syncs the preferences file, starts task 1 and
 * only then gives vibration feedback.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class RecordCheckListener implements CompoundButton.OnCheckedChangeListener {
    final Settings settings;

    RecordCheckListener (Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged (CompoundButton compoundButton, boolean isChecked) {
        // Written with commit so that the sync on the next line sees the stored value.
        settings.prefs.edit ().putBoolean ("settings__nrecord", isChecked).commit ();

        AndroidUtils.syncPreferences (Constants.PREFERENCES_NAME, settings.context);

        Main.startTask (1);

        VibrationSettings.enableVibrate (settings.context);
    }
}
