/*
 * After a hooked method runs, hides the notification row passed as its first argument when the
 * config marks the row's package as hidden. The config is loaded on first use, and a missing or
 * disabled config leaves the row alone.
 */
package de.peldevel.apk.notifyclean;

import android.view.View;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;

class XposedHideViewHook extends HookBase {
	final Xposed xposed;

	XposedHideViewHook(final Xposed xposed) {
		super();
		this.xposed = xposed;
	}

	protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) {
		try {
			if (Xposed.config == null)
				Xposed.config = ConfigLoader.loadConfig();
			if (Xposed.config == null || Xposed.config.isDisabled()) 
				return;
			
			Object entry = param.args[0];
			String packageName = null;
			try {
				Object notification = Reflect.getField(entry, this.xposed.notificationField);
				// Below SDK 18 the package name is a field of the notification object; from 18 on
				// it comes from a method call. A failure leaves it null, and the row is not
				// hidden.
				if (Xposed.sdkVersion < 18) {
					packageName = (String)Reflect.getField(notification, Xposed.pkgField);
				} else {
					packageName = (String)Reflect.callMethod(notification, this.xposed.getPackageNameMethod);
				}
			} catch (Throwable e) { /*ignore*/ }
			if (packageName != null && Xposed.config.shouldHideNote(packageName)) {
				Object rootView = Reflect.getField(entry, this.xposed.rootViewField);
				// Below SDK 21 the root view is set to GONE. From 21 on, reflected calls are made
				// instead, and the dimensions call is made only up to SDK 23.
				if (Xposed.sdkVersion < 21) {
					((View)rootView).setVisibility(View.GONE);
				} else {
					if (Xposed.sdkVersion <= 23)
						Reflect.callMethod(rootView, this.xposed.setDimensionsMethod, Integer.valueOf(0), Integer.valueOf(0));
					Reflect.callMethod(rootView, this.xposed.setVisibilityMethod, Integer.valueOf(0), Boolean.valueOf(false));
				}
			}
		} catch (Throwable e) { /*ignore*/ }		
	}
}
