/*
 * Persists the collecd switch as an int preference, 70 when checked and 0 when not, then syncs the
 * preferences file, refreshes the settings screen's logging note and starts task 1.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class CollecdCheckListener implements CompoundButton.OnCheckedChangeListener {
    final Settings settings;

    CollecdCheckListener (Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged (CompoundButton compoundButton, boolean isChecked) {
        // Feedback comes first, before any preference work, so it fires even if a later step
        // throws.
        VibrationSettings.enableVibrate (settings.context);

        // commit writes synchronously, so syncPreferences and startTask already see the new
        // value.
        settings.prefs.edit ().putInt ("settings__collecd", isChecked ? 70 : 0).commit ();

        AndroidUtils.syncPreferences (Constants.PREFERENCES_NAME, settings.context);

        settings.updateLoggingNote ();

        Main.startTask (1);
    }
}
