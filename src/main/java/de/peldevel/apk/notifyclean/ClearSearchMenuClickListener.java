/*
 * Click handler that works on Main's myFilterEdit and on the search MenuItem passed to the
 * constructor.
 */
package de.peldevel.apk.notifyclean;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * Hides the keyboard, clears the search text or vibrates, collapses the menu item, and then
 * refocuses the search field.
 */
class ClearSearchMenuClickListener implements View.OnClickListener {

    final Main owner;
    private final MenuItem menuItem;

    ClearSearchMenuClickListener(Main owner, MenuItem searchItem) {
        this.owner = owner;
        this.menuItem = searchItem;
    }

    @Override
    public void onClick(View v) {
        // getCurrentFocus() may be null. The catch absorbs the resulting failure, so clearing and
        // collapsing still happen.
        try {
            InputMethodManager imm = (InputMethodManager) owner.getSystemService(Activity
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(owner.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Throwable ignore) {};
        // A non-empty field is cleared without calling enableVibrate. The call happens only when
        // there was nothing to clear.
        if (owner.myFilterEdit.getText().length() > 0) {
            owner.myFilterEdit.setText("");
        } else {
            VibrationSettings.enableVibrate(Main.appContext);
        }

        // Collapse failures are ignored, so the field is still refocused afterwards.
        try {
            android.support.v4.view.MenuItemCompat.collapseActionView(menuItem);
        } catch (Throwable ignore) {};

        owner.myFilterEdit.requestFocus();
    }
}
