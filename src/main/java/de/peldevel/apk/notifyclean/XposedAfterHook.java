package de.peldevel.apk.notifyclean;

import android.content.Context;

import java.lang.reflect.Constructor;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;

/**
 * After the hooked method, hooks the Context constructor of the target class
 * loaded through the current context class loader.
 */
class XposedAfterHook extends HookBase {
	final Xposed xposed;

	XposedAfterHook( Xposed xposed ) {
		this.xposed = xposed;
	}

	protected void afterHookedMethod( XC_MethodHook.MethodHookParam param ) {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();

			// initialize false loads the class without running its static initializers.
			Class<?> loaderCls = Class.forName( xposed.appClassName, false, loader );
			Constructor<?> loaderInit = loaderCls.getDeclaredConstructor( Context.class );

			// If the class or its (Context) constructor is missing from this loader, the error is
			// caught and the hooked method's result is left as is.
			Reflect.hookConstructor( loaderInit, new ClassLoaderHook( this, loader ) );

		} catch (Throwable th) {
		}
	}
}
