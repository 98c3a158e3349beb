/*
 * Stores the switch state as the boolean "settings__allicon", syncs the preferences named by
 * Constants.PREFERENCES_NAME, then calls Main.startTask(1).
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class AllIconToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Settings settings;

    AllIconToggleListener(final Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        VibrationSettings.enableVibrate(settings.context);

        // commit() writes synchronously, so the new value is stored before syncPreferences and
        // Main.startTask run.
        settings.prefs.edit().putBoolean("settings__allicon", isChecked).commit();
        AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, settings.context);

        Main.startTask(1);

    }
}
