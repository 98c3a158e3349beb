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
 * After-hook on notification building. It adjusts the entry's holder when removal is enabled and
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

      // args[1] is the entry. When it is null, all work is skipped.
      Object entry = param.args[1];
      if (entry != null) {

        if (Xposed.config.isColorStatusIcons()) {
          Object holder = Reflect.getField(entry, Xposed.entryIconField);
          if (holder != null) {
            // Below M, one call with null clears the holder. From M on, two resource ids are set
            // instead: preLTagId with true, grayscaleTagId with false.
            if (Xposed.sdkVersion < Build.VERSION_CODES.M) {
              Reflect.callMethod(holder, xposed.clearMethod, new Object[]{null});

            } else {
              // if using 6.0
              if (Xposed.preLTagId == 0)
                Xposed.preLTagId = Xposed.config.getAppIdentifier(Xposed.preLTagName, Xposed.idType, loadParam.packageName);
              // Resolved ids are cached in static fields. A value of 0 is looked up again on the
              // next call, and ids that are not above 0 are skipped.
              if (Xposed.grayscaleTagId == 0)
                Xposed.grayscaleTagId = Xposed.config.getAppIdentifier(Xposed.grayscaleTagName, Xposed.idType, loadParam.packageName);

              if (Xposed.preLTagId > 0) Reflect.callMethod(holder, xposed.setFlagMethod, Xposed.preLTagId, true);
              if (Xposed.grayscaleTagId > 0) Reflect.callMethod(holder, xposed.setFlagMethod, Xposed.grayscaleTagId, false);
            }
          }
        }

        if (Xposed.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
          String color = Xposed.config.getNotificationColor();
          // An empty color string means no tint is configured.
          if (color.length() > 0) {
            if (Xposed.latestEventContentId == 0)
              Xposed.latestEventContentId = Resources.getSystem().getIdentifier(Xposed.latestEventContentName, Xposed.idType, Xposed.androidPackage);

            Object contentView = (Xposed.sdkVersion < Build.VERSION_CODES.M)
                    ? Reflect.getField(entry, xposed.expandedViewField)
                    : Reflect.callMethod(entry, xposed.getContentViewMethod);

            // Tinting continues only when the value read from the content view differs from
            // latestEventContentId and the target sdk is above KITKAT_WATCH.
            if ((Integer) Reflect.callMethod(contentView, xposed.getIdMethod) != Xposed.latestEventContentId) {
              if ((Integer) Reflect.getField(entry, xposed.targetSdkField) > Build.VERSION_CODES.KITKAT_WATCH) {
                // only when the notification has no color set
                if (((Notification) Reflect.callMethod(param.args[0], xposed.getNotificationMethod)).color == 0) {
                  Object row = Reflect.getField(entry, xposed.rowField);
                  // A string such as "#FF0000" parses to an int. A malformed string throws, and
                  // the outer catch leaves the color unset.
                  Reflect.callMethod(row, xposed.setColorMethod, new Object[]{Color.parseColor(color)});
                }
              }
            }
          }
        }
      }
    } catch (Throwable ex) {/* SUPRESS */}
  }
}
