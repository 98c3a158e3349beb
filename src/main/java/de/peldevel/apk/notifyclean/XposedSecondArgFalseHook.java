package de.peldevel.apk.notifyclean;

import de.peldevel.apk.hook.util.HookBase;
import de.robv.android.xposed.XC_MethodHook;

class XposedSecondArgFalseHook extends HookBase {
    final Xposed xposed;

    XposedSecondArgFalseHook(Xposed xposed) {
        this.xposed = xposed;
    }

    /**
     * The config is loaded on the first call and cached in the static Xposed.config, which all
     * hooks share.
     */
    @Override
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) {
        try {
            if (Xposed.config == null) Xposed.config = ConfigLoader.loadConfig();
            if ((Xposed.config != null) && (!Xposed.config.isDisabled()) && (Xposed.config.isGuardStatusbar())) {
                // Forces the second argument of the hooked call to false. Any Throwable is
                // swallowed, so the hooked method still runs.
                param.args[1] = false;
            }
        } catch (Throwable t) {
        }
    }

}
