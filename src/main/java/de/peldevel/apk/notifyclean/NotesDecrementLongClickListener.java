/*
 * On a long click, moves the Notes selection back one step and returns true so the long click
 * counts as consumed.
 */
package de.peldevel.apk.notifyclean;

import android.view.View;

class NotesDecrementLongClickListener implements View.OnLongClickListener {
	final Notes notes;

	NotesDecrementLongClickListener( Notes notes ) {
		this.notes = notes;
	}

	@Override
	public boolean onLongClick( View v ) {
		notes.moveSelection( -1 );
		return true;
	}
}
