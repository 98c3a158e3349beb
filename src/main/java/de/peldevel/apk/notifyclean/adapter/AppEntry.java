/*
 * Holds one app's label, package name, icon and notification count for the app list.
 */
package de.peldevel.apk.notifyclean.adapter;

import android.graphics.drawable.Drawable;

public class AppEntry {
    public String label;
    public String packageName;
    public int notificationCount = 0;
    public Drawable icon;
}
