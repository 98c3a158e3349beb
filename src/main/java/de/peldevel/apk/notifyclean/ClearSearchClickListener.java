/*
 * Click handler for a clear control bound to one EditText. It hides the soft keyboard. It then
 * empties the field, or calls VibrationSettings.enableVibrate if the field is already empty. It
 * always hides the field's cursor.
 */
package de.peldevel.apk.notifyclean;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class ClearSearchClickListener implements View.OnClickListener {

    final Main owner;
    private final EditText textField;

    ClearSearchClickListener(Main owner, EditText field) {
        this.owner = owner;
        this.textField = field;
    }

    @Override
    public void onClick(View v) {
            // getCurrentFocus() can return null when nothing has focus. The catch absorbs that and
            // any keyboard failure, so the text handling below still runs.
            try {
                InputMethodManager imm = (InputMethodManager) owner.getSystemService(Activity
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(owner.getCurrentFocus()
                        .getWindowToken(), 0);
            } catch (Throwable ignore) {};
            if (textField.getText().length() > 0) {
                textField.setText("");
            } else {
                VibrationSettings.enableVibrate(Main.appContext);
            }
            // ShowCursorClickListener is the counterpart that makes the cursor visible again.
            this.textField.setCursorVisible(false);
        }
}
