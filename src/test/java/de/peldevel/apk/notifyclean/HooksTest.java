/*
 * Checks the module's Xposed hooks by installing them and then running their callbacks, either
 * directly through run or through XposedBridge.fire, and asserting what they change on
 * notifications, status bar objects and resources. Each test first writes settings with save or
 * service, so that the registered NotifyCleanService reloads them and becomes Xposed.config, which
 * every hook consults. installSystemServer chains the load-package, systemMain and Lifecycle hooks
 * down to the enqueue hook, then appends a recording hook so that post can tell whether a
 * notification got through. setUp resets the static state the tests share, namely the config, the
 * hooked methods and the choice files, so no test sees another's hooks.
 */
package de.peldevel.apk.notifyclean;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.XResources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.android.systemui.SwipeHelper;

import de.peldevel.apk.lib.xposed.StoragePaths;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.menu.MenuHandler;
import de.peldevel.apk.notifyclean.pattern.NotifyItem;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XC_MethodHook.MethodHookParam;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The module's hooks, fired through the Xposed stand-in. Hooks on classes of the Android jar are
 * installed by the module itself; SystemUI's classes are not in the jar, so their hooks get
 * objects of this test's own with the members that Xposed's name fields give.
 */
@RunWith(RobolectricTestRunner.class)
public class HooksTest {

	/**
	 * Both the vibrate and the sound default bits; used to mask a notification's defaults down to
	 * those two, and as the expected value when both pass the throttles.
	 */
	private static final int VIBRATE_SOUND = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;

	/**
	 * The Robolectric application, used for preferences, views, builders and pending intents.
	 */
	private Context context;
	/**
	 * A new module entry for each test; its hooks keep no per-test state of their own here, only
	 * the statics that setUp clears.
	 */
	private Xposed xposed;
	/**
	 * The ten-parameter enqueueNotificationInternal that installSystemServer finds among the
	 * hooked members; it stays null until that method runs, so post must not be called before it.
	 */
	private Method enqueue;
	/**
	 * Created through the Context constructor of enqueue's declaring class, and passed as
	 * thisObject to every fired enqueue call.
	 */
	private Object notificationService;
	/**
	 * Argument arrays that reached the last enqueue callback; post compares its size before and
	 * after a call, and index 5 holds the id the module passed on (7 unless it was changed).
	 */
	private final List<Object[]> posted = new ArrayList<>();

	/** SystemUI's status bar, notification list and icon objects, as the hooks read them. */
	public static class Bar {
		Context mContext;
		/**
		 * The three manager fields point back at the bar itself, so any path through them ends on
		 * this object, where the list and panel methods live.
		 */
		Object mNotificationColorUtil, mEntryManager = this, mNotificationData = this, mStackScroller = this;
		LinearLayout mNotificationIcons;
		FrameLayout mSpeedBumpView;
		ImageSwitcher mIconSwitcher;
		/**
		 * bar() adds one blue ColorDrawable holder; PreviewSwitcherHook replaces its icon with a
		 * bitmap sized by the ticker setting.
		 */
		ArrayList<Holder> mSegments = new ArrayList<>();
		ArrayList<Entry> entries = new ArrayList<>();
		/**
		 * checkBarModes copies mExpandedVisible into visibleDuringCall, which shows the value a
		 * toggling hook left in place during the call.
		 */
		boolean mExpandedVisible = true, visibleDuringCall = true;
		/**
		 * 63 is what ResultIntHook is expected to return instead of 24; a window state of 0 lets
		 * ResultOverrideHook force its value, while 2 keeps the original result; collapsed counts
		 * panel collapses.
		 */
		int mNaturalBarHeight = 63, mStatusBarWindowState, collapsed;
		/**
		 * Receives the views given to applyLegacyRowBackground, so a hook that skips the original
		 * call can still be seen to forward them here.
		 */
		RemoteViews legacy;

		public ArrayList<Entry> getActiveNotifications() { return entries; }
		public void applyLegacyRowBackground(RemoteViews views) { legacy = views; }
		public void animateCollapsePanels(int flags, boolean force) { collapsed++; }
		public void checkBarModes() { visibleDuringCall = mExpandedVisible; }
	}

	/**
	 * The status bar icon holder the hooks read: icon may be an Icon, a Drawable or null, and
	 * iconPackage always starts equal to pkg.
	 */
	public static class Holder {
		Object icon;
		String pkg, iconPackage;
		UserHandle user = UserHandle.CURRENT;
		Holder(Object icon, String pkg) { this.icon = icon; this.pkg = pkg; this.iconPackage = pkg; }
	}

	/** A list entry: its notification, its status bar icon view and its row. */
	public static class Entry {
		StatusBarNotification notification;
		IconView icon;
		Row row;
		/**
		 * Every entry's notification has id 7, and its row wraps that same notification, so hooks
		 * that go from the row or the icon reach one package.
		 */
		Entry(Context context, String pkg, int iconId) {
			notification = sbn(pkg);
			icon = new IconView(context, pkg, iconId);
			row = new Row(context, notification);
		}
	}

	/**
	 * A View so that it can be a child of mNotificationIcons; the grouping hook reports its
	 * holder's resource icon as "pkg/id".
	 */
	public static class IconView extends View {
		Holder mIcon;
		IconView(Context context, String pkg, int iconId) { super(context); mIcon = new Holder(Icon.createWithResource(pkg, iconId), pkg); }
	}

	public static class Row extends FrameLayout {
		final StatusBarNotification sbn;
		/**
		 * expanded, hidden and tint record what the hooks call; hidden is the negation of the
		 * shown flag passed to setViewVisibility.
		 */
		boolean expanded, hidden;
		int tint;
		int targetSdk = 35;
		/**
		 * Points at itself, and getContentView also returns the row, so a hook that descends
		 * through either still finds this object.
		 */
		Row row = this;
		Row(Context context, StatusBarNotification sbn) { super(context); this.sbn = sbn; }
		public StatusBarNotification getStatusBarNotification() { return sbn; }
		public void setSystemExpanded(boolean expand) { expanded = expand; }
		public void setViewVisibility(int visibility, boolean shown) { hidden = !shown; }
		public void setTintColor(int color) { tint = color; }
		public View getContentView() { return this; }
	}

	/** A text action as the code's SDKs keep it in RemoteViews: its type, view id and value. */
	public static class TextAction {
		/**
		 * type is fixed at 10; withActions places these objects straight into the RemoteViews
		 * action list, so the hooks read viewId and value from them as they would from a text
		 * action.
		 */
		int type = 10, viewId;
		Object value;
		TextAction(int viewId, Object value) { this.viewId = viewId; this.value = value; }
	}

	/**
	 * Xposed.config and XposedBridge.hookedMethods are static, so without clearing them a test
	 * would inherit the earlier test's service and hooks; the directories are created because the
	 * service and save write into them.
	 */
	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		xposed = new Xposed();
		Xposed.config = null;
		XposedBridge.hookedMethods.clear();
		new File(HookBootstrap.filesDir).mkdirs();
		new File(StoragePaths.baseDir).mkdirs();
		// Removes the serialized choice files and the recorded file, so a test that saves no such
		// choice does not read data left by an earlier one.
		for (String name : new String[] { "packages", "patterns", "extended", "prioscor" }) {
			new File(HookBootstrap.filesLogPrefix + name).delete();
		}
		new File(HookBootstrap.externalLogPrefix + "recorded").delete();
	}

	/**
	 * Saves the app's choices where the service reads them (prefs "settings__*", the rest as the
	 * app's serialized files), loads them as ConfigLoader does for a new service (reload(0)) and
	 * hands that service, the one HookBootstrap registers, to the hooks.
	 */
	private NotifyCleanService service(Object... choices) throws Exception {
		// Settings are written before the service is fetched, so that reload(0) reads the new
		// preferences and files.
		save(choices);
		// The private static binderStub is read by reflection; it is the same instance on every
		// call, so state such as the throttle clocks carries over between calls within a test.
		Field stub = HookBootstrap.class.getDeclaredField("binderStub");
		stub.setAccessible(true);
		NotifyCleanService service = (NotifyCleanService) stub.get(null);
		service.reload(0);
		// Clearing the log here means readLogTail later shows only lines from this test's posts.
		service.clearLog();
		Xposed.config = service;
		return service;
	}

	/**
	 * choices are key/value pairs: Boolean, Integer and String values go into the module's
	 * preferences, and any other value is serialized to a file named by its key under
	 * filesLogPrefix (for example "packages" with a map). An odd count throws
	 * ArrayIndexOutOfBoundsException. Because the editor is cleared first, each call replaces all
	 * earlier settings.
	 */
	private void save(Object... choices) throws Exception {
		SharedPreferences.Editor prefs = context.getSharedPreferences(Constants.PREFERENCES_NAME, 0).edit().clear();
		for (int i = 0; i < choices.length; i += 2) {
			String key = (String) choices[i];
			Object value = choices[i + 1];
			if (value instanceof Boolean) prefs.putBoolean(key, (Boolean) value);
			else if (value instanceof Integer) prefs.putInt(key, (Integer) value);
			else if (value instanceof String) prefs.putString(key, (String) value);
			else try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(HookBootstrap.filesLogPrefix + key))) {
				out.writeObject(value);
			}
		}
		// commit writes synchronously, so the reload that follows in service already sees the
		// values.
		prefs.commit();
	}

	/**
	 * Pairs of key and value; a repeated key keeps its last value.
	 */
	private static HashMap<String, Object> map(Object... keyValues) {
		HashMap<String, Object> map = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
		return map;
	}

	private static ArrayList<NotifyItem> notes(String title, String text) {
		return new ArrayList<>(Arrays.asList(new NotifyItem(title, text)));
	}

	private static HashSet<String> options(String... names) {
		return new HashSet<>(Arrays.asList(names));
	}

	/**
	 * Arguments in order: package, op package, id 7, no tag, uid 10000, pid 1, score 0 at index 6,
	 * an empty Notification, the current user and post time 0.
	 */
	private static StatusBarNotification sbn(String pkg) {
		return new StatusBarNotification(pkg, pkg, 7, null, 10000, 1, 0, new Notification(), UserHandle.CURRENT, 0L);
	}

	/**
	 * The small icon is required for build(); the channel is "c" and the text is always "text", so
	 * only the title and defaults vary.
	 */
	private Notification notification(String title, int defaults) {
		return new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.star_on)
				.setContentTitle(title).setContentText("text").setDefaults(defaults).build();
	}

	/**
	 * The title is empty, and the content view's action list is replaced by reflection through the
	 * field named in Xposed.actionsField, so the hooks see exactly the given TextAction objects.
	 */
	private Notification withActions(Object... actions) throws Exception {
		Notification n = notification("", 0);
		n.contentView = new RemoteViews(context.getPackageName(), R.layout.main_items);
		Field list = RemoteViews.class.getDeclaredField(Xposed.actionsField);
		list.setAccessible(true);
		list.set(n.contentView, new ArrayList<>(Arrays.asList(actions)));
		return n;
	}

	/**
	 * Four entries: com.chat with icon 5, com.mail with 7 (6+1), com.chat with 5 again, and
	 * com.hide with 9 (6+3); entries 0 and 2 are therefore equal icons. The switcher needs two
	 * ImageViews to hold its images.
	 */
	private Bar bar() {
		Bar bar = new Bar();
		bar.mContext = context;
		bar.mNotificationIcons = new LinearLayout(context);
		bar.mSpeedBumpView = new FrameLayout(context);
		bar.mIconSwitcher = new ImageSwitcher(context);
		bar.mIconSwitcher.addView(new ImageView(context));
		bar.mIconSwitcher.addView(new ImageView(context));
		bar.mSegments.add(new Holder(new ColorDrawable(Color.BLUE), "com.chat"));
		String[] packages = { "com.chat", "com.mail", "com.chat", "com.hide" };
		for (int i = 0; i < packages.length; i++) {
			bar.entries.add(new Entry(context, packages[i], i % 2 == 0 ? 5 : 6 + i));
			bar.mNotificationIcons.addView(bar.entries.get(i).icon);
		}
		return bar;
	}

	/**
	 * The module path is the test app's apk, so the zygote hooks read resources and settings from
	 * it.
	 */
	private IXposedHookZygoteInit.StartupParam startup() {
		IXposedHookZygoteInit.StartupParam param = new IXposedHookZygoteInit.StartupParam();
		param.modulePath = context.getApplicationInfo().sourceDir;
		return param;
	}

	/** Runs a hook's callbacks as the framework does around a call that returns result. */
	private static MethodHookParam run(XC_MethodHook hook, Object thisObject, Object result, Object... args) throws Exception {
		MethodHookParam param = new MethodHookParam();
		param.thisObject = thisObject;
		param.args = args;
		callback(hook, "beforeHookedMethod", param);
		// The passed result stands for what the method returned, but only when the before callback
		// has not already set one. setResult also sets returnEarly, so it is reset, which leaves
		// returnEarly true only when the hook itself ended the call.
		if (!param.returnEarly) {
			param.setResult(result);
			param.returnEarly = false;
		}
		callback(hook, "afterHookedMethod", param);
		return param;
	}

	/**
	 * The callbacks are protected in XC_MethodHook, so they are reached through reflection.
	 */
	private static void callback(XC_MethodHook hook, String name, MethodHookParam param) throws Exception {
		Method method = XC_MethodHook.class.getDeclaredMethod(name, MethodHookParam.class);
		method.setAccessible(true);
		method.invoke(hook, param);
	}

	/**
	 * The first hook registered on member; it throws NullPointerException if nothing hooked that
	 * member.
	 */
	private static XC_MethodHook recorded(Member member) {
		return XposedBridge.hookedMethods.get(member).get(0);
	}

	private static XC_LoadPackage.LoadPackageParam loadPackage(String name) {
		XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
		param.packageName = name;
		// The test class loader, so the hooks' Class.forName lookups find the module's and the
		// test's classes.
		param.classLoader = HooksTest.class.getClassLoader();
		return param;
	}

	/**
	 * The module loads into system_server: after ActivityThread.systemMain it hooks the services'
	 * Lifecycle constructor, whose hook hooks the notification service. Neither target is run
	 * here; the enqueue call then goes through the stand-in, and a last callback of this test
	 * stands for the service, which gets what is not blocked.
	 */
	private void installSystemServer() throws Exception {
		xposed.handleLoadPackage(loadPackage("android"));
		// The systemMain hook's callback is what hooks the Lifecycle constructor named by
		// xposed.appClassName; the next line runs that hook's callbacks, which in turn hook the
		// notification service.
		run(recorded(ActivityThread.class.getDeclaredMethod("systemMain")), null, null);
		Class<?> lifecycle = Class.forName(xposed.appClassName);
		run(recorded(lifecycle.getDeclaredConstructor(Context.class)), null, null);
		for (Member member : XposedBridge.hookedMethods.keySet()) {
			// Only the ten-parameter overload is used, the shape post fires; if it is missing,
			// enqueue stays null and the next line throws.
			if (member.getName().equals("enqueueNotificationInternal") && ((Method) member).getParameterTypes().length == 10) enqueue = (Method) member;
		}
		notificationService = enqueue.getDeclaringClass().getConstructor(Context.class).newInstance(context);
		// Registered after the module's enqueue hook, so it only records arguments when no earlier
		// callback has set a result, and its null result ends the call there.
		XposedBridge.hookMethod(enqueue, new XC_MethodHook() {
			@Override
			protected void beforeHookedMethod(MethodHookParam param) {
				if (!param.returnEarly) posted.add(param.args);
				param.setResult(null);
			}
		});
	}

	/** Posts pkg's notification through the hooked enqueue call; true when it reached the service. */
	private boolean post(String pkg, Notification notification) throws Throwable {
		int count = posted.size();
		// The arguments follow the ten-parameter signature: pkg twice, uid 10000, pid 1, no tag,
		// id 7, the notification, user 0 and two false flags.
		XposedBridge.fire(enqueue, notificationService, pkg, pkg, 10000, 1, null, 7, notification, 0, false, false);
		return posted.size() > count;
	}

	@Test
	public void withoutServiceEveryHookLeavesItsCall() throws Throwable {
		// No service is set, so every hook must leave its call as it is: defaults stay
		// DEFAULT_ALL, and the flag hook keeps the true result.
		installSystemServer();
		Notification n = notification("Hi", Notification.DEFAULT_ALL);
		assertTrue(post("com.news", n));
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
		assertNull(Xposed.config);
		Bar bar = new Bar();
		assertFalse(run(new XposedSkipHook(xposed), bar, null).returnEarly);
		assertEquals(Boolean.TRUE, run(new XposedFlagBlockHook(xposed), bar, true, sbn("com.news")).getResult());
	}

	@Test
	public void cleanerBlocksChosenNotesAndAppliesAppFlags() throws Throwable {
		// com.mail lists the empty title, com.news lists every notification, com.chat blocks
		// titles matching "Sale.*" and gets six extended options, and the app itself gets
		// default_appicon.
		NotifyCleanService service = service("settings__logging", true,
				"packages", map("com.mail", notes(Constants.EMPTY_HEAD, ""), "com.news", notes(Constants.everyNotificationKey, "")),
				"patterns", map("com.chat", notes("Sale.*", ".*")),
				"extended", map("com.chat", options("dont_allow_led", "no_full_screen", "always_ongoing", "disable_headsup",
						"randomized_ids", "remove_actions"),
						context.getPackageName(), options("default_appicon")));
		installSystemServer();

		Notification chat = notification("Lunch?", Notification.DEFAULT_ALL);
		chat.fullScreenIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		chat.actions = new Notification.Action[0];
		assertTrue(post("com.chat", chat));
		// Of DEFAULT_ALL, only the sound bit is left after the hooks; vibrate and lights are
		// cleared.
		assertEquals(Notification.DEFAULT_SOUND, chat.defaults & (VIBRATE_SOUND | Notification.DEFAULT_LIGHTS));
		assertNull(chat.vibrate);
		assertEquals(Notification.FLAG_ONGOING_EVENT, chat.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_SHOW_LIGHTS));
		assertNull(chat.fullScreenIntent);
		assertNull(chat.actions);
		assertEquals(0, chat.extras.getInt("headsup", -1));
		// randomized_ids means the id that reaches the service differs from the 7 that was posted.
		assertNotEquals(7, posted.get(0)[5]);
		Notification later = notification("Later", Notification.DEFAULT_VIBRATE);
		assertTrue(post("com.chat", later));
		// A later chat post that asks only for vibration ends up with no defaults at all.
		assertEquals(0, later.defaults);

		// the chosen note is the empty title; here every title reads empty (the view ids come from hidden names)
		assertFalse(post("com.mail", notification("", Notification.DEFAULT_ALL)));
		assertFalse(post("com.news", notification("Headline", 0)));
		Notification own = notification("Test", 0);
		// The app's own notification passes and gets a large icon from default_appicon.
		assertTrue(post(context.getPackageName(), own));
		assertNotNull(own.largeIcon);

		String log = new String(service.readLogTail());
		assertTrue(log, log.contains("CLEANER: handles not com.chat"));
		assertTrue(log, log.contains("CLEANER: handles own com.mail"));
		assertTrue(log, log.contains("CLEANER: handles all com.news"));
		String recorded = new String(service.readDataFile("recorded"));
		assertTrue(recorded, recorded.contains("HEAD:" + Constants.EMPTY_HEAD + "\nPACK:com.mail"));
		assertTrue(recorded, recorded.contains("PACK:com.chat"));
	}

	@Test
	public void markersTeachViewIdsAndTitlesAreRecordedOnOneLine() throws Throwable {
		NotifyCleanService service = service();
		installSystemServer();
		// SystemUI's marker notification: each marker's view id is stored under its own name
		post(Xposed.systemUiPackage, withActions(new TextAction(11, Constants.HEAD_MARKER), new TextAction(12, Constants.BODY_MARKER)));
		// The view ids are stored as decimal text in data files named after the markers.
		assertEquals("11", new String(service.readDataFile("id-head")));
		assertEquals("12", new String(service.readDataFile("id-body")));

		// below API 16 the texts come from the actions: a title's line break is recorded as " -- ", as the text's is
		int sdk = Xposed.sdkVersion;
		// sdkVersion is a static shared by every hook, so it is restored in finally even if the
		// post throws.
		Xposed.sdkVersion = 15;
		try {
			post("com.chat", withActions(new TextAction(service.getHeadViewId(), "Two\nlines")));
		} finally {
			Xposed.sdkVersion = sdk;
		}
		String recorded = new String(service.readDataFile("recorded"));
		assertTrue(recorded, recorded.contains("HEAD:Two -- lines\nPACK:com.chat"));
	}

	@Test
	public void cleanerRules() throws Throwable {
		service(); // the throttles' clocks restart when their setting changes
		// Both throttles use 60 seconds, the per-app limit is on with 2, and the extended options
		// pick one rule per package.
		service("settings__throttv", 60, "settings__throtts", 60, "settings__limit_e", true, "settings__limit_n", 2,
				"patterns", map("com.sale", notes(".*", "")),
				"packages", map("com.inv2", notes(Constants.everyNotificationKey, "")),
				"extended", map("com.inv", options("inversed_logic"), "com.inv2", options("inversed_logic"),
						"com.ongo", options("disable_ongoing"), "com.loud", options("dont_allow_vibra", "dont_allow_sound", "never_ongoing"),
						"com.peek", options("force_headsup")));
		installSystemServer();
		assertFalse(post("com.sale", notification("Sale", 0)));
		// com.inv has inversed logic but no list entry, so it is blocked; com.inv2 lists every
		// notification, so under inversed logic it passes.
		assertFalse(post("com.inv", notification("a", 0)));
		assertTrue(post("com.inv2", notification("a", 0)));
		Notification ongoing = notification("a", 0);
		ongoing.flags |= Notification.FLAG_ONGOING_EVENT;
		// disable_ongoing blocks only the ongoing post; the same app's plain post still passes.
		assertFalse(post("com.ongo", ongoing));
		assertTrue(post("com.ongo", notification("b", 0)));

		Notification loud = notification("a", 0);
		loud.vibrate = new long[] { 0, 100 };
		loud.sound = android.net.Uri.parse("content://sound");
		loud.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		assertTrue(post("com.loud", loud));
		assertNull(loud.vibrate);
		assertNull(loud.sound);
		assertEquals(0, loud.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
		Notification peek = notification("a", 0);
		assertTrue(post("com.peek", peek));
		assertEquals(2, peek.extras.getInt("headsup"));

		// the global throttles let one vibration and one sound through per minute
		Notification first = notification("a", VIBRATE_SOUND), vibrate = notification("b", Notification.DEFAULT_VIBRATE);
		Notification sound = notification("c", Notification.DEFAULT_SOUND);
		assertTrue(post("com.first", first));
		assertTrue(post("com.vibrate", vibrate));
		assertTrue(post("com.sound", sound));
		// The first post takes both the vibration and the sound of this minute, so the next two
		// lose their defaults and the vibrate pattern is emptied.
		assertEquals(VIBRATE_SOUND, first.defaults);
		assertEquals(0, vibrate.defaults);
		assertEquals(0, vibrate.vibrate.length);
		assertEquals(0, sound.defaults);

		// at most two notifications of an app in 9 seconds
		assertTrue(post("com.rate", notification("a", 0)));
		assertTrue(post("com.rate", notification("b", 0)));
		// limit_n is 2, so the third post of com.rate in a row is blocked.
		assertFalse(post("com.rate", notification("c", 0)));

		// With the cleaner disabled, even a package that lists every notification passes.
		service("settings__disable", true, "packages", map("com.news", notes(Constants.everyNotificationKey, "")));
		assertTrue(post("com.news", notification("a", 0)));
	}

	@Test
	public void statusBarGuardsFollowTheirSettings() throws Throwable {
		xposed.handleLoadPackage(loadPackage(Xposed.systemUiPackage));
		// SystemUI's classes cannot be found here, so loading its package hooks nothing, and the
		// hooks below are built and run directly.
		assertTrue(XposedBridge.hookedMethods.isEmpty());
		Bar bar = bar();
		service();
		// With default settings every guard leaves its call alone; the argument of the
		// second-argument hook stays true.
		assertFalse(run(new XposedSkipHook(xposed), bar, null).returnEarly);
		assertFalse(run(new HideViewHook(xposed), bar, null).returnEarly);
		assertEquals(true, run(new XposedSecondArgFalseHook(xposed), bar, null, 0, true).args[1]);

		service("settings__cololli", true, "settings__pkeystb", true, "settings__guardsb", true, "settings__hidediv", true,
				"extended", map("com.hide", options("compat_hideicon", "not_lockscreen", "force_headsup")),
				"prioscor", map("com.chat", 40, "com.hide", 3));
		assertTrue(run(new XposedSkipHook(xposed), bar, null).returnEarly);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main_items);
		assertTrue(run(new XposedRemoteViewHook(xposed), bar, null, null, views).returnEarly);
		assertSame(views, bar.legacy);
		Method checkBarModes = Bar.class.getMethod("checkBarModes");
		XposedBridge.hookMethod(checkBarModes, new XposedBooleanToggleHook(xposed));
		// fire runs before, the method and after, so visibleDuringCall shows the value the toggle
		// set during the call, and mExpandedVisible shows it restored afterwards.
		XposedBridge.fire(checkBarModes, bar);
		assertFalse(bar.visibleDuringCall);
		assertTrue(bar.mExpandedVisible);
		// a nested call restores what it found, and the outer call what it found
		XC_MethodHook toggle = recorded(checkBarModes);
		MethodHookParam outer = new MethodHookParam(), inner = new MethodHookParam();
		outer.thisObject = inner.thisObject = bar;
		callback(toggle, "beforeHookedMethod", outer);
		callback(toggle, "beforeHookedMethod", inner);
		callback(toggle, "afterHookedMethod", inner);
		callback(toggle, "afterHookedMethod", outer);
		assertTrue(bar.mExpandedVisible);
		// With the settings on, the second boolean argument is forced to false in both hooks.
		assertEquals(false, run(new XposedSecondArgFalseHook(xposed), bar, null, 0, true).args[1]);
		assertEquals(false, run(new XposedCollapsePanelsHook(xposed), bar, null, 0, true).args[1]);
		Drawable icon = new android.graphics.drawable.GradientDrawable();
		run(new XposedIconAlphaHook(xposed), bar, icon, null, new Holder(null, "com.hide"));
		// com.hide has a priority score of 3 in these settings, and the alpha hook sets the icon's
		// alpha to 8.
		assertEquals(8, icon.getAlpha());
		assertEquals(63, run(new ResultIntHook(xposed), bar, 24).getResult());
		assertEquals(0, run(new ResultOverrideHook(xposed, 0), bar, 4).getResult());
		bar.mStatusBarWindowState = 2;
		// A window state of 2 keeps the original result 4 instead of forcing 0.
		assertEquals(4, run(new ResultOverrideHook(xposed, 0), bar, 4).getResult());
		assertTrue(run(new HideViewHook(xposed), bar, null).returnEarly);
		assertEquals(View.GONE, bar.mSpeedBumpView.getVisibility());
		// View.GONE is 8, so the speed bump cannot be made visible again.
		assertEquals(8, run(new ArgOverrideHook(xposed), bar.mSpeedBumpView, null, View.VISIBLE).args[0]);
		assertEquals(false, run(new XposedFlagBlockHook(xposed), bar, true, sbn("com.hide")).getResult());
		assertEquals(true, run(new XposedFlagBlockHook(xposed), bar, true, sbn("com.chat")).getResult());

		// the priority score, in system_server: on the StatusBarNotification constructor
		installSystemServer();
		Constructor<?> created = StatusBarNotification.class.getConstructor(String.class, String.class, int.class, String.class,
				int.class, int.class, int.class, Notification.class, UserHandle.class, long.class);
		// The score argument at index 6 becomes the app's priority score: com.chat's 40 stays 40,
		// com.hide's 3 comes out as 10, and the unlisted com.mail stays 0.
		for (Object[] expect : new Object[][] { { "com.chat", 40 }, { "com.hide", 10 }, { "com.mail", 0 } }) {
			Object[] args = { expect[0], expect[0], 7, null, 10000, 1, 0, new Notification(), UserHandle.CURRENT, 0L };
			XposedBridge.fire(created, null, args);
			assertEquals(expect[1], args[6]);
		}
	}

	@Test
	public void statusBarIconsAndRows() throws Throwable {
		// Grouping mode 1, a red icon tint with marking, ticker icons of 24 pixels, a green row
		// tint, and com.hide hiding its icon and note and expanding its row.
		NotifyCleanService service = service("settings__groupys", 1, "settings__color_statusbaricon", "#FF0000", "settings__marking", true,
				"settings__pixel_tickericon", 24, "settings__color_notifications", "#00FF00",
				"extended", map("com.hide", options("compat_hideicon", "compat_hidenote", "compat_expanded")));
		xposed.initZygote(startup());
		Bar bar = bar();
		List<Entry> entries = new ArrayList<>(bar.entries);

		// grouped: the lower of two equal icons goes, so does the hidden app's; the rest is reported
		run(new ListHook(xposed), bar, null);
		assertEquals(2, bar.mNotificationIcons.getChildCount());
		assertSame(entries.get(1).icon, bar.mNotificationIcons.getChildAt(0));
		assertSame(entries.get(2).icon, bar.mNotificationIcons.getChildAt(1));
		assertEquals(Arrays.asList("com.chat/5", "com.mail/7", "com.chat/5"), Arrays.asList(service.getPackageList()));

		// icons are tinted; one reported twice is also marked
		Object chat = run(new ColorIconHook(xposed), bar, new ColorDrawable(Color.BLUE), null, entries.get(0).icon.mIcon).getResult();
		// com.chat's icon appears twice in the report, so it is marked and comes back as a
		// LayerDrawable; com.mail's icon is only tinted.
		assertTrue(chat instanceof LayerDrawable);
		Drawable mail = (Drawable) run(new ColorIconHook(xposed), bar, new ColorDrawable(Color.BLUE), null, entries.get(1).icon.mIcon).getResult();
		assertNotNull(mail.getColorFilter());

		run(new PreviewSwitcherHook(xposed), bar, null);
		// The segment's icon becomes a bitmap as wide as the ticker setting, 24 pixels.
		assertEquals(24, ((BitmapDrawable) bar.mSegments.get(0).icon).getBitmap().getWidth());

		run(new XposedRemoveNotificationsHook(xposed), bar, null);
		// Only com.hide's row is expanded, by compat_expanded, and only it is hidden by the
		// hide-view hook.
		assertTrue(entries.get(3).row.expanded);
		assertFalse(entries.get(0).row.expanded);
		run(new XposedHideViewHook(xposed), bar, null, entries.get(3));
		run(new XposedHideViewHook(xposed), bar, null, entries.get(0));
		assertTrue(entries.get(3).row.hidden);
		assertFalse(entries.get(0).row.hidden);
		View[] made = { new View(context) };
		run(new XposedHideResultViewHook(xposed), bar, made, new Holder(null, "com.hide"));
		assertEquals(View.GONE, made[0].getVisibility());

		Row row = entries.get(0).row;
		run(new NotificationColorHook(xposed, loadPackage(Xposed.systemUiPackage)), bar, null, row.sbn, row);
		// The row's tint comes from "#00FF00", which is Color.GREEN.
		assertEquals(Color.GREEN, row.tint);
	}

	@Test
	public void longPressMenuOfARow() throws Throwable {
		ComponentName launcher = new ComponentName("com.chat", "com.chat.Main");
		// A launcher activity with MAIN and LAUNCHER is registered, so that menu item 0 can
		// resolve com.chat's start intent.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, main);
		service();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bar bar = bar();
		// With the activity as the bar's context, started activities are recorded on it and can be
		// read back.
		bar.mContext = activity;
		XC_LoadPackage.LoadPackageParam systemUi = loadPackage(Xposed.systemUiPackage);

		// the row's long click goes to the module's listener
		SwipeHelper.LongPressListener listener = (SwipeHelper.LongPressListener) run(new XposedContextMenuHook(xposed, systemUi), bar, null).getResult();
		Row row = new Row(activity, sbn("com.chat"));
		activity.setContentView(row);
		assertTrue(listener.onLongPress(row, 0, 0));

		// the menu's items, as its click listener gets them
		MenuHandler handler = new MenuHandler(Xposed.startTime, "com.chat", Xposed.config, bar, activity, row.sbn, Xposed.sdkVersion, false);
		assertEquals(true, handler.invoke(null, null, new Object[] { new RoboMenuItem(0) }));
		assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
		assertEquals(true, handler.invoke(null, null, new Object[] { new RoboMenuItem(1) }));
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", info.getAction());
		assertEquals("package:com.chat", info.getDataString());
		assertEquals(true, handler.invoke(null, null, new Object[] { new RoboMenuItem(3) }));
		assertEquals(false, handler.invoke(null, null, new Object[] { new RoboMenuItem(9) }));
		assertEquals(3, bar.collapsed);

		service("settings__conmenu", false);
		// With the context menu setting off, the hook returns no listener.
		assertNull(run(new XposedContextMenuHook(xposed, systemUi), bar, null).getResult());
	}

	@Test
	public void resourceThemesAtZygoteStart() throws Throwable {
		// Both maps are static in XResources, so they are cleared before each initZygote to count
		// only this run's entries.
		XResources.systemWideReplacements.clear();
		XResources.systemWideLayoutHooks.clear();
		save("settings__sonilly", "#112233", "settings__darklol", "#445566", "settings__darkico", "#778899");
		Xreszs themes = new Xreszs();
		themes.initZygote(startup());
		String colors = themes.resourcePackage + ":" + themes.colorType + "/";
		// One background colour replaces both settingKeyBase+200 and settingKeyBase+500.
		assertEquals(Color.parseColor("#112233"), XResources.systemWideReplacements.get(colors + themes.settingKeyBase + 200));
		assertEquals(Color.parseColor("#112233"), XResources.systemWideReplacements.get(colors + themes.settingKeyBase + 500));
		assertEquals(Color.parseColor("#778899"), XResources.systemWideReplacements.get(colors + themes.darkIconKey));
		assertEquals(9, XResources.systemWideLayoutHooks.size());
		assertTrue(XResources.systemWideLayoutHooks.get(themes.resourcePackage + ":" + themes.layoutName + "/notification_template_material_inbox").get(0) instanceof LayoutTintHook);

		// a tint that is no colour hooks no layout
		XResources.systemWideReplacements.clear();
		XResources.systemWideLayoutHooks.clear();
		save("settings__darklol", "dark", "settings__darkico", "#778899");
		themes.initZygote(startup());
		assertEquals(1, XResources.systemWideReplacements.size());
		assertTrue(XResources.systemWideLayoutHooks.isEmpty());

		// a package's own replacements wait for the hidden target package (and the service)
		XC_InitPackageResources.InitPackageResourcesParam resources = new XC_InitPackageResources.InitPackageResourcesParam();
		resources.packageName = Xposed.systemUiPackage;
		resources.res = new XResources(context.getResources());
		themes.handleInitPackageResources(resources);
		assertTrue(resources.res.replacements.isEmpty());
	}
}
