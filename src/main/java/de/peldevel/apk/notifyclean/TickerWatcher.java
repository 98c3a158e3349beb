/*
 * Validates the ticker length field after each edit. A positive integer such as "80" is committed
 * to both "settings__tickerm" and "settings__saved_tickerm" and synced. Non-empty text that is not
 * a positive integer paints the field red without saving, and an empty field gets its original
 * background back with nothing saved. Main.startTask(1) runs on every edit, valid or not.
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

class TickerWatcher implements TextWatcher {

    final Settings settings;
    private final EditText tickerText;
    private final Drawable background;

    TickerWatcher(final Settings settings, final EditText tickerText, Drawable background) {
        this.settings = settings;
        this.tickerText = tickerText;
        this.background = background;
    }

    @Override
    public void afterTextChanged(Editable s) {

        boolean isValidInt = false;

        int tickerLength = 0;
        try {
            // Zero and negative numbers parse but stay invalid; non-numeric or out-of-range text
            // throws NumberFormatException, which is caught as a Throwable.
            tickerLength = Integer.parseInt(tickerText.getText().toString());
            if (tickerLength > 0) {
                isValidInt = true;
            }
        } catch (Throwable t) {}

        if (!isValidInt && tickerText.getText().toString().length() != 0) {
            try {
                View v = tickerText;
                Method m;
                m = v.getClass().getMethod("setBackground", Drawable.class);
                // The reflective setBackground(null) clears the drawable where the method exists;
                // elsewhere the failure is ignored, and setBackgroundColor alone marks the field.
                m.invoke(v, (Drawable) null);
            } catch (Exception e) {}
            tickerText.setBackgroundColor(Color.RED);
        } else {
            try {
                View v = tickerText;
                Method m;
                m = v.getClass().getMethod("setBackground", Drawable.class);
                m.invoke(v, background);
            } catch (Exception e) {}
        }

        if (isValidInt) {
            settings.prefs.edit().putInt("settings__tickerm", tickerLength).commit();
            // The saved key is what TickerToggleListener restores when the ticker is turned back
            // on.
            settings.prefs.edit().putInt("settings__saved_tickerm", tickerLength).commit();
            AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, settings.context);
        }

        Main.startTask(1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }
}
