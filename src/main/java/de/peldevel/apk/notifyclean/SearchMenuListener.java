/*
 * Expand and collapse listener for Main's search menu item. Expanding focuses myFilterEdit and
 * requests the soft keyboard. Collapsing empties the field when it holds text.
 */
package de.peldevel.apk.notifyclean;

import android.app.Activity;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

class SearchMenuListener implements android.support.v4.view.MenuItemCompat.OnActionExpandListener {
    final Main owner;

    SearchMenuListener(Main owner) { this.owner = owner; }

    @Override
    public boolean onMenuItemActionExpand (MenuItem item) {
        // Focus is requested first, so getCurrentFocus() below returns the search field for
        // showSoftInput.
        owner.myFilterEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager)owner.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(owner.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        // Returning true lets the action view expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse (MenuItem item) {
        if (owner.myFilterEdit.getText().length() > 0) {
            owner.myFilterEdit.setText("");
        }
        // Returning true lets the action view collapse, whether or not there was text to clear.
        return true;
    }
}
