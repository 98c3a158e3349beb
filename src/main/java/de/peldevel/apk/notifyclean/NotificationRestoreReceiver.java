/*
 * Receives a broadcast and re-posts the notifications held in the hooked notification manager's
 * list, using reflection throughout. Each entry is unwrapped to its record on SDK 18 and above.
 * The manager's enqueue method is then called with an argument set chosen by SDK version. An
 * optional package extra limits the restore to that one package; without it every entry is
 * re-posted.
 */
package de.peldevel.apk.notifyclean;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.peldevel.apk.hook.util.Reflect;

import java.util.ArrayList;

class NotificationRestoreReceiver extends BroadcastReceiver {
    private final Object hookedObject;
    final ContextReceiverHook owner;

    NotificationRestoreReceiver(ContextReceiverHook owner, Object notificationManager) {
        this.owner = owner;
        hookedObject = notificationManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkgToRestore = null;
        try {
            // A missing extras bundle or extra throws and is caught, which leaves pkgToRestore
            // null and restores all packages.
            pkgToRestore = intent.getExtras().getString(Xposed.restorePackageExtra);
        } catch (Throwable t) {
        }
        try {
            // The entries are copied into notif before any enqueue call, so the loop below reads
            // only this copy and not the live list.
            ArrayList notificationList = (ArrayList) Reflect.getField(hookedObject, Xposed.notificationListField);
            int count = notificationList.size();
            Object[] notif = new Object[notificationList.size()];
            // Below SDK 18 the list entries are the records themselves; from 18 on, each entry
            // holds its record in innerNotificationField.
            if (Xposed.sdkVersion < 18) {
                for (int i = 0; i < count; i++) {
                    notif[i] = notificationList.get(i);
                }
            } else {
                for (int i = 0; i < count; i++) {
                    notif[i] = Reflect.getField(notificationList.get(i), Xposed.innerNotificationField);
                }
            }
            // re-post every stored notification, or only those of the given package
            for (int i = 0; i < count; i++) {
                // Each entry has its own try block, so a failure on one entry does not stop the
                // rest.
                try {
                    String pkgName = (String) Reflect.getField(notif[i], Xposed.pkgField);
                    if ((pkgToRestore == null) || (pkgToRestore.equals(pkgName))) {
                        String tag = (String) Reflect.getField(notif[i], Xposed.tagField);
                        Integer id = (Integer) Reflect.getField(notif[i], Xposed.idField);
                        Notification notification = (Notification) Reflect.getField(notif[i], Xposed.notificationField);
                        String secondPackageName;
                        // idOut is a one-element array that the enqueue call takes as an output
                        // slot for the id.
                        int[] idOut = new int[1];
                        // Arguments by SDK: up to 16 they are pkg, tag, id, notification and
                        // idOut. SDK 17 adds the user id read from a field. From 18 to 20 the user
                        // id comes from a method call, and a second package name follows pkgName.
                        if (Xposed.sdkVersion <= 16) {
                            Reflect.callMethod(hookedObject, owner.xposed.enqueueMethodName, pkgName, tag, id, notification, idOut);
                        } else if (Xposed.sdkVersion <= 17) {
                            Integer userid = (Integer) Reflect.getField(notif[i], Xposed.userIdField);
                            Reflect.callMethod(hookedObject, owner.xposed.enqueueMethodName, pkgName, tag, id, notification, idOut, userid);
                        } else {
                            Integer userid = (Integer) Reflect.callMethod(notif[i], Xposed.userIdMethod, new Object[0]);
                            if (Xposed.sdkVersion <= 20) {
                                secondPackageName = (String) Reflect.getField(notif[i], Xposed.secondPkgField);
                                Reflect.callMethod(hookedObject, owner.xposed.enqueueMethodName, pkgName, secondPackageName, tag, id, notification, idOut, userid);
                            }
                        }
                    }
                } catch (Throwable t) {
                }
            }
        } catch (Throwable t) {
        }
    }

}
