/*
 * Stores the newacts switch as a boolean preference, syncs the preferences file and starts task 1,
 * giving vibration feedback only after all three steps.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class NewActsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final Settings settings;

    NewActsCheckListener (Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged (CompoundButton compoundButton, boolean isChecked) {
        // commit is synchronous, so syncPreferences and startTask see the new value.
        settings.prefs.edit ().putBoolean ("settings__newacts", isChecked).commit ();

        AndroidUtils.syncPreferences (Constants.PREFERENCES_NAME, settings.context);

        Main.startTask (1);

        // Feedback comes last here, so an exception in an earlier step skips it.
        VibrationSettings.enableVibrate (settings.context);
    }
}
