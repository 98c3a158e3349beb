/*
 * Click handler that makes the cursor of one EditText visible. It is the counterpart to the cursor
 * hiding in ClearSearchClickListener.
 */
package de.peldevel.apk.notifyclean;

import android.view.View;
import android.widget.EditText;

class ShowCursorClickListener implements View.OnClickListener {
    final Main owner;
    private final EditText textField;

    ShowCursorClickListener(Main owner, EditText field) {
        this.owner = owner;
        this.textField = field;
    }

    @Override
    public void onClick(View v) {
        this.textField.setCursorVisible(true);
    }
}
