/*
 * Toggles the every-notification entry for the current package in Main.configuredApps. When the
 * package's list holds an item with that key, the list is replaced by an empty one and the anynote
 * view gets its plain background back. Otherwise the list becomes that single entry, the clicked
 * view is coloured, the pattern view is reset and the package's pattern is dropped before
 * Main.flushClient. Either way the row highlights are cleared and a refresh is requested.
 */
package de.peldevel.apk.notifyclean;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;
import de.peldevel.apk.notifyclean.pattern.NotifyItem;

import java.util.ArrayList;

class NoteHighlightClickListener implements View.OnClickListener {
	final Notes notes;

	NoteHighlightClickListener( Notes notes ) {
		this.notes = notes;
	}

	@Override
	public void onClick( View v ) {
		VibrationSettings.enableVibrate( this.notes.context );

		// A package with no list in configuredApps counts as not set; any matching entry in the
		// list sets the flag.
		boolean currently_set = false;
		if (Main.configuredApps.get( notes.packageName ) != null) {
			for (NotifyItem entry : Main.configuredApps.get( notes.packageName )) {
				if (entry.key.equals( Constants.everyNotificationKey ))
					currently_set = true;
			}
		}
		if (currently_set) {
			((TextView) notes.findViewById( R.id.anynote )).setBackgroundColor( Color.TRANSPARENT );
			((TextView) notes.findViewById( R.id.anynote )).setBackgroundDrawable( Main.itemBackground );
			((TextView) notes.findViewById( R.id.anynote )).setPadding( 8, 22, 8, 23 );
			// The whole list is replaced, so any other entries for the package go as well.
			Main.configuredApps.put( notes.packageName, new ArrayList<NotifyItem>() );
		} else {
			// Teal when notes.inversedLogic is true, red otherwise.
			v.setBackgroundColor(
					notes.inversedLogic ? (notes.getResources().getColor( R.color.teal )) :
							(Color.RED) );
			ArrayList<NotifyItem> selected = new ArrayList<NotifyItem>();
			selected.add( new NotifyItem( Constants.everyNotificationKey, "" ) );
			// Any earlier entries for the package are replaced by this single one.
			Main.configuredApps.put( notes.packageName, selected );
			((TextView) notes.findViewById( R.id.pattern )).setBackgroundColor( Color.TRANSPARENT );
			((TextView) notes.findViewById( R.id.pattern )).setBackgroundDrawable( Main.itemBackgroundAlt );
			((TextView) notes.findViewById( R.id.pattern )).setPadding( 8, 22, 8, 23 );
			Main.patternMap.remove( notes.packageName );
			Main.flushClient();
		}

		ListView list = (ListView) notes.findViewById( android.R.id.list );

		// getChildCount covers only the rows the ListView currently has attached, so only those
		// are reset.
		for (int i = 0; i < list.getChildCount(); i++) {
			list.getChildAt( i ).setBackgroundColor( Color.TRANSPARENT );
		}
		Main.requestRefresh( notes.packageName );
	}
}
