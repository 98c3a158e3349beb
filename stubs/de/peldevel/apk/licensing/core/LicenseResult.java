// STAND-IN for the licence server's client, which can't be had: it always answers "not licensed".
package de.peldevel.apk.licensing.core;

/**
 * Answer of the licence check: not licensed, not a donator.
 */
public class LicenseResult {

	public boolean getMode() {
		return false;
	}

	public boolean getState() {
		return false;
	}

	public boolean isDonator() {
		return false;
	}
}
