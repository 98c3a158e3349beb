/*
 * On click, gives vibration feedback and opens this app's own Play Store details page through an
 * ACTION_VIEW intent on the https URL.
 */
package de.peldevel.apk.notifyclean;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.peldevel.apk.notifyclean.config.VibrationSettings;

class RateAppClickListener implements View.OnClickListener {
	final About about;

	RateAppClickListener( About about ) {
		this.about = about;
	}

	@Override
	public void onClick( View v ) {
		VibrationSettings.enableVibrate( about.context );

		String packageName = about.getPackageName();
		// For package name com.example.app the URL ends in details?id=com.example.app.
		Uri uri = Uri.parse( "https://play.google.com/store/apps/details?id=" + packageName );
		Intent intent = new Intent( Intent.ACTION_VIEW, uri );
		about.startActivity( intent );
	}
}
