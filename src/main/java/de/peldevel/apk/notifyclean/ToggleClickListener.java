/*
 * Click handler that opens a DonateDialog on Main.appContext, passing true as its second argument.
 */
package de.peldevel.apk.notifyclean;

import android.view.View;

import de.peldevel.apk.notifyclean.dialog.DonateDialog;

class ToggleClickListener implements View.OnClickListener {
    final Main owner;

    ToggleClickListener(Main owner) { this.owner = owner; }

    @Override
    public void onClick (View v) {
        new DonateDialog(Main.appContext, true);
    }
}
