/*
 * Before a hooked method runs, replaces its first argument with View.GONE when the shared config
 * loads, is not disabled and enables divider hiding. Any failure leaves the call unchanged.
 */
package de.peldevel.apk.notifyclean;

import android.view.View;

import de.peldevel.apk.hook.util.HookBase;
import de.robv.android.xposed.XC_MethodHook;

class ArgOverrideHook extends HookBase {
  final Xposed xposed;

  ArgOverrideHook(Xposed xposed) {
    this.xposed = xposed;
  }

  @Override
  protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) {
    try {
      if (Xposed.config == null) Xposed.config = ConfigLoader.loadConfig();
      if ((Xposed.config == null) || (Xposed.config.isDisabled()) || (!Xposed.config.isHideDivider())) return;
      param.args[0] = View.GONE;
    } catch (Throwable ex) {/* SUPRESS */}
  }
}
