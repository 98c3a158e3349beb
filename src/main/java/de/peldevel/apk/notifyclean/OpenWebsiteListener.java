/*
 * Click handler on the About screen. It calls the vibrate call, then opens a web address built
 * from a fixed base followed by owner.urlQuery.
 */
package de.peldevel.apk.notifyclean;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class OpenWebsiteListener implements View.OnClickListener {

    final About owner;

    OpenWebsiteListener(About owner) { this.owner = owner; }

    @Override
    public void onClick(View view) {
        VibrationSettings.enableVibrate(owner.context);
        final String webUrl = "http://apk.example/?";
        final StringBuilder sb = new StringBuilder();
        // The query is appended directly after the trailing question mark of the base. The result
        // is opened with ACTION_VIEW by whichever app handles the URI.
        owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sb.append(webUrl).append(owner.urlQuery).toString())));
    }
}
