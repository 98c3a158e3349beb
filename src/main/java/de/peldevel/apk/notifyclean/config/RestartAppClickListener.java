/*
 * A dialog click handler that acts on the positive button only: it vibrates, runs "am force-stop"
 * for the package through su and waits for it, then starts the package's launch intent in a new
 * task.
 */
package de.peldevel.apk.notifyclean.config;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Positive button of RootHelper's dialog: stops the app as root, then starts it again.
 */
class RestartAppClickListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final String packageName;

	RestartAppClickListener(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE)
			return;
		VibrationSettings.enableVibrate(context);
		// without root the command fails and only the start below runs
		try {
			// waitFor makes the stop finish before the launch, so the stop cannot end the freshly
			// started app.
			Runtime.getRuntime().exec(new String[] { "su", "-c", "am force-stop " + packageName }).waitFor();
		} catch (Throwable t) {
		}
		try {
			// If the package has no launcher activity, launch is null and the catch below swallows
			// the failure, so nothing starts.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
			// NEW_TASK is set because the context may not be an activity.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		} catch (Throwable t) {
		}
	}
}
