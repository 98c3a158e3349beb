// STAND-IN for the licence server's client, which can't be had: it always answers "not licensed".
package de.peldevel.apk.licensing.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives licence broadcasts; without a licence server it only logs them.
 */
public abstract class LoggingReceiver extends BroadcastReceiver {

	protected abstract void log(String message);

	@Override
	public void onReceive(Context context, Intent intent) {
		log("[LICENSE] received " + intent.getAction() + ", not licensed");
	}
}
