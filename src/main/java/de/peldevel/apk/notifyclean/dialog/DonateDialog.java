/*
 * Builds and shows the donate dialog as soon as it is constructed. The constructor first looks for
 * installed donator apps, matched by one of two fixed package names or by this app's package name
 * plus ".donator". It launches each match and sets donated, a flag that DonateOkListener reads
 * later. It then fills a placeholder in the donate raw resource when no donator app is present,
 * and shows the HTML dialog.
 */
package de.peldevel.apk.notifyclean.dialog;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.R;
import de.peldevel.apk.notifyclean.config.VibrationSettings;

public class DonateDialog {
    Context context;
    /**
     * Set as soon as a matching package is seen, before its launch is tried, so it stays true even
     * if startActivity throws.
     */
    boolean donated = false;

    public DonateDialog(final Context context, boolean wasPackageAdded) {
        this.context = context;

        VibrationSettings.enableVibrate(this.context);

        // look for an installed donator app among the launcher activities
        try {
            // Any error in the query or in a launch ends this pass silently, and donated keeps
            // whatever value it had reached.
            final Intent main = new Intent(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            main.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            final String selfpkg = context.getPackageName() + ".donator";
            // At most two matching activities are launched, because the loop breaks when the count
            // reaches 2.
            int maxStarted = 0;
            for (final ResolveInfo res : context.getPackageManager().queryIntentActivities(main, 0)) {
                if (res.activityInfo.packageName.equalsIgnoreCase("de.peldevel.apk.defimdonator") ||
                        res.activityInfo.packageName.equalsIgnoreCase(selfpkg) ||
                        res.activityInfo.packageName.equalsIgnoreCase("de.peldevel.apk.defimdayonce")) {
                    donated = true;

                    Intent launch = new Intent(Intent.ACTION_MAIN);
                    launch.addCategory(Intent.CATEGORY_LAUNCHER);
                    launch.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);

                    maxStarted++;
                    if (maxStarted >= 2) {
                        break;
                    }
                }
            }
        } catch (final Throwable ignored) {
        }

        // fall back to all main activities
        if (!donated) {
            try {
                // This pass queries without the launcher category, so activities that declare only
                // ACTION_MAIN can match too. It runs only when the first pass found nothing.
                final Intent main = new Intent(Intent.ACTION_MAIN);
                main.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                final String selfpkg = context.getPackageName() + ".donator";
                int maxStarted = 0;
                for (final ResolveInfo res : context.getPackageManager().queryIntentActivities(main, 0)) {
                    if (res.activityInfo.packageName.equalsIgnoreCase("de.peldevel.apk.defimdonator") ||
                            res.activityInfo.packageName.equalsIgnoreCase(selfpkg) ||
                            res.activityInfo.packageName.equalsIgnoreCase("de.peldevel.apk.defimdayonce")) {
                        donated = true;

                        Intent launch = new Intent(Intent.ACTION_MAIN);
                        launch.addCategory(Intent.CATEGORY_LAUNCHER);
                        launch.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launch);

                        maxStarted++;
                        if (maxStarted >= 2) {
                            break;
                        }
                    }
                }
            } catch (final Throwable ignored) {
            }
        }

        String replace = "";
        String replaceTo = "";

        // When no donator app is installed, the empty comment marker in the donate resource is
        // replaced by a formatted message. Otherwise both strings stay empty, and
        // HtmlDialogFactory loads the resource unchanged inside its own html page.
        if (!AndroidUtils.hasDonatorApp(context)) {
            replace = "<!--  -->";
            replaceTo = String.format(context.getString(R.string.donna_mio), "PayPal", "http://apk.example/?PayPal");
        }

        final OnClickListener onOk = new DonateOkListener(this);
        // This six-argument overload passes replace and replaceTo as the search and replace
        // strings, with no header.
        final AlertDialog dialog = HtmlDialogFactory.createDialog(context, onOk, "donate", "Donate", replace, replaceTo);
        final LayoutParams layout = new LayoutParams();
        final Window win = dialog.getWindow();
        layout.copyFrom(win.getAttributes());
        layout.width = LayoutParams.FILL_PARENT;
        layout.height = LayoutParams.WRAP_CONTENT;
        win.setAttributes(layout);
        try {
            dialog.show();
            dialog.getWindow().setAttributes(layout);
        } catch (final Exception ignored) {
        }
    }
}
