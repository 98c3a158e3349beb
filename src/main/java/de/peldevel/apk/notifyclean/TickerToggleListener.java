/*
 * Turns the ticker on or off by writing a length to "settings__tickerm": the saved length when on,
 * defaulting to 80, and 0 when off. The linked field then shows the length, or stays empty for 0,
 * and is editable only while on. Main.startTask(1) is called last.
 */
package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class TickerToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Settings settings;
    private final EditText tickerText;

    TickerToggleListener(final Settings settings, final EditText tickerText) {
        this.settings = settings;
        this.tickerText = tickerText;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        VibrationSettings.enableVibrate(settings.context);

        int tickerLength;
        if (isChecked) {
            tickerLength = settings.prefs.getInt("settings__saved_tickerm", 80);
        } else {
            // Off stores 0 rather than removing the key; "settings__saved_tickerm" is left alone,
            // so switching back on restores it.
            tickerLength = 0;
        }
        settings.prefs.edit().putInt("settings__tickerm", tickerLength).commit();
        AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, settings.context);

        if (tickerLength > 0) {
            tickerText.setText(Integer.toString(tickerLength));
        } else {
            tickerText.setText("");
        }
        tickerText.setEnabled(isChecked);

        Main.startTask(1);

    }
}
