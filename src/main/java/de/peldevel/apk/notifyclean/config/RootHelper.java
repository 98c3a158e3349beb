/*
 * Shows a cancelable dialog titled with the app's label; only the yes button has a listener, which
 * does the restart, so cancelling changes nothing.
 */
package de.peldevel.apk.notifyclean.config;

import android.app.AlertDialog;
import android.content.Context;

import de.peldevel.apk.notifyclean.R;

/**
 * Restarts another app as root after the user confirms.
 */
public class RootHelper {

	public static void showConfirmDialog(Context context, String packageName, String label) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(label);
		dialog.setMessage(context.getString(R.string.subview_restart_app_menu) + "?");
		// No negative button is set; back or a tap outside the dialog closes it.
		dialog.setPositiveButton(context.getString(R.string.yes), new RestartAppClickListener(context, packageName));
		dialog.setCancelable(true);
		dialog.create().show();
	}
}
