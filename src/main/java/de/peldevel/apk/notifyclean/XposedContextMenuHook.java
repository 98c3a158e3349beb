/*
 * Runs before a hooked status bar method and replaces its return value with a
 * MenuLongClickListener, so the method's own body is skipped. The shared Xposed.config is loaded
 * on first use. If it is missing, disabled or has the context menu off, the hook returns and the
 * original method runs unchanged.
 */
package de.peldevel.apk.notifyclean;

import android.content.Context;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.peldevel.apk.notifyclean.menu.LongClickHandler;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Proxy;

class XposedContextMenuHook extends HookBase {
	final Xposed xposed;

	private final XC_LoadPackage.LoadPackageParam loadParam;
	
	XposedContextMenuHook(final Xposed xposed, XC_LoadPackage.LoadPackageParam loadParam) {
		super();
		this.xposed = xposed;
		this.loadParam = loadParam;
	}
		
	protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) {
		try {
			if (Xposed.config == null)
				Xposed.config = ConfigLoader.loadConfig();
			if (Xposed.config == null || Xposed.config.isDisabled() || !Xposed.config.isContextMenu()) 
				return;
			
			Object statusBar = param.thisObject;

			// The Context is read by reflection from the hooked object, using the field name held
			// in Xposed.contextFieldName.
			Context context = (Context)Reflect.getField(statusBar, Xposed.contextFieldName);

			MenuLongClickListener listener = new MenuLongClickListener(this, context, param);
			// Above SDK 20 the listener is wrapped in a Proxy that implements the interface loaded
			// by name from the hooked package's class loader, and LongClickHandler forwards the
			// calls to it.
			if (Xposed.sdkVersion > 20) { 
				// wrap the listener in a proxy implementing the interface loaded from the hooked package
				Class<?> listenerInterface = null;
				try {
					// If the interface cannot be loaded it stays null and the proxy creation
					// throws. The outer catch absorbs this before any result is set, so the
					// original method runs.
					listenerInterface = Class.forName(this.xposed.menuInterfaceName, false, this.loadParam.classLoader);
				} catch (Throwable t) { /*ignore*/ }
				ClassLoader loader = statusBar.getClass().getClassLoader();
				param.setResult(Proxy.newProxyInstance(loader, new Class<?>[] { listenerInterface }, new LongClickHandler(listener)));
			} else {
				param.setResult(listener);
			}
			if (Xposed.config.isVnsLogging())
				Xposed.config.logMessage("Loaded context menu: done");
		} catch (Throwable t) { /*ignore*/ }		
	}
}
