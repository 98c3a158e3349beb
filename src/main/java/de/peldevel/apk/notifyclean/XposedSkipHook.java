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
		try {
			if (Xposed.service == null) {
				Xposed.service = ConfigLoader.loadConfig();
			}

			// The original method is skipped only when a service is loaded, enabled and not
			// active; on any exception it runs.
			if (Xposed.service != null && !Xposed.service.isActive() && Xposed.service.isEnabled()) {
				param.setResult( null );
			}
		} catch (Throwable th) {
		}
	}
}
