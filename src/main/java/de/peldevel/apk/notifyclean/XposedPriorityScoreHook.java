/*
 * Before a StatusBarNotification is constructed, replaces its score argument with the service's
 * priority score for the package in the first argument. With no service, a disabled one or any
 * Throwable, the constructor runs unchanged.
 */
package de.peldevel.apk.notifyclean;

import de.peldevel.apk.hook.util.HookBase;
import de.robv.android.xposed.XC_MethodHook;

class XposedPriorityScoreHook extends HookBase {
    final Xposed xposed;

    XposedPriorityScoreHook(Xposed xposed) {
        this.xposed = xposed;
    }

    @Override
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) {
        try {
            if (Xposed.config == null) Xposed.config = ConfigLoader.loadConfig();
            if ((Xposed.config == null) || (Xposed.config.isDisabled())) return;

            String pkg = null;
            try {
                // A first argument that is not a String throws ClassCastException here and counts
                // as no package.
                pkg = (String) param.args[0];
            } catch (Throwable t) {
            }

            // Only a known package name gets an override. The value replaces the last argument,
            // index Xposed.scoreArgPosition - 1.
            if (pkg != null) {
                // For example, a returned 10 sets args[6] to 10 for the constructor. Any score
                // other than 65000, negative ones included, is written.
                int score = Xposed.config.getPriorityScore(pkg);
                // 65000 means the argument is left unchanged
                if (score != 65000) param.args[Xposed.scoreArgPosition - 1] = score;
            }
        } catch (Throwable t) {
        }
    }

}
