package de.peldevel.apk.notifyclean;

import android.widget.CompoundButton;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

/**
 * Change handler of the don't-track box on the Notes screen. It edits the static
 * Main.dontTrackMap, which all screens share, for notes.packageName. Vibration uses the
 * application context rather than notes.context.
 */
class NotesDontTrackListener implements CompoundButton.OnCheckedChangeListener {
	final Notes notes;

	NotesDontTrackListener( Notes notes ) {
		this.notes = notes;
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
		VibrationSettings.enableVibrate( this.notes.getApplicationContext() );
		// Checked adds the package to Main.dontTrackMap and unchecked removes it; the set is
		// saved before startTask(3) runs.
		if (isChecked)
			Main.dontTrackMap.add( this.notes.packageName );
		else
			Main.dontTrackMap.remove( this.notes.packageName );

		Main.saveDontTrack();
		// Runs after saveDontTrack, so the task sees the stored set.
		Main.startTask( 3 );
	}
}
