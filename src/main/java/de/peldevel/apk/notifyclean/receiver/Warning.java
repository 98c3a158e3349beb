/*
 * On the warning action, posts a notification whose tap opens the first launcher activity of the
 * de.peldevel.apk.notifyclean package. The launcher activities are queried and matched by package
 * name, ignoring case. If none match or the query throws, an empty intent is used, so the
 * notification always gets a content intent. Any exception, including one from a null action, ends
 * the receiver without a trace.
 */
package de.peldevel.apk.notifyclean.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.NotificationCompat;

import de.peldevel.apk.notifyclean.R;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.support.theme.AppIcons;

import java.util.List;

public class Warning extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // A null action throws here and is caught by the outer catch; any other action is
            // ignored.
            if (intent.getAction().equals(Constants.ACTION_WARNING)) {

                // The ticker is a fixed prefix plus a string resource; the content text fills
                // another resource's format with the number 1000.
                String title = "NotifyClean: "
                        + context.getString(R.string.notification_flow) + "!";
                String text = String.format(context.getString(R.string.notification_text), Integer.valueOf(1000));

                long when = System.currentTimeMillis();

                PendingIntent contentIntent = null;

                try
                {
                    Intent appIntent = new Intent(Intent.ACTION_MAIN);
                    appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    // A failure in this lookup is caught locally, so the notification is still
                    // posted with the fallback intent.
                    List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(appIntent, 0);
                    // Only a launcher activity in the de.peldevel.apk.notifyclean package becomes the
                    // tap target. The first match wins.
                    for (ResolveInfo ri : resolveInfos) {
                        if (ri.activityInfo.packageName.equalsIgnoreCase("de.peldevel.apk.notifyclean")) {
                            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            launchIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // With flags 0, an existing PendingIntent for an equal intent and
                            // request code 1 is reused as it is.
                            contentIntent = PendingIntent.getActivity(context, 1, launchIntent, 0);
                            break;
                        }
                    }
                } catch (Exception localException) {
                }

                if (contentIntent == null) {
                    // An empty intent serves as the fallback, so setContentIntent never receives
                    // null.
                    contentIntent = PendingIntent.getActivity(context, 1, new Intent(), 0);
                }

                // Auto-cancel removes the notification once it is tapped; the small icon is
                // whatever AppIcons reports as active for this context.
                Notification notification = new NotificationCompat.Builder(context)
                        .setContentTitle("NotifyClean")
                        .setContentText(text)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(AppIcons.getActiveIconRes(context))
                        .setTicker(title)
                        .setWhen(when)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .build();

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 0 with no tag means each new warning replaces the previous one instead of
                // stacking.
                nm.notify(0, notification);
            }
        } catch (Exception ex) {
        }
    }
}
