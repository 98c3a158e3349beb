/*
 * Stores the colorsi switch as a boolean preference, syncs the preferences file and starts task 1,
 * then shows the dialog offering a system UI restart.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class ColorCheckListener implements CompoundButton.OnCheckedChangeListener {
    final Settings settings;

    ColorCheckListener (Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged (CompoundButton compoundButton, boolean isChecked) {
        VibrationSettings.enableVibrate (settings.context);

        settings.prefs.edit ().putBoolean ("settings__colorsi", isChecked).commit ();

        AndroidUtils.syncPreferences (Constants.PREFERENCES_NAME, settings.context);

        Main.startTask (1);

        // The dialog comes last, after the value is committed and synced, so the new setting is
        // already stored whatever the user chooses.
        Main.showRestartSystemUiDialog (settings.context);

    }
}
