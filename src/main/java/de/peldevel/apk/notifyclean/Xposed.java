/*
 * Chooses, per loaded package, which framework methods to hook, and holds the names, ids and
 * caches those hooks read. initZygote stores the module path first. handleLoadPackage then routes
 * on the package name: it hooks system_server's startup so the notification service can be hooked
 * through hookClassLoader, or it hooks the SystemUI status bar classes directly. Every hook gets
 * this instance for the per-instance names and reads the static fields directly, so a value one
 * hook caches in a static field is seen by all hooks in the same process. Every install failure is
 * logged and skipped.
 */
package de.peldevel.apk.notifyclean;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.UserHandle;
import android.view.View;

import de.peldevel.apk.hook.util.Reflect;
import de.peldevel.apk.notifyclean.config.Constants;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.File;

/**
 * Entry of the module (assets/xposed_init). It is loaded in zygote, so its static fields are
 * shared by system_server and SystemUI. handleLoadPackage installs the hooks of each package; the
 * hooks read the framework member names below and share the service and the caches.
 */
public class Xposed implements IXposedHookLoadPackage, IXposedHookZygoteInit {

	// ---------------------------------------------------------------------------------------------
	// shared state

	/** The service, loaded lazily by each hook from ConfigLoader.loadConfig(). */
	static NotifyCleanService config = null;

	/** Token of this boot; the service accepts events only with it (HookBootstrap.startTime). */
	static final long startTime = System.currentTimeMillis();

	/**
	 * Read once at class load. It picks the pre-21 or 21+ hook path, the notification service
	 * class and notificationArgIndex; for example, 18 or above gives index 6.
	 */
	static int sdkVersion = Build.VERSION.SDK_INT;

	/**
	 * Null until initZygote runs, which is its only writer.
	 */
	static String modulePath = null;
	static final String modulePackage = Constants.PACKAGE_PREFIX;
	/**
	 * Built from the system data directory, giving <data dir>/data/<modulePackage>.
	 */
	static final String moduleDataDir = Environment.getDataDirectory() + File.separator + "data" + File.separator + modulePackage;
	static final String androidPackage = "android";
	static final String systemUiPackage = "com.android.systemui";
	/** Extra of ACTION_REFRESH naming the package to restore (Main.broadcastPackage). */
	static final String restorePackageExtra = "app";

	// ---------------------------------------------------------------------------------------------
	// framework members: system_server

	static final String contextFieldName = "mContext";
	/** Position of the Notification in enqueueNotificationInternal. */
	static final int notificationArgIndex = sdkVersion >= 18 ? 6 : 5;
	static final String serviceField = "mService";
	/** Cancels the previous notification of a blocked one (flag cancel_notify). */
	static final String cancelMethod = "cancelNotificationWithTag";
	static final Class<?>[] cancelArgTypes = { String.class, String.class, int.class };
	/**
	 * Same as cancelArgTypes with one more int appended, so either form of cancelMethod can be
	 * looked up by its parameter types.
	 */
	static final Class<?>[] cancelArgTypesWithUser = { String.class, String.class, int.class, int.class };
	/** Position of the score in the StatusBarNotification constructor, counted from 1. */
	static final int scoreArgPosition = 7;

	static final String notificationListField = "mNotificationList";
	static final String innerNotificationField = "sbn";
	static final String pkgField = "pkg";
	static final String tagField = "tag";
	static final String idField = "id";
	static final String userIdField = "userId";
	static final String userIdMethod = "getUserId";
	static final String secondPkgField = "opPkg";
	static final String notificationField = "notification";

	// Notification and RemoteViews
	static final String bigContentViewField = "bigContentView";
	static final String headsUpContentField = "headsUpContentView";
	/**
	 * headsUpContentField and headsUpBigField hold the same name, so both read the same
	 * Notification field.
	 */
	static final String headsUpBigField = "headsUpContentView";
	static final String largeIconField = "largeIcon";
	static final String largeIconIconField = "mLargeIcon";
	static final String smallIconIconField = "mSmallIcon";
	static final String actionsField = "mActions";
	static final String typeField = "type";
	static final String viewIdField = "viewId";
	static final String valueField = "value";
	static final String setBitmapMethod = "setImageViewBitmap";
	/**
	 * setImageViewBitmap and setViewVisibility are RemoteViews methods taking (int viewId, Bitmap)
	 * and (int viewId, int visibility), which these arrays mirror.
	 */
	static final Class<?>[] setBitmapTypes = { int.class, Bitmap.class };
	static final String setIntMethod = "setBackgroundResource";
	static final String setTextColorMethod = "setTextColor";
	static final String setVisibilityMethod = "setViewVisibility";
	static final Class<?>[] setVisibilityTypes = { int.class, int.class };

	// framework resources ("android")
	static final String idType = "id";
	/** Both an id and a Notification field: flag 0x4000000 (remove_actions) hides and drops them. */
	static final String actionsResName = "actions";
	static final String timeResName = "time";
	static final String extraResName = "header_text";
	static final String extraDividerResName = "header_text_divider";
	static final String iconResName = "icon";
	/**
	 * The icon inset and padding names are looked up with their own resource types, drawable and
	 * dimen, rather than with idType.
	 */
	static final String iconInsetResName = "notification_template_icon_bg";
	static final String iconInsetType = "drawable";
	static final String iconPaddingResName = "notification_large_icon_circle_padding";
	static final String iconPaddingType = "dimen";
	static final String hideResName = "right_icon";
	static final String gmailTextResName = "text";
	static final String gmailBigTextResName = "big_text";

	/**
	 * Resolved ids start at 0, which marks an id that is not known yet. Because they are static,
	 * one resolution serves every hook in the process.
	 */
	static int actionsViewId = 0;
	static int timeViewId = 0;
	static int extraViewId = 0;
	static int extraDividerViewId = 0;
	static int iconViewId = 0;
	static int iconInsetId = 0;
	static int iconPaddingId = 0;

	// ---------------------------------------------------------------------------------------------
	// framework members: SystemUI

	static final Class<?>[] viewParamTypes = { View.class };
	/**
	 * These parameter type arrays describe signatures for reflective lookups; for example,
	 * constructorTypes matches a (Context, View) constructor.
	 */
	static final Class<?>[] booleanType = { boolean.class };
	static final Class<?>[] intParamTypes = { int.class };
	static final Class<?>[] constructorTypes = { Context.class, View.class };
	static final String rowFieldName = "icon";
	/**
	 * rowFieldName, drawableFieldName and entryIconField all hold the same name, icon.
	 */
	static final String drawableFieldName = "icon";
	static final String listFieldName = "mSegments";
	static final String switcherFieldName = "mIconSwitcher";

	// notification colour (NotificationColorHook)
	static final String entryIconField = "icon";
	/**
	 * Tag names that are resolved into preLTagId and grayscaleTagId below.
	 */
	static final String preLTagName = "icon_is_pre_L";
	static final String grayscaleTagName = "icon_is_grayscale";
	static final String latestEventContentName = "status_bar_latest_event_content";
	/**
	 * Same rule as the view ids above: 0 means not resolved yet.
	 */
	static int preLTagId = 0;
	static int grayscaleTagId = 0;
	static int latestEventContentId = 0;

	// caches of the icon and menu hooks
	static Drawable markerDrawable = null;
	static Drawable appIconDrawable = null;
	static Drawable appIconLpDrawable = null;
	static Drawable haloIcon = null;
	static Drawable pinIcon = null;
	/**
	 * Menu labels start with these English defaults. They are non-final, so code that finds other
	 * text can overwrite them.
	 */
	static CharSequence appInfoText = "App info";
	static CharSequence appNoteText = "Notification settings";
	static CharSequence haloOpenText = "Open in Halo";
	static String pinDelText = "Unpin";
	static String pinSetText = "Pin";
	static boolean haloFound = false;
	static boolean haloUnknown = false;
	static boolean pinFound = false;
	static boolean pinUnknown = false;

	// ---------------------------------------------------------------------------------------------
	// per-instance names read by the hooks

	ClassLoader classLoader = null;

	final String appClassName = "com.android.server.am.ActivityManagerService$Lifecycle";
	final String enqueueMethodName = "enqueueNotificationWithTag";

	// ListHook and XposedFlagBlockHook
	final String containerFieldName = "mNotificationIcons";
	final String notificationDataFieldName = "mNotificationData";
	final String dataOwnerFieldName = "mEntryManager";
	final String entriesMethodName = "getActiveNotifications";
	final String sizeMethodName = "size";
	final String getMethodName = "get";
	final String rowEntryFieldName = "mIcon";
	final String idFieldName = "iconId";
	final String idMethodName = "getResId";
	final String removeMethodName = "removeView";

	// XposedHideViewHook, XposedHideResultViewHook, XposedRemoveNotificationsHook
	final String getPackageNameMethod = "getPackageName";
	final String rootViewField = "row";
	final String setDimensionsMethod = "setMeasuredDimension";
	/**
	 * listField holds the same name as notificationDataFieldName, and getListMethod the same as
	 * entriesMethodName; each hook reads its own copy.
	 */
	final String listField = "mNotificationData";
	final String getListMethod = "getActiveNotifications";
	final String sizeMethod = "size";
	final String getItemMethod = "get";
	final String expandViewMethod = "expandView";
	final String setUserExpandedMethod = "setUserExpanded";
	final String setSystemExpandedMethod = "setSystemExpanded";

	final String iconPackageField = "iconPackage";
	final String setAlphaMethodName = "setAlpha";
	final String booleanFieldName = "mExpandedVisible";
	final String bridgeFieldName = "mNotificationColorUtil";
	final String bridgeMethodName = "isGrayscaleIcon";
	final String updateMethodName = "applyLegacyRowBackground";
	final String menuInterfaceName = "com.android.systemui.SwipeHelper$LongPressListener";

	// MenuLongClickListener
	final String getRowMethod = "getStatusBarNotification";
	final String menuClassName = "android.widget.PopupMenu";
	final String getMenuMethod = "getMenu";
	final String menuHelperField = "mPopup";
	final String setShownMethod = "setForceShowIcon";
	final String callbackInterfaceName = "android.widget.PopupMenu$OnMenuItemClickListener";
	final String callbackSetterName = "setOnMenuItemClickListener";
	final String menuFieldName = "mNotificationBlamePopup";
	final String showMenuMethod = "show";

	// HideViewHook, NotificationColorHook, NotificationCleaner
	final String ownerField = "mStackScroller";
	final String containerField = "mSpeedBumpView";
	final String clearMethod = "setColorFilter";
	final String setFlagMethod = "setTag";
	final String expandedViewField = "expanded";
	final String getContentViewMethod = "getContentView";
	final String getIdMethod = "getId";
	final String targetSdkField = "targetSdk";
	final String getNotificationMethod = "getNotification";
	final String rowField = "row";
	final String setColorMethod = "setTintColor";
	final String drawableParametersMethod = "setDrawableParameters";

	// ColorIconHook, PreviewSwitcherHook, ResultIntHook, ResultOverrideHook
	final String pkgNameField = "pkg";
	final String pkgNameFieldPre23 = "iconPackage";
	/**
	 * Equals systemUiPackage, so SystemUI's own package is the one excluded.
	 */
	final String excludedPackageName = systemUiPackage;
	final String userFieldName = "user";
	final String userIdMethodName = "getIdentifier";
	final String indexFieldPre23 = "iconId";
	final String indexMethodName = "getResId";
	final String resultFieldName = "mNaturalBarHeight";
	final String visibilityFieldName = "mStatusBarWindowState";

	/**
	 * Kept public with no arguments so the entry class named in xposed_init can be instantiated
	 * reflectively.
	 */
	public Xposed() {
	}

	@Override
	public void initZygote(IXposedHookZygoteInit.StartupParam startupParam) {
		// Xposed calls this in zygote before any handleLoadPackage, so modulePath is set by the
		// time the package hooks run.
		modulePath = startupParam.modulePath;
	}

	/**
	 * "android" (system_server) gets the service registration; the notification hooks follow
	 * through hookClassLoader once the services' loader is known. SystemUI gets the status bar
	 * hooks, the app its own self-check. A target that is missing is logged and skipped.
	 */
	@Override
	public void handleLoadPackage(XC_LoadPackage.LoadPackageParam p) {
		// Only these three packages get hooks; every other package is left untouched.
		if (p.packageName.equals(androidPackage)) {
			// Below API 21, hookClassLoader is handed this package's loader right away, next to
			// the main hook. From 21 on, nothing but systemMain is hooked here.
			if (sdkVersion < 21) {
				hook(p.classLoader, "com.android.server.am.ActivityManagerService", "main", new XposedBeforeHook(this));
				hookClassLoader(p.classLoader);
			} else {
				hook(p.classLoader, "android.app.ActivityThread", "systemMain", new XposedAfterHook(this));
			}
		} else if (p.packageName.equals(systemUiPackage)) {
			// Stored before the hooks below are created, since each of them gets this instance.
			classLoader = p.classLoader;
			String bar = "com.android.systemui.statusbar.BaseStatusBar";
			String phone = "com.android.systemui.statusbar.phone.PhoneStatusBar";
			// Each call installs one hook on its own. A class or method absent on this Android
			// build is logged inside hook, and the following ones still install.
			hook(p.classLoader, phone, "updateNotificationIcons", new ListHook(this));
			hook(p.classLoader, "com.android.systemui.statusbar.StatusBarIconView", "getIcon", new ColorIconHook(this));
			hook(p.classLoader, phone + "$MyTicker", "tickerStarting", new PreviewSwitcherHook(this));
			hook(p.classLoader, phone, "updateSpeedbump", new HideViewHook(this));
			hook(p.classLoader, "com.android.systemui.statusbar.SpeedBumpView", "setVisibility", new ArgOverrideHook(this));
			// NotificationColorHook and XposedContextMenuHook also get the load parameters, not
			// just this instance.
			hook(p.classLoader, bar, "applyColorsAndBackgrounds", new NotificationColorHook(this, p));
			hook(p.classLoader, bar, "getNotificationLongClicker", new XposedContextMenuHook(this, p));
			hook(p.classLoader, bar, "inflateViews", new XposedHideViewHook(this));
			hook(p.classLoader, phone, "makeNotificationView", new XposedHideResultViewHook(this));
			hook(p.classLoader, phone, "updateNotificationShade", new XposedRemoveNotificationsHook(this));
			hook(p.classLoader, bar, "shouldShowOnKeyguard", new XposedFlagBlockHook(this));
			hook(p.classLoader, bar, "applyLegacyRowBackground", new XposedSkipHook(this));
			hook(p.classLoader, bar, "processLegacyHoloNotification", new XposedRemoteViewHook(this));
			hook(p.classLoader, phone, "checkBarModes", new XposedBooleanToggleHook(this));
			hook(p.classLoader, phone, "disable", new XposedSecondArgFalseHook(this));
			hook(p.classLoader, phone, "animateCollapsePanels", new XposedCollapsePanelsHook(this));
			// StatusBarIconView.getIcon is hooked a second time, so both ColorIconHook and this
			// callback run on each call.
			hook(p.classLoader, "com.android.systemui.statusbar.StatusBarIconView", "getIcon", new XposedIconAlphaHook(this));
			hook(p.classLoader, phone, "getStatusBarHeight", new ResultIntHook(this));
			hook(p.classLoader, phone, "computeBarMode", new ResultOverrideHook(this, 0));
		} else if (p.packageName.equals(modulePackage)) {
			new Xcheck().hookMainModule(p.packageName, p.classLoader);
		}
	}

	/**
	 * Hooks the notification service classes that this loader sees (system_server's services).
	 */
	void hookClassLoader(ClassLoader loader) {
		// From API 21 the service lives in the notification subpackage, so the class name depends
		// on sdkVersion.
		String service = sdkVersion >= 21 ? "com.android.server.notification.NotificationManagerService" : "com.android.server.NotificationManagerService";
		// Goes through the local hook helper, so a missing enqueue method is logged without
		// stopping the constructor hooks below.
		hook(loader, service, "enqueueNotificationInternal", new NotificationCleaner(this));
		try {
			// Class.forName with initialize false loads the class through the given loader without
			// running its static initializers. The hook targets the constructor that takes a
			// Context.
			Reflect.hookConstructor(Class.forName(service, false, loader).getDeclaredConstructor(Context.class), new ContextReceiverHook(this));
		} catch (Throwable t) {
			Reflect.log(t);
		}
		try {
			// Matches the ten-parameter constructor exactly. Parameter 7, counted from 1, is the
			// third int, which XposedPriorityScoreHook overwrites through Xposed.scoreArgPosition.
			// On a build with another signature, getDeclaredConstructor throws and only this hook
			// is skipped.
			Reflect.hookConstructor(Class.forName("android.service.notification.StatusBarNotification", false, loader).getDeclaredConstructor(String.class, String.class,
					int.class, String.class, int.class, int.class, int.class, Notification.class, UserHandle.class, long.class), new XposedPriorityScoreHook(this));
		} catch (Throwable t) {
			Reflect.log(t);
		}
	}

	/**
	 * Catches every Throwable, including linkage errors from a missing class, logs it and returns,
	 * so a failed install never reaches the caller.
	 */
	private static void hook(ClassLoader loader, String className, String methodName, XC_MethodHook callback) {
		try {
			Reflect.hookMethod(className, loader, methodName, callback);
		} catch (Throwable t) {
			Reflect.log(t);
		}
	}
}
