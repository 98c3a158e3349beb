/*
 * Puts the settings__logDB preference behind long clicks on a view. A toast shows which step was
 * taken, and every long click is consumed.
 */
package de.peldevel.apk.notifyclean;

import android.content.SharedPreferences;
import android.view.View;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class SettingsLogDbLongClickListener implements View.OnLongClickListener {
    final Settings settings;
    private final SharedPreferences preferences;

    SettingsLogDbLongClickListener(Settings settings, SharedPreferences sharedPreferences) {
        this.settings = settings;
        preferences = sharedPreferences;
    }

    @Override
    public boolean onLongClick(View v){
        // the first long click only unlocks, the next one toggles the setting
        if (!settings.logDbUnlocked) {
            // logDbUnlocked lives on the Settings object, so the unlock lasts as long as that
            // object does.
            settings.logDbUnlocked = true;
            AndroidUtils.showToast(settings.context, "-.-");
        } else {
            AndroidUtils.showToast(settings.context, "x_x");
            VibrationSettings.enableVibrate(settings.context);
            // The written value is the inverse of settings.logDbEnabled as Settings holds it. This
            // listener does not change that field itself.
            preferences.edit().putBoolean("settings__logDB", !settings.logDbEnabled).commit();
            VibrationSettings.enableVibrate(settings.context);
        }
        // Returning true consumes the long click, so no normal click follows it.
        return true;
    }
}
