/*
 * Long-click handler that opens a DonateDialog on Main.appContext with false as its flag.
 */
package de.peldevel.apk.notifyclean;

import android.view.View;

import de.peldevel.apk.notifyclean.dialog.DonateDialog;

class ToggleLongClickListener implements View.OnLongClickListener {
    final Main owner;

    ToggleLongClickListener(Main owner) { this.owner = owner; }

    @Override
    public boolean onLongClick (View v) {
        new DonateDialog(Main.appContext, false);
        // Returning false reports the long press as not consumed to the view system.
        return false;
    }
}
