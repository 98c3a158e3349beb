/*
 * Stores the switch state as "settings__marking", syncs preferences and calls Main.startTask(1),
 * then shows Main's restart-SystemUI dialog. This order puts the saved value in place before the
 * dialog appears.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class MarkingToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Settings settings;

    MarkingToggleListener(final Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        VibrationSettings.enableVibrate(settings.context);

        settings.prefs.edit().putBoolean("settings__marking", isChecked).commit();
        AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, settings.context);

        Main.startTask(1);

        Main.showRestartSystemUiDialog(settings.context);

    }
}
