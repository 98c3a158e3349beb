/*
 * Validates the notification color field after every edit. Text that Color.parseColor accepts,
 * such as "#FF0000", is written to both the active and the saved color keys and synced. Rejected
 * non-empty text leaves preferences unchanged and paints the field red. An empty field gets its
 * original background back without saving, and Main.startTask(1) runs in all cases.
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

class NotificationColorWatcher implements TextWatcher {

    final Settings settings;
    private final EditText colorText;
    private final Drawable background;

    NotificationColorWatcher(final Settings settings, final EditText colorText, Drawable background) {
        this.settings = settings;
        this.colorText = colorText;
        this.background = background;
    }

    @Override
    public void afterTextChanged(Editable s) {

        boolean isValidColor = false;

        String colorStr = colorText.getText().toString();
        try {
            // parseColor throws IllegalArgumentException for text it cannot read; any Throwable is
            // caught, so only the flag records the outcome.
            Color.parseColor(colorStr);
            isValidColor = true;
        } catch (Throwable t) {}

        if (!isValidColor && colorStr.length() != 0) {
            colorStr = "";
            try {
                View v = colorText;
                Method m;
                // setBackground(Drawable) is looked up by reflection; where the platform lacks it,
                // getMethod throws, the exception is ignored, and only the red background color
                // applies.
                m = v.getClass().getMethod("setBackground", Drawable.class);
                m.invoke(v, (Drawable) null);
            } catch (Exception e) {}
            colorText.setBackgroundColor(Color.RED);
        } else {
            try {
                View v = colorText;
                Method m;
                m = v.getClass().getMethod("setBackground", Drawable.class);
                // Puts back the drawable captured at construction, undoing an earlier red marking.
                m.invoke(v, background);
            } catch (Exception e) {}
        }

        if (isValidColor) {
            settings.prefs.edit().putString("settings__color_notifications", colorStr).commit();
            // The saved copy is what NotificationColorToggleListener restores when coloring is
            // switched back on.
            settings.prefs.edit().putString("settings__saved_color_notifications", colorStr).commit();
            AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, settings.context);
        }

        Main.startTask(1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }
}
