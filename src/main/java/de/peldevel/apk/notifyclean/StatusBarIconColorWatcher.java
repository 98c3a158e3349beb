/*
 * Checks the status bar icon color field after each edit with Color.parseColor. Accepted text is
 * written to the active and saved color keys and synced; rejected non-empty text turns the field
 * red and writes nothing. The backgroundSet flag decides the follow-up: valid or empty text starts
 * the task and shows the restart dialog, while rejected text only sets
 * settings.pendingMainRestart.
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

class StatusBarIconColorWatcher implements TextWatcher {

    final Settings settings;
    private final EditText colorText;
    private final Drawable background;

    StatusBarIconColorWatcher(final Settings settings, final EditText colorText, Drawable background) {
        this.settings = settings;
        this.colorText = colorText;
        this.background = background;
    }

    @Override
    public void afterTextChanged(Editable s) {

        String colorStr = colorText.getText().toString();
        boolean isValidColor = false;

        try {
            Color.parseColor(colorStr);
            isValidColor = true;
        } catch (Throwable t) {}

        // This is set to true in both the success path and the catch of the restore branch, so it
        // is true exactly when the text is valid or empty.
        boolean backgroundSet = false;
        if (!isValidColor && colorStr.length() != 0) {
            colorStr = "";
            try {
                View v = colorText;
                Method m;
                m = v.getClass().getMethod("setBackground", Drawable.class);
                // setBackground(Drawable) is reached by reflection; a missing method is swallowed,
                // and setBackgroundColor still marks the field red.
                m.invoke(v, (Drawable) null);
            } catch (Exception e) {}
            colorText.setBackgroundColor(Color.RED);
        } else {
            try {
                View v = colorText;
                Method m;
                m = v.getClass().getMethod("setBackground", Drawable.class);
                m.invoke(v, background);
                backgroundSet = true;
            } catch (Exception e) { backgroundSet = true; }
        }

        if (isValidColor) {
            settings.prefs.edit().putString("settings__color_statusbaricon", colorStr).commit();
            settings.prefs.edit().putString("settings__saved_color_statusbaricon", colorStr).commit();
            AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, settings.context);
        }

        // Example: "#00FF00" saves, starts the task and shows the dialog; "zz" saves nothing and
        // only sets pendingMainRestart; "" starts the task and shows the dialog without saving.
        if (backgroundSet) {
            Main.startTask(1);
            Main.showRestartSystemUiDialog(settings.context);
        } else {
            settings.pendingMainRestart = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }
}
