/*
 * When the loading dialog is cancelled, dismisses it, ignoring any error, and then ends the whole
 * process with System.exit(0).
 */
package de.peldevel.apk.notifyclean;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final PackageLoadTask task;
	
	ProgressCancelListener(final PackageLoadTask task) {
		this.task = task;
	}
	
	@Override
	public void onCancel(final DialogInterface dialog) {
		try {
			this.task.main.progressDialog.dismiss();
		} catch (Exception e) { /*ignore*/ }
		System.exit(0);
		this.task.main.finish();
	}	
}
