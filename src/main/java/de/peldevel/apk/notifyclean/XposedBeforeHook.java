package de.peldevel.apk.notifyclean;

import de.peldevel.apk.hook.util.HookBase;
import de.robv.android.xposed.XC_MethodHook;

/**
 * Initializes the hook bootstrap with the system class loader before the hooked method runs.
 */
class XposedBeforeHook extends HookBase {
	final Xposed xposed;

	XposedBeforeHook( Xposed xposed ) {
		this.xposed = xposed;
	}

	protected void beforeHookedMethod( XC_MethodHook.MethodHookParam param ) {
		// Runs before every call of the hooked method, so initHook is reached once per call.
		HookBootstrap.initHook( Xposed.startTime, ClassLoader.getSystemClassLoader(), null );
	}
}
