// STAND-IN for the licence server's client, which can't be had: it always answers "not licensed".
package de.peldevel.apk.licensing.core;

import android.content.Context;

public class LicenseBuilder {

	public LicenseBuilder(Context context) {
	}

	public LicenseResult build(boolean check) {
		return new LicenseResult();
	}
}
