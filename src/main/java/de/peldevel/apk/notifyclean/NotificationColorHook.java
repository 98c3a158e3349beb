package de.peldevel.apk.notifyclean;

import android.app.Notification;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * After-hook on notification building. It adjusts the builder's holder when removal is enabled and
 * tints uncolored notifications with the configured color.
 */
class NotificationColorHook extends HookBase {
  final Xposed xposed;
  private final XC_LoadPackage.LoadPackageParam loadParam;

  NotificationColorHook(Xposed xposed, XC_LoadPackage.LoadPackageParam loadParam) {
    this.xposed = xposed;
    this.loadParam = loadParam;
  }

  @Override
  protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) {
    try {
      if (Xposed.config == null) Xposed.config = ConfigLoader.loadConfig();
      if ((Xposed.config == null) || (Xposed.config.isDisabled())) return;

      // args[1] is the builder. When it is null, all work is skipped.
      Object builder = param.args[1];
      if (builder != null) {

        if (Xposed.config.isColorStatusIcons()) {
          Object holder = Reflect.getField(builder, Xposed.getHolderMethod);
          if (holder != null) {
            // Below M, one call with null clears the holder. From M on, two resource ids are set
            // instead: A with true, B with false.
            if (Xposed.sdkVersion < Build.VERSION_CODES.M) {
              Reflect.callMethod(holder, xposed.clearMethod, new Object[]{null});

            } else {
              // if using 6.0
              if (Xposed.colorIdA == 0)
                Xposed.colorIdA = Xposed.config.getAppIdentifier(Xposed.colorNameA, Xposed.colorTypeName, loadParam.packageName);
              // Resolved ids are cached in static fields. A value of 0 is looked up again on the
              // next call, and ids that are not above 0 are skipped.
              if (Xposed.colorIdB == 0)
                Xposed.colorIdB = Xposed.config.getAppIdentifier(Xposed.colorNameB, Xposed.colorTypeName, loadParam.packageName);

              if (Xposed.colorIdA > 0) Reflect.callMethod(holder, xposed.setFlagMethod, Xposed.colorIdA, true);
              if (Xposed.colorIdB > 0) Reflect.callMethod(holder, xposed.setFlagMethod, Xposed.colorIdB, false);
            }
          }
        }

        if (Xposed.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
          String color = Xposed.config.getNotificationColor();
          // An empty color string means no tint is configured.
          if (color.length() > 0) {
            if (Xposed.systemColorId == 0)
              Xposed.systemColorId = Resources.getSystem().getIdentifier(Xposed.systemColorName, Xposed.colorTypeName, Xposed.androidPackage);

            Object context = (Xposed.sdkVersion < Build.VERSION_CODES.M)
                    ? Reflect.getField(builder, xposed.getResourcesMethod)
                    : Reflect.callMethod(builder, xposed.getResourcesMethod2);

            // Tinting continues only when the value read from the context differs from
            // systemColorId and the target sdk is above KITKAT_WATCH.
            if ((Integer) Reflect.callMethod(context, xposed.getColorMethod) != Xposed.systemColorId) {
              if ((Integer) Reflect.getField(builder, xposed.getTargetSdkMethod) > Build.VERSION_CODES.KITKAT_WATCH) {
                // only when the notification has no color set
                if (((Notification) Reflect.callMethod(param.args[0], xposed.getNotificationMethod)).color == 0) {
                  Object notifBuilder = Reflect.getField(builder, xposed.getBuilderMethod);
                  // A string such as "#FF0000" parses to an int. A malformed string throws, and
                  // the outer catch leaves the color unset.
                  Reflect.callMethod(notifBuilder, xposed.setColorMethod, new Object[]{Color.parseColor(color)});
                }
              }
            }
          }
        }
      }
    } catch (Throwable ex) {/* SUPRESS */}
  }
}
