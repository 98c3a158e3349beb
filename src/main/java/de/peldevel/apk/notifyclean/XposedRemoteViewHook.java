package de.peldevel.apk.notifyclean;

import android.content.Context;
import android.widget.RemoteViews;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;

/**
 * Skips the hooked method while the service is enabled and not active. The RemoteViews
 * argument is handed to the update method when there is no bridge or the bridge asks for it.
 */
class XposedRemoteViewHook extends HookBase {
	final Xposed xposed;

	XposedRemoteViewHook( Xposed xposed ) {
		this.xposed = xposed;
	}

	protected void beforeHookedMethod( XC_MethodHook.MethodHookParam param ) {
		try {
			// The service is loaded on first use and kept in Xposed.config; a null result is
			// retried on the next call.
			if (Xposed.config == null) {
				Xposed.config = ConfigLoader.loadConfig();
			}

			boolean active = Xposed.config != null;

			// Acts only when a service exists, is enabled and is not active; otherwise the
			// original method runs.
			if (active && !Xposed.config.isDisabled() && Xposed.config.isColorLollipop()) {
				Object bridge = Reflect.getField( param.thisObject, xposed.bridgeFieldName );
				boolean fallback = bridge == null;

				// param.args[0] goes to the bridge and args[1] must be a RemoteViews. A null
				// Boolean from the bridge throws; the catch then lets the original method run.
				if (!fallback)
					fallback = (Boolean) Reflect.callMethod( bridge, xposed.bridgeMethodName,
							(Context) Reflect.getField( param.thisObject, Xposed.contextFieldName ), param.args[0] );

				// without a bridge, or when the bridge says so, the views go to the update method
				if (fallback)
					Reflect.callMethod( param.thisObject, xposed.updateMethodName, (RemoteViews) param.args[1] );

				// Setting a result before the call skips the original method body.
				param.setResult( null );
			}

		} catch (Throwable th) {
		}
	}
}
