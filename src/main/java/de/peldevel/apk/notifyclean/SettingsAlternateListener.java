/*
 * Switch handler for settings__alternate. commit writes synchronously, so the file exists before
 * syncPreferences sets its read bits and before task 1 starts. Vibration comes last, after the
 * task has been started.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * Saves settings__alternate from the switch, republishes the preferences and starts task 1.
 */
class SettingsAlternateListener implements CompoundButton.OnCheckedChangeListener {
    final Settings settings;

    SettingsAlternateListener (Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged (CompoundButton compoundButton, boolean isChecked) {
        settings.prefs.edit ().putBoolean ("settings__alternate", isChecked).commit ();

        AndroidUtils.syncPreferences (Constants.PREFERENCES_NAME, settings.context);

        Main.startTask (1);

        VibrationSettings.enableVibrate (settings.context);
    }
}
