/*
 * Reads the note at the long-clicked position from notes.appNotifications and shares its key and
 * label. When notes.updating is set, the first long click only clears that flag.
 */
package de.peldevel.apk.notifyclean;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.VibrationSettings;
import de.peldevel.apk.notifyclean.pattern.NotifyItem;

/**
 * Copies a long-clicked note to the clipboard and stores its head and text in the settings.
 */
class NoteLongClickListener implements AdapterView.OnItemLongClickListener {
	final Notes notes;

	NoteLongClickListener( Notes notes ) {
		this.notes = notes;
	}

	@Override
	public boolean onItemLongClick( AdapterView av, View view, int position, long id ) {
		// Returning false here reports the long click as unhandled, and nothing is copied or
		// stored.
		if (notes.updating) {
			notes.updating = false;
			return false;
		}

		VibrationSettings.enableVibrate( this.notes.context );

		// The position indexes appNotifications directly, so that list must be in the same order
		// as the adapter rows.
		NotifyItem item = notes.appNotifications.get( position );
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this.notes.context );

		// send clip to settings
		prefs.edit().putString( "settings__clip_head", item.key ).
				putString( "settings__clip_text", item.label.replace( " -- ", " -- " ) ).
				commit();

		// create clipboard texte
		String s = "NotifyClean\n" + item.key + "\n" + item.label;
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) notes.getSystemService( Context.CLIPBOARD_SERVICE );
		// For key "Mail" and label "New message" the clipboard holds three lines: NotifyClean,
		// Mail, New message.
		clipboard.setText( s );

		AndroidUtils.showToast( notes.context, notes.getString( R.string.clipboard_toast_copied ) );

		// Returning true marks the long click as handled.
		return true;
	}
}
