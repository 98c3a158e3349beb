/*
 * Keeps the latest context passed to onReceive, then hands the broadcast to LoggingReceiver; log
 * messages are dropped.
 */
package de.peldevel.apk.notifyclean.donate;

import android.content.Context;
import android.content.Intent;

import de.peldevel.apk.licensing.core.LoggingReceiver;

public class Receiver extends LoggingReceiver {

    Context context;

    @Override
    protected void log(String message) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        super.onReceive(context, intent);
    }
}
