/*
 * Posts a test notification on click and removes it about 123 ms later. A restart flagged earlier
 * by other settings listeners runs first, through Main.startTask(1). The notification is built
 * once, cached in settings.testNotification, and reused on later clicks.
 */
package de.peldevel.apk.notifyclean;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import de.peldevel.apk.notifyclean.support.theme.AppIcons;

class SettingsTestNotificationClickListener implements View.OnClickListener {

    final Settings settings;

    SettingsTestNotificationClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        // The flag is cleared before startTask, so one pending change leads to exactly one
        // restart.
        if (settings.pendingMainRestart) {
            settings.pendingMainRestart = false;
            Main.startTask(1);
        }
        // Built only on the first click. The vibrate pattern {0, 69} means no delay, then 69 ms of
        // vibration.
        if (settings.testNotification == null) {
            NotificationCompat.Builder notificationBuilder;
            notificationBuilder = new NotificationCompat.Builder(settings.context)
                        .setContentTitle(Main.appLabel)
                        .setContentText("Teeest")
                        .setContentIntent(PendingIntent.getActivity(settings.context, 0, new Intent(), 0))
                        .setSmallIcon(AppIcons.getActiveIconRes(settings.context))
                        .setTicker("...")
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setVibrate(new long[]{0, 69})
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            settings.testNotification = notificationBuilder.build();
        }
        // show the test notification briefly, then remove it again
        NotificationManager nm = (NotificationManager) settings.context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The fixed id 58 links this notify call to the cancel call below.
            nm.notify(58, settings.testNotification);
        } catch (Throwable t) {
        }

        try {
            // The 123 ms sleep runs on the click's thread, between posting the notification and
            // cancelling it.
            Thread.sleep(123L);
        } catch (Throwable t) {
        }

        try {
            nm.cancel(58);
        } catch (Throwable t) {
        }
    }
}
