/*
 * Stores the inverse of the switch under settings__nolimit, so a checked box writes false; it then
 * syncs the preferences file, starts task 1 and vibrates.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class NoLimitCheckListener implements CompoundButton.OnCheckedChangeListener {
    final Settings settings;

    NoLimitCheckListener (Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged (CompoundButton compoundButton, boolean isChecked) {
        // Code reading settings__nolimit sees true only when the box is unchecked.
        settings.prefs.edit ().putBoolean ("settings__nolimit", !isChecked).commit ();

        AndroidUtils.syncPreferences (Constants.PREFERENCES_NAME, settings.context);

        Main.startTask (1);

        VibrationSettings.enableVibrate (settings.context);
    }
}
