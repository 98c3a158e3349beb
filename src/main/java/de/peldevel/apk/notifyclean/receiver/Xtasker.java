/*
 * Forwards a broadcast carrying ACTION_TASKER to TaskerNotifier, passing on the name, head and
 * body strings and the mode flag from its extras.
 */
package de.peldevel.apk.notifyclean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.peldevel.apk.notifyclean.TaskerNotifier;
import de.peldevel.apk.notifyclean.config.Constants;

/**
 * BroadcastReceiver to receive calls from Tasker
 */
public class Xtasker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null action or a missing extras bundle throws and is swallowed; absent string keys
            // arrive as null, and an absent mode arrives as false.
            if (intent.getAction().equals(Constants.ACTION_TASKER)) {
                Bundle extras = intent.getExtras();
                TaskerNotifier.sendTaskerNotification(context,
                        extras.getString("name"),
                        extras.getString("head"),
                        extras.getString("body"),
                        extras.getBoolean("mode"));
            }
        } catch (Exception ex) {
        }
    }

}
