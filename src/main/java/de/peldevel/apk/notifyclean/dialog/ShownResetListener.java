/*
 * Clears ChangelogDialog's static shown flag when the changelog dialog is dismissed, so a later
 * show() call can open it again.
 */
package de.peldevel.apk.notifyclean.dialog;

import android.content.DialogInterface;

class ShownResetListener implements DialogInterface.OnDismissListener {
    final ChangelogDialog changelogDialog;

    ShownResetListener(final ChangelogDialog changelogDialog) {
        this.changelogDialog = changelogDialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        ChangelogDialog.shown = false;
    }
}
