/*
 * After a hooked method returns, hides the first view of its View[] result when the config says to
 * hide notes from the package read from its first argument.
 */
package de.peldevel.apk.notifyclean;

import android.view.View;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;

class XposedHideResultViewHook extends HookBase {
	final Xposed xposed;

	XposedHideResultViewHook(final Xposed xposed) {
		super();
		this.xposed = xposed;
	}

	protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) {
		try {
			if (Xposed.config == null)
				Xposed.config = ConfigLoader.loadConfig();
			if (Xposed.config == null || Xposed.config.isDisabled()) 
				return;

			String packageName = null;
			try {
				// If the field read fails, packageName stays null and nothing is hidden. The
				// config is loaded on first use, and a missing or disabled config ends the hook
				// early.
				packageName = (String)Reflect.getField(param.args[0], Xposed.pkgField);
			} catch (Throwable e) { /*ignore*/ }
			if (packageName != null && Xposed.config.shouldHideNote(packageName)) {
				// hide the first view of the hooked method's result
				try {
					View[] views = (View[])param.getResult();
					views[0].setVisibility(View.GONE);
				} catch (Throwable e) { /*ignore*/ }
			}
		} catch (Throwable e) { /*ignore*/ }		
	}
}
