/*
 * Turns the ticker icon on or off by writing a pixel size to "settings__pixel_tickericon": the
 * saved size when on, 0 when off. When no size has been saved, the default is three quarters of
 * 24dp in pixels. The linked field then shows the size, or nothing for 0, and is enabled only
 * while on.
 */
package de.peldevel.apk.notifyclean;

import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

class TickerIconToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Settings settings;
    private final EditText tickerIconText;

    TickerIconToggleListener(final Settings settings, final EditText tickerIconText) {
        this.settings = settings;
        this.tickerIconText = tickerIconText;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        VibrationSettings.enableVibrate(settings.context);

        int defaultAppIconSize = 24;
        try {
            // Example: at density 2.0, 24dp gives 48 px, and 48 * 0.75 = 36. If the metrics lookup
            // throws, the default stays 24. Math.round on a double returns long, hence the int
            // cast.
            defaultAppIconSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, settings.getResources().getDisplayMetrics()));
            defaultAppIconSize = (int) Math.round(defaultAppIconSize * 0.75);
        } catch (Exception e) { }

        int tickerIconSize;
        if (isChecked) {
            tickerIconSize = settings.prefs.getInt("settings__saved_pixel_tickericon", defaultAppIconSize);
        } else {
            // Off stores 0 rather than removing the key, and the saved size is kept for the next
            // switch-on.
            tickerIconSize = 0;
        }
        settings.prefs.edit().putInt("settings__pixel_tickericon", tickerIconSize).commit();
        AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, settings.context);

        if (tickerIconSize > 0) {
            tickerIconText.setText(Integer.toString(tickerIconSize));
        } else {
            tickerIconText.setText("");
        }
        tickerIconText.setEnabled(isChecked);

        Main.startTask(1);

    }
}
