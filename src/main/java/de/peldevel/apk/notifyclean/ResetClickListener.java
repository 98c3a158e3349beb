package de.peldevel.apk.notifyclean;

import android.view.View;

/**
 * Broadcasts with a null package, then opens the About screen.
 */
class ResetClickListener implements View.OnClickListener {
    final Main owner;

    ResetClickListener(Main owner) { this.owner = owner; }

    @Override
    public void onClick(View view) {
        Main.broadcastPackage(Main.appContext, null);
        owner.openAbout();
    }
}
