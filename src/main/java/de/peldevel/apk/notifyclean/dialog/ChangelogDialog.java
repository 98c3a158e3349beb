/*
 * Shows the changelog raw resource in an HTML dialog, at most once at a time. It also tells
 * whether the installed version code is newer than the one stored when the user last confirmed the
 * dialog. The static shown flag is shared by every instance. It is set in show() and cleared by
 * ShownResetListener on dismiss, or when showing fails.
 */
package de.peldevel.apk.notifyclean.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.R;

public class ChangelogDialog {
    static boolean shown = false;
    private int pkgVersionCode;
    private long prefVersionCode;
    Context context;

    public ChangelogDialog(final Context context) {
        this.context = context;

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
        // A missing preference reads as 0, so a first install counts as a new version.
        prefVersionCode = pref.getLong("settings__version_code", 0);
        pkgVersionCode = AndroidUtils.getVersionCode(this.context);

        // The symbol is "=" when the codes are equal, ">" when the stored one is lower and "?"
        // when it is higher; stored 3 and installed 5 give "old/new: 3>5".
        log("old/new: " + prefVersionCode + (prefVersionCode == pkgVersionCode ? "=" : (prefVersionCode < pkgVersionCode ? ">" : "?")) + pkgVersionCode);
    }

    private void log(final String msg) {
    }

    public Boolean isNewVersion() {
        return prefVersionCode < pkgVersionCode ? true : false;
    }

    public void show() {
        if (!shown) {
            shown = true;
        } else {
            return;
        }
        // The version code is read now and passed to the OK listener, which stores it, so
        // isNewVersion returns false on later constructions.
        int versionCode = AndroidUtils.getVersionCode(context);
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final OnClickListener onOk = new ChangelogOkListener(this, pref, versionCode);
        final AlertDialog dialog = HtmlDialogFactory.createDialog(context, onOk, "changelog", context.getString(R.string.dialoge_changelog_title));
        dialog.setOnDismissListener(new ShownResetListener(this));
        final LayoutParams layout = new LayoutParams();
        final Window win = dialog.getWindow();
        layout.copyFrom(win.getAttributes());
        layout.width = LayoutParams.FILL_PARENT;
        layout.height = LayoutParams.WRAP_CONTENT;
        win.setAttributes(layout);
        // Any exception from show() is dropped, and the dialog then simply does not appear; the
        // flag is cleared, so a later call can show it.
        try {
            dialog.show();
            dialog.getWindow().setAttributes(layout);
        } catch (final Exception ignored) {
            shown = false;
        }
    }
}
