/*
 * On the notify action, opens Main in a fresh task for the package named in the pkg extra. The
 * package name is added to the intent's data URI and also copied into a bundle under
 * Constants.EXTRA_PACKAGE. A null action or a missing extras bundle throws, and the error is
 * ignored.
 */
package de.peldevel.apk.notifyclean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.peldevel.apk.notifyclean.Main;
import de.peldevel.apk.notifyclean.config.Constants;

public class Xnotify extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if (intent.getAction().equals(Constants.ACTION_NOTIFY)) {

                Bundle extras = intent.getExtras();
                String packageName = extras.getString("pkg");

                Intent mainIntent = new Intent(context, Main.class);
                // The package name becomes one more path segment at the end of the data URI.
                mainIntent.setData(Uri.withAppendedPath(Uri.parse("specialtastyncfast://noteId/"), packageName));
                mainIntent.setAction(Constants.ACTION_NOTIFY);
                // NEW_TASK with CLEAR_TASK starts Main in a fresh task, replacing any task it
                // already has.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bundle = new Bundle();
                bundle.putString(Constants.EXTRA_PACKAGE, packageName);
                mainIntent.putExtras(bundle);
                context.startActivity(mainIntent);
            }
        }
        catch (Exception ex) {
        }

        return;
    }
}
