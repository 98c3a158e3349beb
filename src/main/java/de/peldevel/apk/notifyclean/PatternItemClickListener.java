package de.peldevel.apk.notifyclean;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * This handles a click on a item, it will open the new activity to edit the item.
 */
class PatternItemClickListener implements AdapterView.OnItemClickListener {
	final Patterns patterns;

	PatternItemClickListener( Patterns patterns ) {
		this.patterns = patterns;
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		VibrationSettings.enableVibrate( this.patterns.context );

		Intent intent = new Intent( this.patterns.getApplicationContext(), PattEdit.class );
		// PattEdit receives the app index and the tapped row; that row must index the pattern list
		// in the order shown.
		intent.putExtra( "position_app", this.patterns.appPosition );
		intent.putExtra( "position_pat", position );
		this.patterns.startActivity( intent );
	}
}
