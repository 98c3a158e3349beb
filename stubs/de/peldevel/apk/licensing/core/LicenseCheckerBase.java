// STAND-IN for the licence server's client, which can't be had: it always answers "not licensed".
package de.peldevel.apk.licensing.core;

import android.content.Context;

/**
 * Base of the app's licence check. start() runs the check at once, so its result is set when
 * start() returns.
 */
public abstract class LicenseCheckerBase {

	public void start() {
		checkLicense(true, false);
	}

	protected abstract void log(String message);

	public abstract void checkLicense(boolean internal, boolean alreadyReceived);

	protected boolean checkLicensed(Context context) {
		return false;
	}

	protected boolean checkUnlicensed(Context context) {
		return false;
	}

	/** Package of the licence receiver; none is known. */
	protected String getLicensePackage(Context context) {
		return "";
	}
}
