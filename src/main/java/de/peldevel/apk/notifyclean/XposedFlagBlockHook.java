/*
 * After the hooked method returns, forces its result to false when the package of its first
 * argument has flag 16777216 set. The flag is read from the config's extended flags, and a
 * disabled or missing config leaves the result unchanged.
 */
package de.peldevel.apk.notifyclean;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;

class XposedFlagBlockHook extends HookBase {

    final Xposed xposed;

    XposedFlagBlockHook(Xposed xposed) {
        this.xposed = xposed;
    }

    @Override
    protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) {
        try {
            // The config is loaded on first use and cached in the static Xposed.config.
            if (Xposed.config == null) Xposed.config = ConfigLoader.loadConfig();
            if ((Xposed.config != null) && (!Xposed.config.isDisabled())) {
                String pkg = (String) Reflect.callMethod(param.args[0], xposed.getPackageNameMethod, new Object[0]);
                int flags = Xposed.config.getExtendedFlags(pkg);
                // Flags of zero or less never block; otherwise hasFlag decides. Any exception
                // leaves the original result in place.
                boolean block = (flags > 0) && AndroidUtils.hasFlag(flags, 16777216);
                if (block) param.setResult(false);
            }
        } catch (Throwable t) {
        }
    }

}
