package de.peldevel.apk.notifyclean.dialog;

import android.content.DialogInterface;

/**
 * Runs on every dismissal, OK included, so a later show() can open the dialog again.
 */
class ShownResetListener implements DialogInterface.OnDismissListener {
    final ChangelogDialog outer;

    ShownResetListener(final ChangelogDialog outer) {
        this.outer = outer;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        ChangelogDialog.shown = false;
    }
}
