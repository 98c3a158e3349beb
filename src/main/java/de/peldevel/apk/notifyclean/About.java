/*
 * About screen built from the about layout: onCreate sets the action-bar icon, fills the version
 * line and gives each entry its own click listener class. The listeners keep a reference to this
 * activity and read its context field when clicked. The home button in the action bar behaves like
 * back.
 */
package de.peldevel.apk.notifyclean;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import de.peldevel.apk.notifyclean.support.theme.AppIcons;

/*
 * About screen: version, changelog, credits, license, website and rating
 */

public class About extends Activity {

	/**
	 * Holds this activity once onCreate runs. The click listeners read it as their Context for
	 * vibration and dialogs.
	 */
	Context context = null;

	// page key of this app on the website, in URL form
	String urlQuery = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppIcons.applyActionBarIcon(this);
		setContentView(R.layout.about);

		context = this;
		// Uri.encode percent-escapes spaces and symbols in the app name.
		urlQuery = Uri.encode(getString(R.string.app_name));

		String version = "";
		try {
			// If the lookup fails, the version stays empty and the line shows only the app name
			// followed by a space.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + version);

		findViewById(R.id.about_changelog).setOnClickListener(new AboutChangelogClickListener(this));
		findViewById(R.id.about_credits).setOnClickListener(new AboutCreditsClickListener(this));
		findViewById(R.id.about_license).setOnClickListener(new AboutLicenseClickListener(this));
		findViewById(R.id.about_website).setOnClickListener(new OpenWebsiteListener(this));
		findViewById(R.id.about_rate).setOnClickListener(new RateAppClickListener(this));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// home acts like back
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			// Returning true consumes the event so the superclass does not handle home again.
			return true;
		}
		return super.onOptionsItemSelected(item);

	}
}
