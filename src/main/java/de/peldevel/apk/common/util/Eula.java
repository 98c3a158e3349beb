/*
 * Shows a licence dialog on first use and records acceptance in the default shared preferences
 * under KEY_ACCEPTED. show reads the flag and returns at once once it is set; otherwise it loads
 * the raw licence text as HTML and opens a dialog with a single OK button. That button calls
 * onClick, which stores the flag, so a dialog dismissed by back or an outside tap stores nothing
 * and the licence appears again next time.
 */
package de.peldevel.apk.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;

import de.peldevel.apk.notifyclean.R;
import de.peldevel.apk.notifyclean.dialog.ResourceTextReader;

/**
 * Shows the licence (raw "license") until it has been confirmed once with OK.
 */
public class Eula implements DialogInterface.OnClickListener {

	private static final String KEY_ACCEPTED = "eula__accepted";

	/**
	 * Set by show and read in onClick. The only button that can call onClick is created after this
	 * assignment, so it is never null there.
	 */
	private SharedPreferences prefs;

	public void show(Activity activity) {
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (prefs.getBoolean(KEY_ACCEPTED, false))
			return;
		CharSequence text = "";
		try {
			// If the text cannot be read or parsed, the dialog still opens with an empty message.
			text = Html.fromHtml(ResourceTextReader.readRawText(activity, "-license"));
		} catch (Throwable t) {
		}
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.dialoge_license_title))
				.setMessage(text)
				.setPositiveButton(activity.getString(R.string.ok), this)
				.create().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any click counts as acceptance, because OK is the only button on the dialog.
		prefs.edit().putBoolean(KEY_ACCEPTED, true).commit();
	}
}
