/*
 * Before the panels collapse, sets the call's second argument to false when the service loads, is
 * not disabled and isGuardStatusbar returns true. Any Throwable leaves the call unchanged.
 */
package de.peldevel.apk.notifyclean;

import de.peldevel.apk.hook.util.HookBase;
import de.robv.android.xposed.XC_MethodHook;

/**
 * Same behaviour as XposedSecondArgFalseHook: the second argument becomes false when the config is
 * present, enabled and has arg override on.
 */
class XposedCollapsePanelsHook extends HookBase {

    final Xposed xposed;

    XposedCollapsePanelsHook(Xposed xposed) {
        this.xposed = xposed;
    }

    @Override
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) {
        try {
            // A failed load leaves config null, so the next call tries again.
            if (Xposed.config == null) Xposed.config = ConfigLoader.loadConfig();
            if ((Xposed.config != null) && (!Xposed.config.isDisabled()) && (Xposed.config.isGuardStatusbar())) {
                param.args[1] = false;
            }
        } catch (Throwable t) {
        }
    }

}
