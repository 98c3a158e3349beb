/*
 * Before the hooked method runs, loads the service into the shared Xposed.config if it is still
 * null. When the service is present, not disabled and isColorLollipop is true, it sets a null
 * result so the original method is skipped.
 */
package de.peldevel.apk.notifyclean;

import de.peldevel.apk.hook.util.HookBase;
import de.robv.android.xposed.XC_MethodHook;

/**
 * Skips the hooked method while the service is enabled and not active.
 */
class XposedSkipHook extends HookBase {
	final Xposed xposed;

	XposedSkipHook( Xposed xposed ) {
		this.xposed = xposed;
	}


	protected void beforeHookedMethod( XC_MethodHook.MethodHookParam param ) {
		// Any throwable, such as a RemoteException from the checks, is swallowed, and the original
		// method then runs.
		try {
			// A null load leaves config null, so loading is tried again on the next call.
			if (Xposed.config == null) {
				Xposed.config = ConfigLoader.loadConfig();
			}

			if (Xposed.config != null && !Xposed.config.isDisabled() && Xposed.config.isColorLollipop()) {
				param.setResult( null );
			}
		} catch (Throwable th) {
		}
	}
}
