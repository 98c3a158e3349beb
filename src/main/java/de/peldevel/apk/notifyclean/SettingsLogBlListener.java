/*
 * Stores the log-blocked checkbox as the boolean settings__logBL, syncs the preferences file and
 * marks that Main needs a restart.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class SettingsLogBlListener implements CompoundButton.OnCheckedChangeListener {

    final Settings settings;

    SettingsLogBlListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VibrationSettings.enableVibrate(settings.context);
        // commit writes synchronously, so the new value is stored before syncPreferences runs.
        settings.prefs.edit().putBoolean("settings__logBL", isChecked).commit();
        AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, settings.context);
        // This flag is read by the test notification click, which clears it and then calls
        // Main.startTask(1).
        settings.pendingMainRestart = true;
    }

}
