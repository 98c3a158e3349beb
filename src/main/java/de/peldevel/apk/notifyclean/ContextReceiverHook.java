package de.peldevel.apk.notifyclean;

import android.content.Context;
import android.content.IntentFilter;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.notifyclean.config.Constants;
import de.robv.android.xposed.XC_MethodHook;

/**
 * hook: create a receiver for the hooked object and register it
 *   with the context passed as first argument.
 */

class ContextReceiverHook extends HookBase {
	/**
	 * reference to xposed main module class
	 */
	final Xposed xposed;

    ContextReceiverHook (Xposed xposed) {
    	this.xposed = xposed;
    }

    /**
     * Runs after the hooked method. args[0] must be a Context, or the cast throws and nothing is
     * registered. Each call registers a new ACTION_REFRESH receiver bound to thisObject.
     */
    @Override
    protected void afterHookedMethod (XC_MethodHook.MethodHookParam param) {
        try {
        	Object thisObject = param.thisObject;
            Context context = (Context) param.args [0];

            IntentFilter refreshFilter = new IntentFilter ();
            refreshFilter.addAction (Constants.ACTION_REFRESH);

            context.registerReceiver (new NotificationRestoreReceiver (this, thisObject), refreshFilter);
        } catch (Throwable t) {
            // ignored
        }
    }
}
