/*
 * On a plain click, moves the Notes selection forward one step through moveSelection(1).
 */
package de.peldevel.apk.notifyclean;

import android.view.View;

class NotesIncrementClickListener implements View.OnClickListener {
	final Notes notes;

	NotesIncrementClickListener( Notes notes ) {
		this.notes = notes;
	}

	@Override
	public void onClick( View v ) {
		notes.moveSelection( 1 );
	}
}
