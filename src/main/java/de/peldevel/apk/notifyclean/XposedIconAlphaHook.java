/*
 * After the status bar icon view returns its icon, asks the service whether the icon's package
 * should be hidden and, if so, calls setAlpha(8) on the returned object. It reads and fills the
 * shared Xposed.config, so a service loaded by any hook serves this one too.
 */
package de.peldevel.apk.notifyclean;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;

/**
 * After-hook that sets the alpha of the returned status bar icon to 8 for packages whose icon the
 * config hides.
 */
class XposedIconAlphaHook extends HookBase {

    final Xposed xposed;

    XposedIconAlphaHook(final Xposed xposed) {
        this.xposed = xposed;
    }

    @Override
    protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) {
        // Every Throwable is caught so nothing propagates into the hooked call.
        try {
            // The config loads lazily; a null result is retried on the next call.
            if (Xposed.config == null) {
                Xposed.config = ConfigLoader.loadConfig();
            }
            if (Xposed.config != null && !Xposed.config.isDisabled()) {

                String packageName = null;
                try {
                    // The package name is read reflectively from the second argument. A failure
                    // leaves it null and the package is skipped.
                    packageName = (String) Reflect.getField(param.args[1], xposed.iconPackageField);
                } catch (Throwable t) {}

                if (packageName != null) {
                    // The service is asked on every getIcon call that yields a package name.
                    if (Xposed.config.shouldHideIcon(packageName)) {
                        try {
                            // A null result, or one without a setAlpha taking an int, throws into
                            // this catch, and the icon is left unchanged.
                            Reflect.callMethod(param.getResult(), xposed.setAlphaMethodName, new Object[] {
                                    8
                            });
                        } catch (Throwable t) {}
                    }
                }
            }
        } catch (Throwable t) {}
    }
}
