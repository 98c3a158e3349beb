/*
 * Switches status bar icon coloring by writing "settings__color_statusbaricon": the saved color
 * when on, defaulting to "#FFFFFF", and an empty string when off. The linked field is then
 * refilled from preferences and enabled only while on. Unlike the notification color toggle, it
 * does not call Main.startTask.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class StatusBarIconColorToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Settings settings;
    private final EditText colorText;

    StatusBarIconColorToggleListener(final Settings settings, final EditText colorText) {
        this.settings = settings;
        this.colorText = colorText;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        VibrationSettings.enableVibrate(settings.context);

        if (isChecked) {
            String color = settings.prefs.getString("settings__saved_color_statusbaricon", "#FFFFFF");
            settings.prefs.edit().putString("settings__color_statusbaricon", color).commit();
        } else {
            // Only the active key is cleared; "settings__saved_color_statusbaricon" stays for the
            // next switch-on.
            settings.prefs.edit().putString("settings__color_statusbaricon", "").commit();
        }
        AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, settings.context);

        colorText.setText(settings.prefs.getString("settings__color_statusbaricon", ""));
        colorText.setEnabled(isChecked);
    }
}
