/*
 * Robolectric tests of the module side: hooks placed on system_server classes, the binder service
 * reached through a non-local proxy, the restore receiver on older SDKs, the self-check inside the
 * app's own package, and the service's recording and filter rules. setUp builds the layout the
 * service's paths expect under Environment's data directory: a system folder, and data/<package>
 * as a symlink to the app's dataDir, so the service reads the app's preferences and files. It also
 * takes HookBootstrap's private static binderStub and clears its log. tearDown resets the shared
 * statics (config, sdkVersion, hooked members and Main's maps) that each test changes.
 */
package de.peldevel.apk.notifyclean;

import android.app.ActivityThread;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.AlphabetLetters;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.pattern.NotifyItem;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The module: its hooks installed by the entry class, the binder service, the restore receiver and the self-check. */
@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
	private static final String PKG = Constants.PACKAGE_PREFIX;
	private Context app;
	private NotifyCleanHook stub;
	/**
	 * Path of the symlink to the app's data folder; it is rebuilt in setUp and removed in
	 * tearDown.
	 */
	private final Path link = new File(Environment.getDataDirectory(), "data/" + PKG).toPath();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		XposedBridge.hookedMethods.clear();
		// startTime is reset so the registration test can tell that it was copied from
		// Xposed.startTime.
		HookBootstrap.startTime = 0;
		// As on a device, <data>/system holds the service's files and <data>/data/<package> is the app's folder.
		new File(Environment.getDataDirectory(), "system").mkdirs();
		Files.createDirectories(link.getParent());
		// A real directory left at the link's path is removed deepest first: reverse ordering puts
		// children before their parents, so each delete finds its folder empty.
		if (!Files.isSymbolicLink(link) && Files.exists(link)) {
			try (Stream<Path> tree = Files.walk(link)) {
				tree.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		// deleteIfExists removes an old symlink itself without following it into the app's folder.
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, Paths.get(app.getApplicationInfo().dataDir));
		app.getFilesDir();
		// Without this, recordings from an earlier test would be read back on reload and change
		// the results of the recording rules.
		new File(HookBootstrap.externalLogPrefix + "recorded").delete();
		Field field = HookBootstrap.class.getDeclaredField("binderStub");
		field.setAccessible(true);
		// The same stub instance the module registers; tests either call it directly or wrap it
		// with remote().
		stub = (NotifyCleanHook) field.get(null);
		stub.clearLog();
	}

	@After
	public void tearDown() throws Exception {
		Files.deleteIfExists(link);
		Xposed.config = null;
		Xposed.sdkVersion = Build.VERSION.SDK_INT;
		XposedBridge.hookedMethods.clear();
		Main.configuredApps.clear();
		Main.patternMap.clear();
		Main.dontTrackMap.clear();
		Main.extendedMap.clear();
		Main.priorityMap.clear();
	}

	private static XC_LoadPackage.LoadPackageParam load(String pkg) {
		XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
		param.packageName = pkg;
		param.classLoader = ModuleTest.class.getClassLoader();
		return param;
	}

	private static XC_MethodHook hook(Member member) {
		return XposedBridge.hookedMethods.get(member).get(0);
	}

	private SharedPreferences prefs() {
		return AndroidUtils.getPreferences(Constants.PREFERENCES_NAME, app);
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	/** The service as another process sees it: a binder that is not local, so calls go through the Proxy and onTransact. */
	private NotifyCleanService remote() {
		IBinder binder = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] { IBinder.class }, (proxy, method, args) -> {
			// Returning null from queryLocalInterface makes asInterface build a remote proxy
			// instead of handing back the stub, so every call is marshalled through transact into
			// the stub's onTransact.
			if (method.getName().equals("queryLocalInterface")) return null;
			try {
				return method.invoke(stub, args);
			} catch (InvocationTargetException e) {
				// The reflective wrapper is removed so the stub's own exception reaches the
				// caller.
				throw e.getCause();
			}
		});
		return XserviceStub.asInterface(binder);
	}

	/** system_server starts: systemMain's hook hooks the services' constructor, whose hook registers the service and hooks the notification service. */
	@Test
	public void registrationEndsAtHiddenNames() throws Throwable {
		// Loading "android" hooks ActivityThread.systemMain; firing it then hooks the Lifecycle
		// constructor with a ClassLoaderHook.
		new Xposed().handleLoadPackage(load("android"));
		XposedBridge.fireWithResult(ActivityThread.class.getDeclaredMethod("systemMain"), null, null);
		Constructor<?> lifecycle = Class.forName("com.android.server.am.ActivityManagerService$Lifecycle").getDeclaredConstructor(Context.class);
		assertTrue(hook(lifecycle) instanceof ClassLoaderHook);

		// Firing the constructor with the app context hooks NotificationManagerService: every
		// enqueueNotificationInternal overload with NotificationCleaner and its Context
		// constructor with ContextReceiverHook.
		XposedBridge.fireWithResult(lifecycle, null, null, app);
		Class<?> nms = Class.forName("com.android.server.notification.NotificationManagerService");
		for (Member m : nms.getDeclaredMethods()) {
			if (m.getName().equals("enqueueNotificationInternal")) assertTrue(hook(m) instanceof NotificationCleaner);
		}
		assertTrue(hook(nms.getDeclaredConstructor(Context.class)) instanceof ContextReceiverHook);
		assertEquals(Xposed.startTime, HookBootstrap.startTime);
		// registration and lookup use the hidden class and method names: both end in their catches
		assertNull(ConfigLoader.loadConfig());
	}

	/** Choices saved by the app's own save paths, read back by the service through its binder. */
	@Test
	public void serviceReadsTheAppsChoices() throws Exception {
		// Building Main prepares the app's state before its static save methods run.
		Robolectric.buildActivity(Main.class).setup();
		Main.configuredApps.put("com.a", new ArrayList<>(Arrays.asList(new NotifyItem("Head", "Body"))));
		Main.configuredApps.put("com.all", new ArrayList<>(Arrays.asList(new NotifyItem(Constants.everyNotificationKey, ""))));
		Main.patternMap.put("com.p", new ArrayList<>(Arrays.asList(new NotifyItem("Mail \\d+", ".*"))));
		Main.dontTrackMap.add("com.quiet");
		Main.extendedMap.put("com.e", new HashSet<>(Arrays.asList("no_full_screen", "dont_allow_led", "force_headsup", "compat_hideicon")));
		Main.priorityMap.put("com.e", 3);
		// These calls write the choices through the app's own save paths, which the service's
		// reload later reads.
		Main.requestRefresh(null);
		Main.saveDontTrack();
		Main.saveExtended();
		Main.savePriorities();
		prefs().edit().putBoolean("settings__conmenu", false).putString("settings__prvtext", "hidden").putBoolean("settings__allicon", true).commit();

		NotifyCleanService service = remote();
		// The proxy is a different object from the stub, which shows the calls below go through
		// the binder.
		assertNotSame(stub, service);
		service.reload(0);
		assertTrue(service.isInitialized());
		// An exact title and text match returns 2, a differing text 0, and the every-notification
		// key 1 for any text.
		assertEquals(2, service.checkRestriction("com.a", "Head", "Body"));
		assertEquals(0, service.checkRestriction("com.a", "Head", "Other"));
		assertEquals(1, service.checkRestriction("com.all", "any", "thing"));
		assertTrue(service.matchesPattern("com.p", "Mail 12", "from x\nto y"));
		assertFalse(service.matchesPattern("com.p", "Mail", "x"));
		assertEquals("NOTRACK: for package com.quiet", service.recordNotification("com.quiet", "t", "b"));
		// The four extended options of com.e combine into 0x10010042.
		assertEquals(0x2 | 0x40 | 0x10000 | 0x10000000, service.getExtendedFlags("com.e"));
		// compat_hideicon turns the hide-all-icons choice round for its package
		assertTrue(service.shouldHideIcon("com.a"));
		assertFalse(service.shouldHideIcon("com.e"));
		// Priority 3 gives a score of 10; a package without a priority gets 65000.
		assertEquals(10, service.getPriorityScore("com.e"));
		assertEquals(65000, service.getPriorityScore("com.a"));
		assertFalse(service.isContextMenu());
		assertEquals("hidden", service.getPrivateText());

		String recorded = service.recordNotification("com.r", "Title", "Text");
		assertTrue(recorded, recorded.startsWith("recorded com.r: ") && recorded.endsWith("Title -/- Text"));
		service.logMessage(recorded);
		// The recorded data file holds the text, the head and then the package, one per line.
		assertEquals("TEXT:Text\nHEAD:Title\nPACK:com.r\n", new String(service.readDataFile("recorded")));
		assertTrue(new String(service.readLogTail()).contains(recorded));
	}

	/** system_server's notification manager as the API 18-20 restore reads it: kept records and the enqueue call. */
	static class Manager {
		/**
		 * The restore takes the kept records from this list and re-posts them through
		 * enqueueNotificationWithTag.
		 */
		final ArrayList<Object> mNotificationList = new ArrayList<>();
		final List<String> posted = new ArrayList<>();

		void enqueueNotificationWithTag(String pkg, String opPkg, String tag, int id, Notification n, int[] idOut, int userId) {
			// Each post is logged as pkg/opPkg/tag/id/ticker/userId, e.g.
			// "com.a/com.a/tag/1/n1/0".
			posted.add(pkg + "/" + opPkg + "/" + tag + "/" + id + "/" + n.tickerText + "/" + userId);
		}
	}

	static class Record {
		final StatusBarNotification sbn;

		Record(String pkg, int id) {
			Notification n = new Notification();
			n.tickerText = "n" + id;
			// The StatusBarNotification carries the tag "tag", this process's uid and user 0,
			// which show up again in the logged post.
			sbn = new StatusBarNotification(pkg, pkg, id, "tag", Process.myUid(), 0, n, UserHandle.of(0), null, 0L);
		}
	}

	/** The notification service's constructor hook registers the restore receiver; the app's refresh broadcast re-posts the kept notifications. */
	@Test
	public void restoreRepostsKeptNotifications() throws Throwable {
		// The hooks are installed straight on the test's class loader, without going through
		// systemMain.
		new Xposed().hookClassLoader(getClass().getClassLoader());
		Manager manager = new Manager();
		manager.mNotificationList.add(new Record("com.a", 1));
		manager.mNotificationList.add(new Record("com.b", 2));
		Class<?> nms = Class.forName("com.android.server.notification.NotificationManagerService");
		// The Manager is passed as the constructor's this, so the registered receiver restores
		// from its list.
		XposedBridge.fireWithResult(nms.getDeclaredConstructor(Context.class), manager, null, app);

		// At the SDK the runtime reports, which is above 20, the broadcast re-posts nothing.
		Main.broadcastPackage(app, "com.a");
		shadowOf(Looper.getMainLooper()).idle();
		// above API 20 nothing is re-posted
		assertTrue(manager.posted.isEmpty());

		// At SDK 19 only the records of the broadcast package are re-posted, so only com.a's id 1.
		Xposed.sdkVersion = 19;
		Main.broadcastPackage(app, "com.a");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("com.a/com.a/tag/1/n1/0"), manager.posted);
		// without the package extra every package is restored
		app.sendBroadcast(new Intent(Constants.ACTION_REFRESH));
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast without a package extra re-posts com.a and com.b, which adds two posts to
		// the one before: 3.
		assertEquals(3, manager.posted.size());
	}

	/** In the app's own package the self-check answers for Main: enabled, and the version Main expects (310). */
	@Test
	public void selfCheckAnswersForMain() throws Throwable {
		AlphabetLetters l = new AlphabetLetters();
		File dir = new File(Environment.getDataDirectory(), l.dirStart + l.dirRepeat + l.dirRepeat);
		String suffix = l.suffixStart + l.suffixSecond + l.suffixThird + l.suffixFourth + l.suffixEnd;
		dir.mkdirs();
		// Three files: the module's own with the suffix, another package's with the suffix, and
		// the module's own without it. Only the first should be deleted.
		File[] files = { new File(dir, PKG + "-1" + suffix), new File(dir, "other" + suffix), new File(dir, PKG + "-2") };
		for (File f : files) f.createNewFile();

		// For any other package the self-check installs no hooks.
		new Xcheck().hookMainModule("com.other", getClass().getClassLoader());
		assertTrue(XposedBridge.hookedMethods.isEmpty());
		new Xposed().handleLoadPackage(load(PKG));
		// fire returns the values the hook puts in place of Main's methods: true and 310.
		assertEquals(true, XposedBridge.fire(Main.class.getDeclaredMethod("checkXposedHook_enabled"), null));
		assertEquals(310, XposedBridge.fire(Main.class.getDeclaredMethod("checkXposedHook_version"), null));
		// only the module's own files with the suffix are removed
		assertFalse(files[0].exists());
		// The surviving files and the folder are removed so that later tests see no folder.
		assertTrue(files[1].delete() && files[2].delete() && dir.delete());
	}

	@Test
	public void serviceRecordingRules() throws Exception {
		Xposed.config = stub;
		Xposed.config.reload(0);
		// each title and text is kept once per package, at most 35 of them unless nolimit is set
		for (int i = 0; i < 35; i++) assertTrue(Xposed.config.recordNotification("com.r", "T" + i, "B").startsWith("recorded"));
		assertEquals("", Xposed.config.recordNotification("com.r", "T0", "B"));
		assertEquals("RECLIMIT for package com.r", Xposed.config.recordNotification("com.r", "T35", "B"));
		// Recording for another package is unaffected by com.r's limit, and its result ends with
		// the self-notification key.
		assertTrue(Xposed.config.recordNotification("com.s", Constants.selfNotificationKey, "B").endsWith(Constants.selfNotificationKey));
		// a reload reads the recorded file back
		Xposed.config.reload(5);
		// T34 was stored in the recorded file, so after the reload it still counts as a repeat.
		assertEquals("", Xposed.config.recordNotification("com.r", "T34", "B"));
		prefs().edit().putBoolean("settings__nolimit", true).commit();
		Xposed.config.reload(1);
		// settings__nolimit lifts the 35 limit after a reload; settings__nrecord then turns
		// recording off altogether.
		assertTrue(Xposed.config.recordNotification("com.r", "T35", "B").startsWith("recorded"));
		prefs().edit().putBoolean("settings__nrecord", true).commit();
		Xposed.config.reload(1);
		assertEquals("RECORDER disabled (com.r)", Xposed.config.recordNotification("com.r", "T36", "B"));

		// one log line per message, emptied on request
		Xposed.config.logMessage("a\nb");
		// A line break inside a message is written as [BR], and the message is preceded by two
		// spaces.
		assertTrue(read(HookBootstrap.logFilePath).contains("  a[BR]b"));
		Xposed.config.clearLog();
		assertEquals(0, Xposed.config.getLogSize());
		// data files stay in the service's folder
		Xposed.config.writeDataFile("notes", new byte[] { 1, 2 });
		assertArrayEquals(new byte[] { 1, 2 }, Xposed.config.readDataFile("notes"));
		// A name that climbs out of the service's folder cannot be read back and creates no file
		// in the data directory.
		Xposed.config.writeDataFile("/../../escape", new byte[] { 1 });
		assertNull(Xposed.config.readDataFile("/../../escape"));
		assertFalse(new File(Environment.getDataDirectory(), "escape").exists());
	}

	@Test
	public void serviceFilterRules() throws Exception {
		Xposed.config = stub;
		prefs().edit().putBoolean("settings__limit_e", true).putInt("settings__limit_n", 2).putInt("settings__limit_s", 9)
				.putInt("settings__throttv", 5).putString("settings__custtpl", "#000000").commit();
		Xposed.config.reload(0);
		// at most 2 notifications of a package within 9 s
		assertEquals(0, Xposed.config.checkRestriction("com.l", "a", "b"));
		assertEquals(0, Xposed.config.checkRestriction("com.l", "a", "c"));
		assertEquals(3, Xposed.config.checkRestriction("com.l", "a", "d"));
		// vibration once in 5 s; sound without a throttle
		assertTrue(Xposed.config.checkThrottleV());
		// Vibration is allowed once, then refused inside the 5 s window; sound has no throttle
		// set, so both calls pass.
		assertFalse(Xposed.config.checkThrottleV());
		assertTrue(Xposed.config.checkThrottleS() && Xposed.config.checkThrottleS());
		// the template colour counts only with the dark theme's background; pure black becomes #000001
		assertEquals("", Xposed.config.getCustomTemplate());
		prefs().edit().putString("settings__darkbkg", "#171717").putBoolean("settings__disable", true).commit();
		// reload(3) leaves isDisabled false even though settings__disable is set, while reload(1)
		// picks up both the template and the disable flag.
		Xposed.config.reload(3);
		assertFalse(Xposed.config.isDisabled());
		Xposed.config.reload(1);
		assertEquals("#000001", Xposed.config.getCustomTemplate());
		assertTrue(Xposed.config.isDisabled());
		// after forceCancelNext the next 11 lookups add the cancel flag
		Xposed.config.forceCancelNext();
		// forceCancelNext makes the next eleven lookups return 0x200; the twelfth returns 0 again.
		for (int i = 0; i < 11; i++) assertEquals(0x200, Xposed.config.getExtendedFlags("com.l"));
		assertEquals(0, Xposed.config.getExtendedFlags("com.l"));
	}
}
