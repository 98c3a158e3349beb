package de.peldevel.apk.notifyclean;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;

/**
 * original lives on the hook instance, not per call, so each before must pair with its own after.
 * It starts as true.
 */
class XposedBooleanToggleHook extends HookBase {
    final Xposed xposed;
    boolean original = true;

    XposedBooleanToggleHook(Xposed xposed) {
        this.xposed = xposed;
    }

    // clears the field while the hooked method runs
    @Override
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) {
        try {
            if (Xposed.config == null) Xposed.config = ConfigLoader.loadConfig();
            if ((Xposed.config != null) && (!Xposed.config.isDisabled()) && (Xposed.config.isPkeysStb())) {
                original = (Boolean) Reflect.getField(param.thisObject, xposed.booleanFieldName);
                // Only a true field is flipped to false. A false field is left as is, and original
                // records false.
                if (original) {
                    boolean newval = !original;
                    Reflect.setField(param.thisObject, xposed.booleanFieldName, newval);
                }
            }
        } catch (Throwable t) {
        }
    }

    // restores the field value saved before the call
    @Override
    protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) {
        try {
            if (Xposed.config == null) Xposed.config = ConfigLoader.loadConfig();
            if ((Xposed.config != null) && (!Xposed.config.isDisabled()) && (Xposed.config.isPkeysStb())) {
                boolean changed = (Boolean) Reflect.getField(param.thisObject, xposed.booleanFieldName);
                // Writes back only when the field now differs from the saved value. If before
                // skipped the read, original still holds its previous value.
                if (original != changed)
                    Reflect.setField(param.thisObject, xposed.booleanFieldName, original);
            }
        } catch (Throwable t) {
        }
    }
}
