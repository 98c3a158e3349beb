/*
 * Builds and shows a custom popup menu when a notification row is long-pressed. It resolves the
 * notification's package name, then creates the popup and its menu by reflection, using member
 * names held on the Xposed object. It adds entries for the app label, app info, notes and
 * NotifyClean, plus optional Halo and pin entries. Clicks go through a dynamic proxy to a
 * MenuHandler. Install checks and icons for Halo and pin are cached in static fields on Xposed,
 * and most failures are swallowed.
 */
package de.peldevel.apk.notifyclean;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.Menu;
import android.view.View;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.hook.util.Reflect;
import de.peldevel.apk.notifyclean.menu.MenuHandler;
import de.robv.android.xposed.XC_MethodHook;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

class MenuLongClickListener implements View.OnLongClickListener {
  /**
   * Source of the reflected class, method and field names, reached through owner.xposed.
   */
  final XposedContextMenuHook owner;
  private final Context context;
  /**
   * The hooked object from this parameter supplies the class loader for the callback proxy and,
   * below Lollipop, receives the popup.
   */
  private final XC_MethodHook.MethodHookParam hookParam;

  MenuLongClickListener(XposedContextMenuHook owner, Context context, XC_MethodHook.MethodHookParam param) {
    this.owner = owner;
    this.context = context;
    this.hookParam = param;
  }

  @Override
  public boolean onLongClick(View v) {
    try {
      Object notification = null;
      String packageName = null;

      // Lazily loads the shared config; without one, the press is consumed and no menu appears.
      if (Xposed.config == null) Xposed.config = ConfigLoader.loadConfig();
      if (Xposed.config == null) return true;
      // Above sdk 20, while the keyguard restricts input, the press is consumed without a menu.
      if ((Xposed.sdkVersion > 20) && ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode())
        return true;

      // First attempt at the package name. Below Lollipop it is the view's tag; from Lollipop on,
      // the row object is fetched from the view and asked for its package.
      try {
        if (Xposed.sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
          packageName = (String) v.getTag();
        } else {
          notification = Reflect.callMethod(v, owner.xposed.getRowMethod);
          packageName = (String) Reflect.callMethod(notification, owner.xposed.getPackageNameMethod);
        }
      } catch (Throwable ex) {/* SUPRESS */}

      try {
        // Fallback: reads the notification from a field of the view's tag. The package then comes
        // from a field below JELLY_BEAN_MR2, or from a method from then on.
        if (packageName == null) {
          notification = Reflect.getField(v.getTag(), Xposed.notificationField);
          if (Xposed.sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            packageName = (String) Reflect.getField(notification, Xposed.pkgField);
          } else {
            packageName = (String) Reflect.callMethod(notification, owner.xposed.getPackageNameMethod);
          }
        }
      } catch (Throwable ex) {/* SUPRESS */}

      // Here, and for a view with no window token, false reports the long press as not consumed.
      if (packageName == null) {
        return false;
      }

      if (v.getWindowToken() == null) {
        return false;
      }
      Class<?> popupClass = null;
      try {
        // If this lookup fails, popupClass stays null and the later reflective steps fall into
        // their catch blocks.
        popupClass = Class.forName(owner.xposed.menuClassName);
      } catch (Throwable e) {/* SUPRESS */}

      Object popup = null;
      try {
        // The popup is built with the shared constructor signature, passing the context and the
        // pressed view as anchor.
        Constructor<?> constructor = popupClass.getConstructor(Xposed.constructorTypes);
        popup = constructor.newInstance(context, v);
      } catch (Throwable ex) {/* SUPRESS */}

      Menu menu = null;
      try {
        Method getMenu = popupClass.getDeclaredMethod(owner.xposed.getMenuMethod);
        menu = (Menu) getMenu.invoke(popup);
      } catch (Throwable ex) {/* SUPRESS */}

      PackageManager pm = null;
      try {
        pm = context.getPackageManager();
      } catch (Throwable ex) {/* SUPRESS */}

      // SHOW THE APPNAME
      Drawable drawable = null;
      try {
        // The icon is read through the package's own resources; any failure leaves drawable null,
        // so the entry has no icon.
        drawable = pm.getResourcesForApplication(packageName).getDrawable(pm.getApplicationInfo(packageName, 0).icon);
      } catch (Throwable ex) {/* SUPRESS */}
      if (drawable == null) {
        try {
          // Item id 0 is the app label in bold; if that fails, the plain label is added.
          menu.add(0, 0, 0, Html.fromHtml("<b>" + Xposed.config.getAppLabel(packageName) + "</b>"));
        } catch (Throwable ex) {/* PLAIN TEXT FALLBACK */
          menu.add(0, 0, 0, Xposed.config.getAppLabel(packageName));
        }
      } else {
        try {
          menu.add(0, 0, 0, Html.fromHtml("<b>" + Xposed.config.getAppLabel(packageName) + "</b>")).setIcon(drawable);
        } catch (Throwable ex) {/* PLAIN TEXT FALLBACK */
          menu.add(0, 0, 0, Xposed.config.getAppLabel(packageName)).setIcon(drawable);
        }
      }

      // Item id 1 is the app-info entry, with the shared icon when one is loaded.
      if (Xposed.appIconDrawable == null) {
        menu.add(0, 1, 0, Xposed.appInfoText);
      } else {
        menu.add(0, 1, 0, Xposed.appInfoText).setIcon(Xposed.appIconDrawable);
      }

      // Item id 2, the notes entry, exists only above KITKAT_WATCH, that is from Lollipop on.
      if (Xposed.sdkVersion > Build.VERSION_CODES.KITKAT_WATCH) {
        if (Xposed.appIconLpDrawable == null) {
          menu.add(0, 2, 0, Xposed.appNoteText);
        } else {
          menu.add(0, 2, 0, Xposed.appNoteText).setIcon(Xposed.appIconLpDrawable);
        }
      }

      ///////////////////////////// NOTIFYCLEAN
      drawable = null;
      try {
        // Uses the icon of the module's first launcher activity; with no match, falls back to the
        // module application's icon.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.setPackage(Xposed.modulePackage);
        List<ResolveInfo> resInfos = pm.queryIntentActivities(launcherIntent, 0);
        if ((resInfos != null) && (resInfos.size() > 0)) {
          drawable = resInfos.get(0).activityInfo.loadIcon(pm);
        } else {
          drawable = pm.getResourcesForApplication(Xposed.modulePackage).getDrawable(pm.getApplicationInfo(Xposed.modulePackage, 0).icon);
        }
      } catch (Throwable ex) {/* SUPRESS */}
      if (drawable == null) {
        // Item id 3 is the NotifyClean entry.
        menu.add(0, 3, 0, "NotifyClean");
      } else {
        menu.add(0, 3, 0, "NotifyClean").setIcon(drawable);
      }

      ///////////////////////////// HALO
      if (Xposed.haloFound == Xposed.haloUnknown) {
        // Runs only while haloFound equals haloUnknown. A found package sets haloFound and a
        // missing one sets haloUnknown. Other errors change neither, so the check repeats on the
        // next press.
        try {
          if (pm.getApplicationInfo("com.example.xposed.halo.floatingwindow", 0) != null) {
            Xposed.haloFound = true;
          }
        } catch (PackageManager.NameNotFoundException nfne) {
          Xposed.haloUnknown = true;
        } catch (Throwable ex) {/* SUPRESS */}
      }
      if (Xposed.haloFound) {
        // Loaded once into a static field and reused on later presses; item id 4 is the Halo
        // entry.
        if (Xposed.haloIcon == null) {
          try {
            Xposed.haloIcon = pm.getResourcesForApplication("com.example.xposed.halo.floatingwindow").getDrawable(pm.getApplicationInfo("com.example.xposed.halo.floatingwindow", 0).icon);
          } catch (Throwable ex) {/* SUPRESS */}
        }
        if (Xposed.haloIcon == null) {
          menu.add(0, 4, 0, Xposed.haloOpenText);
        } else {
          menu.add(0, 4, 0, Xposed.haloOpenText).setIcon(Xposed.haloIcon);
        }
      }

      ///////////////////////////// PINNOTIF
      if (Xposed.pinFound == Xposed.pinUnknown) {
        // Same cached install check as above, using pinFound and pinUnknown.
        try {
          if (pm.getApplicationInfo("com.example.pinnotif", 0) != null) {
            Xposed.pinFound = true;
          }
        } catch (PackageManager.NameNotFoundException nfne) {
          Xposed.pinUnknown = true;
        } catch (Throwable ex) {/* SUPRESS */}
      }
      if (Xposed.pinFound) {
        if (Xposed.pinIcon == null) {
          try {
            Xposed.pinIcon = pm.getResourcesForApplication("com.example.pinnotif").getDrawable(pm.getApplicationInfo("com.example.pinnotif", 0).icon);
          } catch (Throwable ex) {/* SUPRESS */}
        }
        try {
          // notification is still null when the package came straight from the view tag; it is
          // then read from the tag. The Notification sits under the same field name one level
          // deeper.
          if (notification == null)
            notification = Reflect.getField(v.getTag(), Xposed.notificationField);
          Notification sbn = (Notification) Reflect.getField(notification, Xposed.notificationField);
          // ongoing notifications get no pin entry
          if (!AndroidUtils.hasFlag(sbn.flags, Notification.FLAG_ONGOING_EVENT)) {
            String pinTitle = "";
            // Item id 5: a notification already marked no-clear gets the remove-pin text, others
            // the set-pin text.
            if (AndroidUtils.hasFlag(sbn.flags, Notification.FLAG_NO_CLEAR)) {
              pinTitle = Xposed.pinDelText;
            } else {
              pinTitle = Xposed.pinSetText;
            }
            if (Xposed.pinIcon == null) {
              menu.add(0, 5, 0, pinTitle);
            } else {
              menu.add(0, 5, 0, pinTitle).setIcon(Xposed.pinIcon);
            }
          }
        } catch (Throwable ex) {/* SUPRESS */}
      }

      try {
        // switch on the boolean flag of the popup's helper object
        Field popupField = popupClass.getDeclaredField(owner.xposed.menuHelperField);
        popupField.setAccessible(true);
        Object popupHelper = popupField.get(popup);
        // The setter is looked up on the helper's runtime class with one boolean parameter and
        // called with true.
        Method setContextMenu = popupHelper.getClass().getMethod(owner.xposed.setShownMethod, Boolean.TYPE);
        setContextMenu.setAccessible(true);
        setContextMenu.invoke(popupHelper, true);
      } catch (Throwable ignored) {/* SUPRESS */}

      Class<?> callbackClass = null;
      try {
        callbackClass = Class.forName(owner.xposed.callbackInterfaceName);
      } catch (Throwable ignored) {/* SUPRESS */}
      // The handler gets the package, config, hooked object, context, notification and sdk
      // version. The proxy created next uses the hooked object's class loader and forwards each
      // callback call to this handler.
      InvocationHandler handler = new MenuHandler(
              Xposed.startTime, packageName,
              Xposed.config, hookParam.thisObject,
              context, notification,
              Xposed.sdkVersion, false
      );
      // set the click-Listener for our menu
      Object callback = Proxy.newProxyInstance(hookParam.thisObject.getClass().getClassLoader(), new Class[]{callbackClass}, handler);
      // find the popup's setter for the callback
      Method setCallback = null;
      try {
        // Takes the first declared method whose name matches the configured setter name, whatever
        // its parameters.
        for (Method method : popupClass.getDeclaredMethods()) {
          if (method.getName().equals(owner.xposed.callbackSetterName)) {
            setCallback = method;
            break;
          }
        }
      } catch (Throwable ignored) {/* SUPRESS */}

      // Not wrapped in its own try: if no setter was found, this throws into the outer catch and
      // the menu is not shown.
      setCallback.invoke(popup, callback);

      // before Lollipop the popup is stored as a field of the hooked object
      if (Xposed.sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
        Reflect.setField(hookParam.thisObject, owner.xposed.menuFieldName, popup);
      }
      // show the menu
      try {
        // Shown last, once the entries, the helper flag and the callback are in place.
        popupClass.getDeclaredMethod(owner.xposed.showMenuMethod).invoke(popup);
      } catch (Throwable ex) {/* SUPRESS */}

    } catch (Throwable ex) {
      // FAILED
      return true;
    }
    // Every path past the early checks reports the press as consumed, including failures caught
    // above.
    return true;
  }

}
