/*
 * Click handler for the changelog entry. It vibrates through About's context field, then builds
 * and shows a new ChangelogDialog on each click; dialogs from earlier clicks are separate
 * instances.
 */
package de.peldevel.apk.notifyclean;

import android.view.View;

import de.peldevel.apk.notifyclean.config.VibrationSettings;
import de.peldevel.apk.notifyclean.dialog.ChangelogDialog;

/**
 * Opens the changelog dialog on click, after vibration feedback, using the About screen's context.
 */
class AboutChangelogClickListener implements View.OnClickListener {
    final About about;

    AboutChangelogClickListener (About about) {
        this.about = about;
    }

    @Override
    public void onClick (View view) {
        VibrationSettings.enableVibrate (about.context);

        // Uses about.context, which onCreate set to the activity, since dialogs need an Activity
        // context.
        new ChangelogDialog (about.context).show ();
    }
}
