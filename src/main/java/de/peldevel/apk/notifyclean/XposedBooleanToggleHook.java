package de.peldevel.apk.notifyclean;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;

/**
 * The value saved before a call is kept with that call, so nested or concurrent calls each
 * restore their own.
 */
class XposedBooleanToggleHook extends HookBase {
    final Xposed xposed;

    XposedBooleanToggleHook(Xposed xposed) {
        this.xposed = xposed;
    }

    // clears the field while the hooked method runs
    @Override
    protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) {
        try {
            if (Xposed.config == null) Xposed.config = ConfigLoader.loadConfig();
            if ((Xposed.config != null) && (!Xposed.config.isDisabled()) && (Xposed.config.isPkeysStb())) {
                boolean original = (Boolean) Reflect.getField(param.thisObject, xposed.booleanFieldName);
                param.setObjectExtra(xposed.booleanFieldName, original);
                // Only a true field is flipped to false. A false field is left as is, and original
                // records false.
                if (original) {
                    Reflect.setField(param.thisObject, xposed.booleanFieldName, !original);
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
                Boolean original = (Boolean) param.getObjectExtra(xposed.booleanFieldName);
                boolean changed = (Boolean) Reflect.getField(param.thisObject, xposed.booleanFieldName);
                // Writes back only when the field now differs from the value saved for this call.
                // If before skipped the read, nothing was saved and nothing is written.
                if (original != null && original != changed)
                    Reflect.setField(param.thisObject, xposed.booleanFieldName, original);
            }
        } catch (Throwable t) {
        }
    }
}
