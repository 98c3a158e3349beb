/*
 * Serves as the InvocationHandler of a menu callback proxy: invoke takes its first argument as a
 * MenuItem and maps its id to an action on the package behind one notification. Ids 0 and 4 launch
 * that app, 1 opens its app details, 2 opens its notification settings, 3 hands the id and package
 * to NotifyCleanService, and 5 changes the notification's no-clear flag and broadcasts it. After
 * actions 0 to 4 finish without error, the status bar object is asked through reflection to
 * collapse its panels. Errors are swallowed, and are logged only when debug is set.
 */
package de.peldevel.apk.notifyclean.menu;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.NotifyCleanService;
import de.peldevel.apk.hook.util.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class MenuHandler
        implements InvocationHandler
{
    /**
     * Id handed to NotifyCleanService when item 3 is chosen.
     */
    private long id;
    private String packageName;
    /**
     * Launch flags added by item 4, used in place of the NEW_TASK and CLEAR_TASK flags that item 0
     * uses.
     */
    private final int flags = 8192;
    private NotifyCleanService listener;
    /**
     * Status bar object, reached only by reflection to get a per-user PackageManager and to
     * collapse the panels.
     */
    private Object statusBar;
    private Context context;
    /**
     * Notification record, read by reflection for its user, its inner Notification and its pkg,
     * tag and id fields.
     */
    private Object notification;
    /**
     * Chooses the reflective method signatures; some branches check AndroidUtils.getSdkVersion
     * instead of this value.
     */
    private int sdkVersion;
    /**
     * When true, an error from actions 0 to 4 or from the collapse is passed to Reflect.log.
     */
    private boolean debug;

    public MenuHandler(long id, String packageName, NotifyCleanService listener, Object statusBar, Context context, Object notification, int sdkVersion, boolean debug)
    {
        this.id = id;
        this.packageName = packageName;
        this.listener = listener;
        this.statusBar = statusBar;
        this.context = context;
        this.notification = notification;
        this.sdkVersion = sdkVersion;
        this.debug = debug;
    }

    /**
     * Returns false only for an unknown item id; every other id returns true, even after a
     * swallowed error or when item 2 finds no uid.
     */
    private boolean handleMenuItem(MenuItem menuItem)
    {
        // Breaking out of this labeled block is the only way to reach the pin code below; every
        // other path returns from inside it.
        pinNotification:
        {
            try
            {
                switch (menuItem.getItemId())
                {
                    case 0:
                        try
                        {
                            // getLaunchIntentForPackage returns null for a package without a
                            // launch entry, and the exception this causes leads to the fallback
                            // below. NEW_TASK with CLEAR_TASK starts the app in a fresh task.
                            this.context.startActivity(this.context.getPackageManager().getLaunchIntentForPackage(this.packageName).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }
                        catch (Throwable launchFailed)
                        {
                            try
                            {
                                // Fallback: find the package's MAIN/LAUNCHER activities and start
                                // the first one by explicit component. An empty result throws at
                                // get(0), and then nothing is launched.
                                Intent queryIntent = new Intent();
                                queryIntent.setPackage(this.packageName);
                                queryIntent.setAction("android.intent.action.MAIN");
                                queryIntent.addCategory("android.intent.category.LAUNCHER");
                                queryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                ResolveInfo resolveInfo = this.context.getPackageManager().queryIntentActivities(queryIntent, 0).get(0);

                                Intent launchIntent = new Intent();
                                launchIntent.setAction("android.intent.action.MAIN");
                                launchIntent.addCategory("android.intent.category.LAUNCHER");
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                launchIntent.setComponent(new ComponentName(this.packageName, resolveInfo.activityInfo.name));
                                // setFlags replaces the NO_ANIMATION flag added above, leaving
                                // only NEW_TASK and CLEAR_TASK.
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                this.context.startActivity(launchIntent);
                            }
                            catch (Throwable ignored)
                            {
                            }
                        }
                        break;
                    case 1:
                        // Above SDK 16 the details screen is started through TaskStackBuilder with
                        // its parent stack; at 16 and below it is started directly in a new task.
                        if (AndroidUtils.getSdkVersion() > 16)
                        {
                            Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", this.packageName, null));
                            // resolveActivity gives null when no activity matches the intent.
                            detailsIntent.setComponent(detailsIntent.resolveActivity(this.context.getPackageManager()));
                            TaskStackBuilder.create(this.context).addNextIntentWithParentStack(detailsIntent).startActivities();
                        }
                        else
                        {
                            Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", this.packageName, null));
                            detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(detailsIntent);
                        }
                        break;
                    case 2:
                        // The user comes from the record's getUser().getIdentifier(), so the
                        // package is looked up for that notification's user.
                        int userId = ((Integer) Reflect.callMethod(Reflect.callMethod(this.notification, "getUser", new Object[0]), "getIdentifier", new Object[0])).intValue();
                        PackageManager pm;
                        // Up to SDK 23 getPackageManagerForUser takes only the user id; later
                        // levels take the context first, then the user id.
                        if (this.sdkVersion <= 23)
                        {
                            pm = (PackageManager) Reflect.callMethod(this.statusBar, "getPackageManagerForUser", new Object[] { Integer.valueOf(userId) });
                        }
                        else pm = (PackageManager) Reflect.callMethod(this.statusBar, "getPackageManagerForUser", new Object[] { this.context, Integer.valueOf(userId) });

                        int uid = -1;
                        try
                        {
                            // A package that is not found throws, and the error is ignored, so uid
                            // stays -1.
                            ApplicationInfo app = pm.getApplicationInfo(this.packageName, 8704);
                            if (app != null) {
                                uid = app.uid;
                            }
                        }
                        catch (Exception ignored) {}
                        // Without a uid the settings screen is not opened, and the method returns
                        // before the panels collapse.
                        if (uid < 0) {
                            return true;
                        }
                        // The app_package and app_uid extras name the target app for the
                        // notification settings screen.
                        Intent settingsIntent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                        settingsIntent.putExtra("app_package", this.packageName);
                        settingsIntent.putExtra("app_uid", uid);
                        TaskStackBuilder.create(this.context).addNextIntentWithParentStack(settingsIntent).startActivities();
                        break;
                    case 3:
                        // Item 3 only hands the notification id and package to the service; after
                        // that, the panels collapse as for the other actions.
                        this.listener.notifyPackage(this.id, this.packageName);
                        break;
                    case 4:
                        try
                        {
                            // Same launch-then-fallback as item 0, but only the stored flags are
                            // added here, both on the first attempt and on the fallback intent.
                            this.context.startActivity(this.context.getPackageManager()
                                    .getLaunchIntentForPackage(this.packageName)
                                    .addFlags(this.flags));
                        }
                        catch (Throwable launchFailed)
                        {
                            try
                            {
                                Intent queryIntent = new Intent();
                                queryIntent.setPackage(this.packageName);
                                queryIntent.setAction("android.intent.action.MAIN");
                                queryIntent.addCategory("android.intent.category.LAUNCHER");
                                queryIntent.addFlags(this.flags);

                                ResolveInfo resolveInfo = this.context.getPackageManager().queryIntentActivities(queryIntent, 0).get(0);

                                Intent launchIntent = new Intent();
                                launchIntent.setAction("android.intent.action.MAIN");
                                launchIntent.addCategory("android.intent.category.LAUNCHER");
                                launchIntent.addFlags(this.flags);
                                launchIntent.setComponent(new ComponentName(this.packageName, resolveInfo.activityInfo.name));
                                this.context.startActivity(launchIntent);
                            }
                            catch (Throwable ignored)
                            {
                            }
                        }
                        break;
                    case 5:
                        // Leaves the labeled block and skips the collapse, so the pin code runs
                        // instead.
                        break pinNotification;
                    default:
                        return false;
                }

                // close the status bar panel after the action
                if (this.sdkVersion <= 23) {
                    // SDK 16 and below call animateCollapse, 17 to 23 call animateCollapsePanels
                    // with one int, and later levels use the two-argument form; for example,
                    // sdkVersion 24 passes 2 and true.
                    if (this.sdkVersion <= 16) {
                        Reflect.callMethod(this.statusBar, "animateCollapse", new Object[] { Integer.valueOf(0) });
                    } else {
                        Reflect.callMethod(this.statusBar, "animateCollapsePanels", new Object[] { Integer.valueOf(0) });
                    }
                } else {
                    Reflect.callMethod(this.statusBar, "animateCollapsePanels", new Object[] { Integer.valueOf(2), Boolean.valueOf(true) });
                }
            }
            catch (Throwable thr)
            {
                // An error from any action or from the collapse ends up here, and the item still
                // counts as handled.
                if (this.debug) {
                    Reflect.log(thr);
                }
            }
            return true;
        }

        // item 5: change the no-clear flag and notify the pin app
        try
        {
            // A failure at any reflective step here skips the broadcast, and item 5 still returns
            // true.
            Notification notification = (Notification)Reflect.getField(this.notification, "notification");
            // The notification object's flags are changed in place before the
            // broadcast reports them.
            notification.flags = AndroidUtils.changeFlag(notification.flags, Notification.FLAG_NO_CLEAR);

            Intent pinIntent = new Intent("com.example.pinnotif.BROADCAST");
            // pkg, tag and id come from the record's own fields; basePkg is this app's package
            // name.
            pinIntent.putExtra("pkg", (String)Reflect.getField(this.notification, "pkg"));
            pinIntent.putExtra("basePkg", this.context.getPackageName());
            pinIntent.putExtra("tag", (String)Reflect.getField(this.notification, "tag"));
            pinIntent.putExtra("id", (Integer)Reflect.getField(this.notification, "id"));
            // The user id extra is added only at SDK 17 or later, checked with AndroidUtils rather
            // than the stored sdkVersion.
            if (AndroidUtils.getSdkVersion() >= 17) {
                pinIntent.putExtra("userId", ((Integer)Reflect.callMethod(this.notification, "getUserId", new Object[0])).intValue());
            }
            // This extra carries the flags after the change, because the assignment above has
            // already run.
            pinIntent.putExtra("com.example.pinnotif.notification_flags", notification.flags);
            this.context.sendBroadcast(pinIntent);
        }
        catch (Throwable ignored) {}
        return true;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
    {
        // Returns null instead of a Boolean when args is empty, when its first element is not a
        // MenuItem, or when anything escapes handleMenuItem.
        Boolean result = null;
        try
        {
            result = Boolean.valueOf(handleMenuItem((MenuItem)args[0]));
        }
        catch (Throwable ignored)
        {}
        return result;
    }
}
