/*
 * Turns notification coloring on or off by writing "settings__color_notifications" and mirrors the
 * result into a linked text field. When on, it copies the last saved color back, or "#FFFFFF" if
 * none was saved; when off, it stores an empty string and keeps the saved copy for next time.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class NotificationColorToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Settings settings;
    private final EditText colorText;

    NotificationColorToggleListener(final Settings settings, final EditText colorText) {
        this.settings = settings;
        this.colorText = colorText;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        VibrationSettings.enableVibrate(settings.context);

        if (isChecked) {
            String color = settings.prefs.getString("settings__saved_color_notifications", "#FFFFFF");
            settings.prefs.edit().putString("settings__color_notifications", color).commit();
        } else {
            settings.prefs.edit().putString("settings__color_notifications", "").commit();
        }
        AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, settings.context);

        // The field is refilled from preferences after the commit, so it shows exactly what was
        // stored, and it is editable only while the switch is on.
        colorText.setText(settings.prefs.getString("settings__color_notifications", ""));
        colorText.setEnabled(isChecked);

        Main.startTask(1);

    }
}
