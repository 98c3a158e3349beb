/*
 * Validates the ticker icon size field after each edit, and only a positive integer is stored,
 * into both the active and the saved pixel keys. Non-empty text that is not a positive integer
 * turns the field red and leaves preferences alone; empty text restores the original background.
 * Main.startTask(1) runs after every edit.
 */
package de.peldevel.apk.notifyclean;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;

import java.lang.reflect.Method;

class TickerIconWatcher implements TextWatcher {

    final Settings settings;
    private final EditText tickerIconText;
    private final Drawable background;

    TickerIconWatcher(final Settings settings, final EditText tickerIconText, Drawable background) {
        this.settings = settings;
        this.tickerIconText = tickerIconText;
        this.background = background;
    }

    @Override
    public void afterTextChanged(Editable s) {

        boolean isValidInt = false;

        int tickerIconSize = 0;
        try {
            // Examples: "30" is valid; "0" and "-4" parse but fail the > 0 test; "abc" or a number
            // beyond int range throws NumberFormatException, which is caught.
            tickerIconSize = Integer.parseInt(tickerIconText.getText().toString());
            if (tickerIconSize > 0) {
                isValidInt = true;
            }
        } catch (Throwable t) {}

        if (!isValidInt && tickerIconText.getText().toString().length() != 0) {
            try {
                View v = tickerIconText;
                Method m;
                m = v.getClass().getMethod("setBackground", Drawable.class);
                // setBackground(Drawable) is reached by reflection; if it is absent, the exception
                // is ignored and only the red color applies.
                m.invoke(v, (Drawable) null);
            } catch (Exception e) {}
            tickerIconText.setBackgroundColor(Color.RED);
        } else {
            try {
                View v = tickerIconText;
                Method m;
                m = v.getClass().getMethod("setBackground", Drawable.class);
                // Restores the drawable saved at construction, clearing an earlier red marking.
                m.invoke(v, background);
            } catch (Exception e) {}
        }

        if (isValidInt) {
            settings.prefs.edit().putInt("settings__pixel_tickericon", tickerIconSize).commit();
            settings.prefs.edit().putInt("settings__saved_pixel_tickericon", tickerIconSize).commit();
            AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, settings.context);
        }

        Main.startTask(1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }
}
