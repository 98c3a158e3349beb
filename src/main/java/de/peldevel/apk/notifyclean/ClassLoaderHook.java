/*
 * After a hooked method returns, starts the hook bootstrap with the shared start time, the stored
 * loader and the hooked instance. Then it asks the owning Xposed object to hook that same loader.
 */
package de.peldevel.apk.notifyclean;

import de.peldevel.apk.hook.util.HookBase;
import de.robv.android.xposed.XC_MethodHook;

class ClassLoaderHook extends HookBase {
  final XposedAfterHook hook;
  private final ClassLoader loader;

  ClassLoaderHook(XposedAfterHook hook, ClassLoader loader) {
    this.hook = hook;
    this.loader = loader;
  }

  @Override
  protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) {
    HookBootstrap.initHook(Xposed.startTime, loader, param.thisObject);
    hook.xposed.hookClassLoader(loader);
  }

}
