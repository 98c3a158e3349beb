/*
 * Before the hooked method runs, skips it and hides a container view when divider hiding is
 * enabled. Below Android M the container sits on the hooked object; from M on it sits on an owner
 * held in one of its fields.
 */
package de.peldevel.apk.notifyclean;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;

class HideViewHook extends HookBase {
  final Xposed xposed;

  HideViewHook(Xposed xposed) {
    this.xposed = xposed;
  }

  @Override
  protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) {
    try {
      if (Xposed.config == null) Xposed.config = ConfigLoader.loadConfig();
      if ((Xposed.config == null) || (Xposed.config.isDisabled()) || (!Xposed.config.isHideDivider())) return;
      // The result is set before the lookup, so the original method stays skipped even if hiding
      // the container fails.
      param.setResult(null);
      Object owner = (Xposed.sdkVersion < Build.VERSION_CODES.M)
              ? param.thisObject
              : Reflect.getField(param.thisObject, xposed.ownerField);

      ((ViewGroup) Reflect.getField(owner, xposed.containerField)).setVisibility(View.GONE);

    } catch (Throwable ex) {}
  }
}
