/*
 * Header tap handler. The broadcast uses the static Main.appContext and is sent before
 * owner.openAbout runs, so it always goes out first.
 */
package de.peldevel.apk.notifyclean;

import android.view.View;

/**
 * Broadcasts with a null package, then opens the About screen.
 */
class MainHeaderClickListener implements View.OnClickListener {
    final Main owner;

    MainHeaderClickListener(Main owner) { this.owner = owner; }

    @Override
    public void onClick(View view) {
        Main.broadcastPackage(Main.appContext, null);
        owner.openAbout();
    }
}
