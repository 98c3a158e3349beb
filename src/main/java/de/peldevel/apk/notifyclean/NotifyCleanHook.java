/*
 * Answers settings and per-package rule lookups for the notification hooks, and records and logs
 * the notifications it is handed. reload(mode) has to run before the other calls. It loads
 * settings from XSharedPreferences and reads serialized rule maps from files through FileStore. It
 * also opens the append writer that recordNotification uses. After that, lookups such as
 * checkRestriction, matchesPattern, getPriorityScore and getExtendedFlags read those maps, and
 * recorded notifications are kept per package and in an optional ring buffer. Log lines go to
 * logcat and to the writer shared through HookBootstrap under HookBootstrap.lock. Broadcasts back
 * to the app go through contextSend.
 */
package de.peldevel.apk.notifyclean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;

import de.peldevel.apk.common.util.FileStore;
import de.peldevel.apk.common.util.Logger2;
import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.model.TimedEntry;
import de.peldevel.apk.notifyclean.pattern.NotifyItem;
import de.robv.android.xposed.XSharedPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

class NotifyCleanHook extends XserviceStub {
	private String logPrefix = "";
	private boolean signatureInvalid = false;
	private boolean signatureValid = false;
	private boolean logBlacklist = false;
	private boolean disabled = false;
	/**
	 * These four ids start from per-API defaults in Constants; loadViewIds overwrites them with
	 * system lookups or with values stored in files.
	 */
	int headViewId = Constants.getTitleId(HookBootstrap.apiLevel);
	int bodyViewId = Constants.getPreferenceWidgetId(HookBootstrap.apiLevel);
	int expandedViewId = Constants.getAccessibilityIdA(HookBootstrap.apiLevel);
	int lineViewId = Constants.getAccessibilityIdB(HookBootstrap.apiLevel);
	private boolean recordLimit = true;
	private boolean recorderDisabled = false;
	private boolean newActions = false;
	private boolean logging = false;
	private boolean vnsLogging = false;
	private boolean limitLogging = false;
	private boolean colorStatusIcons = false;
	private boolean guardStatusbar = false;
	private boolean pkeysStb = false;
	private int collectorSize = 0;
	/**
	 * Until loadPreferences changes the interval, throttleVEnabled stays true with a zero
	 * interval, so checkThrottleV allows every call while still stamping throttleVLast.
	 */
	private final Object throttleVLock = new Object();
	private long throttleVLast = 0L;
	private int throttleVMillis = 0;
	private boolean throttleVEnabled = true;
	private final Object throttleSLock = new Object();
	private long throttleSLast = 0L;
	private int throttleSMillis = 0;
	private boolean throttleSEnabled = true;
	private int tickerIconPixels = 0;
	private boolean allIcons = false;
	private int groupMode = 4;
	private boolean contextMenu = true;
	private int numbersMode = 0;
	private boolean tickers = false;
	private boolean colorLollipop = false;
	private boolean marking = false;
	private String statusBarIconColor = "";
	private String notificationColor = "";
	private int notificationPixels = 0;
	private int tickerMode = 0;
	private boolean hideDivider = false;
	private String darkLollipop = "";
	private String darkBackground = "";
	private String customTemplate = "";
	private int circleColor = 0;
	private String privateText = "privat";
	private boolean alternate = false;
	private boolean expanded = false;
	private boolean initialized = false;
	/**
	 * getPackageList and setPackageList swap the whole array under this lock; the array itself is
	 * handed out, not copied.
	 */
	private Object packageListLock = new Object();
	private String[] packageList = new String[0];
	/**
	 * Each loader below replaces these maps wholesale. Keys are package names: restricted and
	 * patterns hold lists of NotifyItem, priorityScores holds Integer scores, and extendedFlags
	 * holds the Integer bitmasks built in loadExtended.
	 */
	private HashSet dontTrack = new HashSet<>();
	private HashMap restricted = new HashMap<>();
	private HashMap extendedFlags = new HashMap<>();
	private HashMap patterns = new HashMap<>();
	private HashMap priorityScores = new HashMap<>();
	private Object recordLock = new Object();
	private int recordCount = 0;
	/**
	 * Maps a package to its distinct (title, text) NotifyItem pairs; recordCount counts those
	 * pairs across all packages and drives the one-time warning broadcast.
	 */
	private HashMap recorded = new HashMap<>();
	private PrintWriter recordWriter = null;
	private boolean recordWarningSent = false;
	private final Object collectorLock = new Object();
	private int collectorIndex = -1;
	/**
	 * collectorSize is still 0 when this initializer runs, so the buffer starts empty;
	 * addToCollector must therefore only be called once collectorSize is non-zero.
	 */
	private TimedEntry[] collector = new TimedEntry[collectorSize];
	/**
	 * Set by forceCancelNext; getExtendedFlags counts lookups in cancelBurstCount and ends the
	 * burst after a fixed number of them.
	 */
	private boolean cancelBurst = false;
	private int cancelBurstCount = 0;
	private boolean limitEnabled = false;
	/**
	 * Defaults for the sliding-window rate limit: at most limitCount notifications per package
	 * within limitSeconds, once limitEnabled is set.
	 */
	private int limitCount = 5;
	private int limitSeconds = 9;
	private HashMap limitTimes = new HashMap<>();
	private Object limitLock = new Object();
	/**
	 * Cached by contextSend after the first reflective lookup on API 17 and above.
	 */
	private Method broadcastMethod = null;
	private Object broadcastTarget = null;
	private PackageManager packageManager = null;
	private ActivityManager activityManager = null;
	/**
	 * Lookup caches; a failed lookup is stored as an empty string, so it is not retried.
	 */
	SparseArray uidNames = new SparseArray<>();
	HashMap appLabels = new HashMap<>();
	private final int logTailSize;

	NotifyCleanHook() {
		logTailSize = 72000;
	}

	/**
	 * Lazily fetches the PackageManager from appContext and keeps it for later calls.
	 */
	private PackageManager getPackageManager() {
		PackageManager manager;
		if (packageManager != null) {
			manager = packageManager;
		} else {
			packageManager = appContext().getPackageManager();
			manager = packageManager;
		}
		return manager;
	}

	/**
	 * Lazily fetches the ActivityManager system service and keeps it for later calls.
	 */
	private ActivityManager getActivityManager() {
		ActivityManager manager;
		if (activityManager != null) {
			manager = activityManager;
		} else {
			activityManager = (ActivityManager) appContext().getSystemService(Context.ACTIVITY_SERVICE);
			manager = activityManager;
		}
		return manager;
	}

	private String ownSignatureHash() {
		return signatureHash((PackageManager) null);
	}

	/**
	 * The first hash obtained decides the result for the rest of the object's life: it is compared
	 * with the fixed string, and exactly one of signatureValid or signatureInvalid is set, so
	 * later calls return without hashing. A null hash would return true without caching anything.
	 */
	private boolean checkProductSignature() {
		boolean valid = true;
		if (!signatureValid) {
			if (signatureInvalid) {
				valid = false;
			} else {
				String signature = ownSignatureHash();
				if (signature != null) {
					if (signature.equals("333bc2dfd365e0d417c370199d6acf395924ff83")) {
						signatureValid = true;
					} else {
						signatureInvalid = true;
					}
					valid = !signatureInvalid;
				}
			}
		}
		return valid;
	}

	private String getDarkBackground() {
		return darkBackground;
	}

	/**
	 * Flag 64 is PackageManager.GET_SIGNATURES. Only the first signature is hashed with SHA-1. A
	 * package with no signatures yields an empty string, and any exception returns whatever hex
	 * was built so far.
	 */
	private String signatureHash(PackageManager manager) {
		StringBuilder builder = new StringBuilder();
		try {
			PackageInfo packageInfo = manager.getPackageInfo(HookBootstrap.packageName, 64);
			if (packageInfo.signatures == null || packageInfo.signatures.length <= 0) {
				return "";
			}
			byte[] digest = MessageDigest.getInstance("SHA1").digest(packageInfo.signatures[0].toByteArray());
			for (int i = 0; i < digest.length; i++) {
				// OR-ing with 0x100 forces three hex digits, and the last two are kept; for
				// example byte 0x0a becomes "10a" and then "0a", so each byte gives exactly two
				// lowercase digits.
				builder.append(Integer.toHexString(digest[i] & 0xff | 0x100).substring(1, 3).toLowerCase());
			}
		} catch (Throwable e) {
		}
		// the hex digest is compared in reversed order
		return builder.reverse().toString();
	}

	/**
	 * On API 17 and above it reflectively reads a static field from the configured receiver class
	 * and looks up a Context method taking (Intent, that class), caching both for later calls. The
	 * method is then invoked on the app context. If the lookup failed, the invoke throws and is
	 * swallowed, so the intent is dropped without notice. Older APIs use plain sendBroadcast.
	 */
	private void contextSend(Intent intent) {
		if (HookBootstrap.apiLevel >= 17) {
			if (broadcastMethod == null || broadcastTarget == null) {
				try {
					Class targetClass = Class.forName(HookBootstrap.receiverClassName);
					Field field = targetClass.getDeclaredField(HookBootstrap.serviceName);
					field.setAccessible(true);
					broadcastTarget = field.get(targetClass);
					broadcastMethod = Context.class.getDeclaredMethod(HookBootstrap.binderServiceName, Intent.class, targetClass);
					broadcastMethod.setAccessible(true);
				} catch (Throwable e) {
				}
			}
			try {
				broadcastMethod.invoke(appContext(), intent, broadcastTarget);
			} catch (Throwable e) {
			}
		} else {
			appContext().sendBroadcast(intent);
		}
	}

	/**
	 * Deserializes the dont-track HashSet; a missing file, unreadable stream or wrong type leaves
	 * an empty set instead of null.
	 */
	private void loadDontTrack(FileStore store) {
		InputStream stream = null;
		try {
			stream = store.openInput(HookBootstrap.filesLogPrefix + "dontrack");
			ObjectInputStream objectStream = new ObjectInputStream(stream);
			dontTrack = (HashSet) objectStream.readObject();
			objectStream.close();
		} catch (Exception e) {
			dontTrack = null;
		}
		try {
			// This second close covers the paths where ObjectInputStream creation or readObject
			// threw before objectStream.close ran; when opening failed, stream is null and the
			// exception is swallowed.
			stream.close();
		} catch (Exception e) {
		}
		if (dontTrack == null) {
			dontTrack = new HashSet<>();
		}
	}

	/**
	 * Reads every general setting from the module's shared preferences. Collector and throttle
	 * state are rebuilt only when their size or interval actually changed.
	 */
	private void loadPreferences(XSharedPreferences preferences) {
		logBlacklist = preferences.getBoolean("settings__logBL", false);
		disabled = preferences.getBoolean("settings__disable", false);
		recordLimit = !preferences.getBoolean("settings__nolimit", false);
		recorderDisabled = preferences.getBoolean("settings__nrecord", false);
		int oldCollectorSize = collectorSize;
		collectorSize = preferences.getInt("settings__collecd", 0);
		// The buffer is reallocated only on a size change, so entries survive reloads with an
		// unchanged size. The index resets to -1 so the next add lands in slot 0.
		if (oldCollectorSize != collectorSize) {
			synchronized (collectorLock) {
				collector = new TimedEntry[collectorSize];
				collectorIndex = -1;
			}
		}
		int oldThrottleV = throttleVMillis;
		// The stored value is in seconds; for example 3 becomes 3000 ms. On change, the last stamp
		// is cleared so the next call is allowed at once, and a value of 0 turns the throttle off.
		throttleVMillis = preferences.getInt("settings__throttv", 0) * 1000;
		if (oldThrottleV != throttleVMillis) {
			synchronized (throttleVLock) {
				throttleVLast = 0L;
				throttleVEnabled = throttleVMillis != 0;
			}
		}
		int oldThrottleS = throttleSMillis;
		throttleSMillis = preferences.getInt("settings__throtts", 0) * 1000;
		if (oldThrottleS != throttleSMillis) {
			synchronized (throttleSLock) {
				throttleSLast = 0L;
				throttleSEnabled = throttleSMillis != 0;
			}
		}
		limitEnabled = preferences.getBoolean("settings__limit_e", false);
		limitCount = preferences.getInt("settings__limit_n", 5);
		limitSeconds = preferences.getInt("settings__limit_s", 9);
		tickerIconPixels = preferences.getInt("settings__pixel_tickericon", 0);
		allIcons = preferences.getBoolean("settings__allicon", false);
		groupMode = preferences.getInt("settings__groupys", 4);
		contextMenu = preferences.getBoolean("settings__conmenu", true);
		numbersMode = preferences.getInt("settings__numbers", 0);
		tickers = preferences.getBoolean("settings__tickers", false);
		colorLollipop = preferences.getBoolean("settings__cololli", false);
		marking = preferences.getBoolean("settings__marking", false);
		statusBarIconColor = preferences.getString("settings__color_statusbaricon", "");
		notificationColor = preferences.getString("settings__color_notifications", "");
		notificationPixels = preferences.getInt("settings__pixel_notifications", 0);
		tickerMode = preferences.getInt("settings__tickerm", 0);
		privateText = preferences.getString("settings__prvtext", "privat");
		hideDivider = preferences.getBoolean("settings__hidediv", false);
		darkLollipop = preferences.getString("settings__darklol", "");
		darkBackground = preferences.getString("settings__darkbkg", "");
		customTemplate = preferences.getString("settings__custtpl", "");
		// A template ending in six zeros gets its last digit replaced by 1; for example
		// "#FF000000" becomes "#FF000001".
		if (customTemplate.endsWith("000000")) {
			customTemplate = customTemplate.substring(0, customTemplate.length() - 6) + "000001";
		}
		// An unparsable stored color falls back to the default string, and to 0 if even that
		// fails.
		try {
			circleColor = Color.parseColor(preferences.getString("settings__circcol", "#9E9E9E"));
		} catch (Throwable e) {
			try {
				circleColor = Color.parseColor("#9E9E9E");
			} catch (Throwable e2) {
				circleColor = 0;
			}
		}
		newActions = preferences.getBoolean("settings__newacts", false);
		logging = preferences.getBoolean("settings__logging", false);
		vnsLogging = preferences.getBoolean("settings__vnslogg", false);
		limitLogging = preferences.getBoolean("settings__limlogg", false);
		colorStatusIcons = preferences.getBoolean("settings__colorsi", false);
		guardStatusbar = preferences.getBoolean("settings__guardsb", false);
		pkeysStb = preferences.getBoolean("settings__pkeystb", false);
	}

	/**
	 * Newlines become "[BR]" so each message stays on one line. The message goes to logcat under
	 * the module tag, to the Xposed tag behind an aligned prefix, and to the log file with the
	 * timestamp.
	 */
	private void logLine(String time, String message) {
		String text = message.replace("\n", "[BR]");
		Log.i("NotifyClean", text);
		// The prefix is built once: "[NotifyClean]  " is 15 characters, and the loop pads it with
		// spaces to 18.
		if (logPrefix.length() <= 0) {
			logPrefix = "[NotifyClean]  ";
			while (logPrefix.length() <= 17) {
				logPrefix = logPrefix + " ";
			}
		}
		Log.i("Xposed", logPrefix + text);
		log(time + "  " + text);
	}

	/**
	 * Only calls carrying the token equal to HookBootstrap.startTime may trigger broadcasts.
	 */
	private boolean isOwnToken(long token) {
		return token == HookBootstrap.startTime;
	}

	/**
	 * Runs under HookBootstrap.lock so no writeLog call can use the writer while it is replaced. A
	 * new or recreated file first loses read and write access for everyone and then gets it back
	 * for the owner only. Returns false on any failure.
	 */
	private boolean openLogFile(String path, Boolean recreate) {
		boolean opened = true;
		synchronized (HookBootstrap.lock) {
			try {
				File file = new File(path);
				if (recreate || !file.exists()) {
					file.createNewFile();
					file.setReadable(false, false);
					file.setWritable(false, false);
					file.setReadable(true, true);
					file.setWritable(true, true);
				}
				HookBootstrap.logWriter = new FileStore(HookBootstrap.hookClassLoader).openWriter(path, true, true);
			} catch (Throwable e) {
				opened = false;
			}
			return opened;
		}
	}

	/**
	 * Same load pattern as loadDontTrack, for the per-package restriction lists used by
	 * checkRestriction.
	 */
	private void loadRestricted(FileStore store) {
		InputStream stream = null;
		try {
			stream = store.openInput(HookBootstrap.filesLogPrefix + "packages");
			ObjectInputStream objectStream = new ObjectInputStream(stream);
			restricted = (HashMap) objectStream.readObject();
			objectStream.close();
		} catch (Exception e) {
			restricted = null;
		}
		try {
			stream.close();
		} catch (Exception e) {
		}
		if (restricted == null) {
			restricted = new HashMap<>();
		}
	}

	/**
	 * Only the two layout switches; reload reads them only when mode is 0.
	 */
	private void loadLayoutPreferences(XSharedPreferences preferences) {
		alternate = preferences.getBoolean("settings__alternate", false);
		expanded = preferences.getBoolean("settings__expanded", false);
	}

	/**
	 * Same load pattern, for the per-package regex pairs used by matchesPattern.
	 */
	private void loadPatterns(FileStore store) {
		InputStream stream = null;
		try {
			stream = store.openInput(HookBootstrap.filesLogPrefix + "patterns");
			ObjectInputStream objectStream = new ObjectInputStream(stream);
			patterns = (HashMap) objectStream.readObject();
			objectStream.close();
		} catch (Exception e) {
			patterns = null;
		}
		try {
			stream.close();
		} catch (Exception e) {
		}
		if (patterns == null) {
			patterns = new HashMap<>();
		}
	}

	/**
	 * Unlike notifyPackage and sendTaskerEvent, no target package is set on this intent; the count
	 * travels as an int extra.
	 */
	private void sendRecordWarning(int count) {
		contextSend(new Intent().setAction(Constants.ACTION_WARNING).putExtra("cunt", count));
	}

	/**
	 * Turns each package's set of option strings into one int bitmask. Each recognized option ORs
	 * in its own bit and unknown strings are ignored. For example {"no_full_screen",
	 * "dont_allow_sound"} gives 2 | 0x100 = 0x102. The bit values do not follow the order of the
	 * checks.
	 */
	private void loadExtended(FileStore store) {
		InputStream stream = null;
		HashMap map;
		try {
			stream = store.openInput(HookBootstrap.filesLogPrefix + "extended");
			ObjectInputStream objectStream = new ObjectInputStream(stream);
			map = (HashMap) objectStream.readObject();
			objectStream.close();
		} catch (Exception e) {
			map = null;
		}
		try {
			stream.close();
		} catch (Exception e) {
		}
		if (map == null) {
			map = new HashMap<>();
		}
		HashMap flagsByPackage = new HashMap<>();
		for (String packageName : (Set<String>) map.keySet()) {
			HashSet options = (HashSet) map.get(packageName);
			Integer flags = 0;
			if (options.contains("default_appicon")) {
				flags = flags.intValue() | 1;
			}
			if (options.contains("no_full_screen")) {
				flags = flags.intValue() | 2;
			}
			if (options.contains("inversed_logic")) {
				flags = flags.intValue() | 0x80000;
			}
			if (options.contains("no_ticker_text")) {
				flags = flags.intValue() | 4;
			}
			if (options.contains("never_ongoing")) {
				flags = flags.intValue() | 8;
			}
			if (options.contains("samsungS5hack")) {
				flags = flags.intValue() | 0x10;
			}
			if (options.contains("always_ongoing")) {
				flags = flags.intValue() | 0x20;
			}
			if (options.contains("dont_allow_led")) {
				flags = flags.intValue() | 0x40;
			}
			if (options.contains("dont_allow_vibra")) {
				flags = flags.intValue() | 0x80;
			}
			if (options.contains("dont_allow_sound")) {
				flags = flags.intValue() | 0x100;
			}
			if (options.contains("cancel_notify")) {
				flags = flags.intValue() | 0x200;
			}
			if (options.contains("tasker_allowd")) {
				flags = flags.intValue() | 0x400;
			}
			if (options.contains("tasker_denied")) {
				flags = flags.intValue() | 0x800;
			}
			if (options.contains("g_everybut")) {
				flags = flags.intValue() | 0x1000;
			}
			if (options.contains("g_nonexcpt")) {
				flags = flags.intValue() | 0x2000;
			}
			if (options.contains("do_privat_mode")) {
				flags = flags.intValue() | 0x4000;
			}
			if (options.contains("white_appicon")) {
				flags = flags.intValue() | 0x8000;
			}
			if (options.contains("compat_hideicon")) {
				flags = flags.intValue() | 0x10000;
			}
			if (options.contains("compat_hidenote")) {
				flags = flags.intValue() | 0x20000;
			}
			if (options.contains("compat_expanded")) {
				flags = flags.intValue() | 0x40000;
			}
			if (options.contains("htiny_appicon")) {
				flags = flags.intValue() | 0x100000;
			}
			if (options.contains("disable_headsup")) {
				flags = flags.intValue() | 0x400000;
			}
			if (options.contains("disable_ongoing")) {
				flags = flags.intValue() | 0x200000;
			}
			if (options.contains("custom_circle")) {
				flags = flags.intValue() | 0x800000;
			}
			if (options.contains("not_lockscreen")) {
				flags = flags.intValue() | 0x1000000;
			}
			if (options.contains("randomized_ids")) {
				flags = flags.intValue() | 0x2000000;
			}
			if (options.contains("remove_actions")) {
				flags = flags.intValue() | 0x4000000;
			}
			if (options.contains("remove_summary")) {
				flags = flags.intValue() | 0x8000000;
			}
			if (options.contains("force_headsup")) {
				flags = flags.intValue() | 0x10000000;
			}
			// Packages without any recognized option are left out, so getExtendedFlags reports 0
			// for them just as for unknown packages.
			if (flags.intValue() != 0) {
				flagsByPackage.put(packageName, flags);
			}
		}
		extendedFlags = flagsByPackage;
	}

	/**
	 * The three lines are written as TEXT, HEAD, PACK because loadRecorded treats a PACK line as
	 * the end of a record. checkError also flushes the unbuffered-on-demand writer. A null writer
	 * throws inside the try, so the method returns false.
	 */
	private boolean writeRecord(String packageName, String title, String text) {
		boolean written = false;
		synchronized (recordLock) {
			try {
				recordWriter.println("TEXT:" + text);
				recordWriter.println("HEAD:" + title);
				recordWriter.println("PACK:" + packageName);
				if (!recordWriter.checkError()) {
					written = true;
				}
			} catch (Exception e) {
			}
			return written;
		}
	}

	private void loadPriorityScores(FileStore store) {
		InputStream stream = null;
		try {
			stream = store.openInput(HookBootstrap.filesLogPrefix + "prioscor");
			ObjectInputStream objectStream = new ObjectInputStream(stream);
			priorityScores = (HashMap) objectStream.readObject();
			objectStream.close();
		} catch (Exception e) {
			priorityScores = null;
		}
		try {
			stream.close();
		} catch (Exception e) {
		}
		if (priorityScores == null) {
			priorityScores = new HashMap<>();
		}
	}

	/**
	 * On a failed write the writer is reopened in append mode and the record is written once more;
	 * a second failure is not reported.
	 */
	private void appendRecord(String packageName, String title, String text) {
		if (!writeRecord(packageName, title, text)) {
			reopenRecordWriter();
			writeRecord(packageName, title, text);
		}
	}

	// ring buffer of the most recent notifications
	// (a TimedEntry holds package, title and text in its title, text and tag)
	private void addToCollector(String packageName, String title, String text) {
		// The index is pre-incremented and wraps to 0, so it always points at the newest entry.
		// With three slots the writes go to 0, 1, 2, 0, and so on.
		TimedEntry entry = new TimedEntry(packageName, title, text);
		synchronized (collectorLock) {
			if (++collectorIndex >= collector.length) {
				collectorIndex = 0;
			}
			collector[collectorIndex] = entry;
		}
	}

	/**
	 * Returns false when the shared writer is null or println throws, which lets log decide to
	 * reopen the file.
	 */
	private boolean writeLog(String line) {
		synchronized (HookBootstrap.lock) {
			try {
				HookBootstrap.logWriter.println(line);
				return true;
			} catch (Throwable e) {
				return false;
			}
		}
	}

	/**
	 * If writing fails, the log file is reopened without recreating it and the line is written
	 * once more; if reopening fails, the line is dropped.
	 */
	private void log(String line) {
		if (!writeLog(line) && openLogFile(HookBootstrap.logFilePath, Boolean.valueOf(false))) {
			writeLog(line);
		}
	}

	/**
	 * Cuts a process name at its first colon, so "pkg.name:service" becomes "pkg.name". A null
	 * name stays null.
	 */
	private String stripProcessSuffix(String name) {
		if (name == null) {
			name = null;
		} else {
			int index = name.indexOf(":");
			if (index >= 0) {
				name = name.substring(0, index);
			}
		}
		return name;
	}

	/**
	 * Sliding window per package, with stamps kept in arrival order. Until the list holds
	 * limitCount stamps, each call just appends one. After that, the leading stamps at or before
	 * now minus limitSeconds are removed. The call is admitted and stamped only if that frees
	 * room, so a refused call is not stamped. Example with 5 and 9: stamps at 0, 1, 2, 3 and 4 s;
	 * a call at 10 s drops the first two and passes, while a call at 5 s drops none and is
	 * limited.
	 */
	private boolean isRateLimited(String packageName) {
		boolean limited = false;
		if (limitEnabled) {
			ArrayList times = (ArrayList) limitTimes.get(packageName);
			if (times == null) {
				ArrayList newTimes = new ArrayList<>(1);
				newTimes.add(Long.valueOf(now()));
				synchronized (limitLock) {
					limitTimes.put(packageName, newTimes);
				}
			} else {
				if (times.size() >= limitCount) {
					long threshold = now() - limitSeconds * 1000;
					Iterator iterator = times.iterator();
					int expired = 0;
					while (iterator.hasNext() && (Long) iterator.next() <= threshold) {
						expired++;
					}
					// Expired stamps form a prefix, so removing indexes expired-1 down to 0
					// deletes exactly that prefix.
					while (expired > 0) {
						expired--;
						times.remove(expired);
					}
					if (times.size() < limitCount) {
						times.add(Long.valueOf(now()));
						return limited;
					}
					return true;
				}
				times.add(Long.valueOf(now()));
			}
		}
		return limited;
	}

	// falls back to view ids stored in files when the system lookup fails
	private void loadViewIds() {
		try {
			Resources system = Resources.getSystem();
			headViewId = system.getIdentifier(HookBootstrap.libPath, HookBootstrap.readWriteMode, HookBootstrap.dataSubdir);
			bodyViewId = system.getIdentifier(HookBootstrap.lockName, HookBootstrap.readWriteMode, HookBootstrap.dataSubdir);
			expandedViewId = system.getIdentifier(HookBootstrap.statePrefix, HookBootstrap.readWriteMode, HookBootstrap.dataSubdir);
			lineViewId = system.getIdentifier(HookBootstrap.stateName + 0, HookBootstrap.readWriteMode, HookBootstrap.dataSubdir);
		} catch (Throwable e) {
			FileStore store = new FileStore(HookBootstrap.hookClassLoader);
			try {
				String path = HookBootstrap.externalLogPrefix + "id-head";
				if (store.fileSize(path) > 0L) {
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = null;
					try {
						reader = store.openReader(path);
						String line;
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						headViewId = Integer.parseInt(builder.toString());
					} catch (Throwable e2) {
					}
					try {
						reader.close();
					} catch (Throwable e2) {
					}
				}
			} catch (Throwable e2) {
			}
			try {
				String path = HookBootstrap.externalLogPrefix + "id-body";
				if (store.fileSize(path) > 0L) {
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = null;
					try {
						reader = store.openReader(path);
						String line;
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						bodyViewId = Integer.parseInt(builder.toString());
					} catch (Throwable e2) {
					}
					try {
						reader.close();
					} catch (Throwable e2) {
					}
				}
			} catch (Throwable e2) {
			}
			try {
				String path = HookBootstrap.externalLogPrefix + "id-expa";
				if (store.fileSize(path) > 0L) {
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = null;
					try {
						reader = store.openReader(path);
						String line;
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						expandedViewId = Integer.parseInt(builder.toString());
					} catch (Throwable e2) {
					}
					try {
						reader.close();
					} catch (Throwable e2) {
					}
				}
			} catch (Throwable e2) {
			}
			try {
				String path = HookBootstrap.externalLogPrefix + "id-line";
				if (store.fileSize(path) > 0L) {
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = null;
					try {
						reader = store.openReader(path);
						String line;
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						lineViewId = Integer.parseInt(builder.toString());
					} catch (Throwable e2) {
					}
					try {
						reader.close();
					} catch (Throwable e2) {
					}
				}
			} catch (Throwable e2) {
			}
		}
	}

	/**
	 * Rebuilds the recorded map from the record file and is called from reload under recordLock.
	 * HEAD and TEXT lines with a non-empty payload set the pending title and text. A PACK line
	 * commits the pair to that package's list unless an equal pair is already there, then clears
	 * both. Read errors keep whatever was parsed so far.
	 */
	private void loadRecorded() {
		BufferedReader reader = null;
		recordCount = 0;
		recorded = new HashMap<>();
		InputStream stream = null;
		try {
			stream = new FileInputStream(HookBootstrap.externalLogPrefix + "recorded");
			reader = new BufferedReader(new InputStreamReader(stream));
			String line = reader.readLine();
			String text = "";
			String title = "";
			for (; line != null; line = reader.readLine()) {
				if (line.length() > 5 && line.startsWith("HEAD:")) {
					title = line.substring(5);
				}
				if (line.length() > 5 && line.startsWith("TEXT:")) {
					text = line.substring(5);
				}
				if (line.length() > 5 && line.startsWith("PACK:")) {
					String packageName = line.substring(5);
					ArrayList list = (ArrayList) recorded.get(packageName);
					if (list == null) {
						list = new ArrayList<>();
					}
					Iterator iterator = list.iterator();
					boolean isNew = true;
					while (iterator.hasNext()) {
						NotifyItem item = (NotifyItem) iterator.next();
						if (item.key.equals(title) && item.label.equals(text)) {
							isNew = false;
						}
					}
					if (isNew) {
						list.add(new NotifyItem(title, text));
						recordCount++;
					}
					recorded.put(packageName, list);
					title = "";
					text = "";
				}
			}
		} catch (Exception e) {
		}
		try {
			stream.close();
		} catch (Exception e) {
		}
		try {
			reader.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Closes any old writer and opens the record file in append mode without auto-flush. On
	 * failure the writer is null, which writeRecord reports as a failed write.
	 */
	private void reopenRecordWriter() {
		try {
			recordWriter.close();
		} catch (Throwable e) {
		}
		try {
			File file = new File(HookBootstrap.externalLogPrefix + "recorded");
			file.createNewFile();
			recordWriter = new PrintWriter(new BufferedWriter(new FileWriter(file, true)), false);
		} catch (Exception e) {
			recordWriter = null;
		}
	}

	private long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Accepts a name only if its canonical path stays inside the canonical directory that
	 * externalLogPrefix points into; otherwise it returns null. For example, a name with "../"
	 * that leaves that directory is refused. The trailing separator stops a sibling directory
	 * sharing the prefix from matching. The accepted path is returned in its non-canonical form.
	 */
	private String dataFilePath(String name) {
		String path = HookBootstrap.externalLogPrefix + name;
		try {
			File base = new File(HookBootstrap.externalLogPrefix + "x").getCanonicalFile().getParentFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(basePath) ? path : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * When no context is cached, it invokes a static no-argument method of the configured bridge
	 * class by reflection and reads the context field from the returned object. The result is
	 * cached in HookBootstrap.appContext, and on failure the context stays null.
	 */
	private Context appContext() {
		Context context;
		if (HookBootstrap.appContext != null) {
			context = HookBootstrap.appContext;
		} else {
			try {
				Class<?> bridgeClass = Class.forName(HookBootstrap.bridgeClassName);
				Method method = bridgeClass.getMethod(HookBootstrap.dataFileName);
				method.setAccessible(true);
				Object instance = method.invoke(null);
				Field field = bridgeClass.getDeclaredField(HookBootstrap.contextFieldName);
				field.setAccessible(true);
				HookBootstrap.appContext = (Context) field.get(instance);
			} catch (Throwable e) {
			}
			context = HookBootstrap.appContext;
		}
		return context;
	}

	@Override
	public boolean isVnsLogging() {
		return vnsLogging;
	}

	@Override
	public boolean isLogBlacklist() {
		return logBlacklist;
	}

	@Override
	public boolean isContextMenu() {
		return contextMenu;
	}

	@Override
	public String getNotificationColor() {
		return notificationColor;
	}

	@Override
	public int getTickerMode() {
		return tickerMode;
	}

	@Override
	public int getNotificationPixels() {
		return notificationPixels;
	}

	@Override
	public boolean isMarking() {
		return marking;
	}

	@Override
	public String getStatusBarIconColor() {
		return statusBarIconColor;
	}

	@Override
	public String[] getPackageList() {
		synchronized (packageListLock) {
			return packageList;
		}
	}

	@Override
	public int getNumbersMode() {
		return numbersMode;
	}

	@Override
	public boolean isTickers() {
		return tickers;
	}

	@Override
	public String getPrivateText() {
		return privateText;
	}

	@Override
	public int getTickerIconPixels() {
		return tickerIconPixels;
	}

	@Override
	public boolean isColorLollipop() {
		return colorLollipop;
	}

	@Override
	public String getCustomTemplate() {
		// The template is only exposed while a dark background is configured; otherwise it reads
		// as empty.
		return getDarkBackground().length() > 0 ? customTemplate : "";
	}

	@Override
	public boolean isLimitLogging() {
		return limitLogging;
	}

	@Override
	public boolean isPkeysStb() {
		return pkeysStb;
	}

	@Override
	public String getDarkLollipop() {
		return darkLollipop;
	}

	@Override
	public boolean isHideDivider() {
		return hideDivider;
	}

	/**
	 * Every call feeds the ring buffer when it is enabled, whether or not the package is tracked.
	 * For tracked packages, a (title, text) pair not seen before is added in memory and appended
	 * to the record file. Once limiting is on and a package holds 35 pairs, new pairs are refused
	 * with a RECLIMIT message. A known pair returns an empty string.
	 */
	@Override
	public String recordNotification(String packageName, String title, String text) {
		if (collectorSize != 0) {
			addToCollector(packageName, title, text);
		}
		boolean notTracked = dontTrack.contains(packageName);
		String result;
		if (!recorderDisabled && !notTracked) {
			ArrayList list = (ArrayList) recorded.get(packageName);
			if (list == null) {
				list = new ArrayList<>();
			}
			boolean known = false;
			for (NotifyItem item : (ArrayList<NotifyItem>) list) {
				if (item.key.equals(title) && item.label.equals(text)) {
					known = true;
				}
			}
			if (!known && recordLimit && list.size() >= 35) {
				result = "RECLIMIT for package " + packageName;
				known = true;
			} else {
				result = "";
			}
			if (!known) {
				list.add(new NotifyItem(title, text));
				recorded.put(packageName, list);
				appendRecord(packageName, title, text);
				String padded;
				// Pads "package: " with spaces to 50 characters so titles line up in the log;
				// longer names are left as they are.
				for (padded = packageName + ": "; padded.length() < 50; padded = padded + " ") {
				}
				result = "recorded " + padded + title + (!title.equals(Constants.selfNotificationKey) ? " -/- " + text : "");
				recordCount++;
			}
		} else {
			// NOTRACK takes precedence when the package is also excluded while the recorder is
			// disabled.
			result = notTracked ? "NOTRACK: for package " + packageName
					: recorderDisabled ? "RECORDER disabled (" + packageName + ")" : "";
		}
		// Fires at most once, on a call for a package other than the app itself while recordCount
		// is above 999 and a multiple of 5, for example 1000 or 1005.
		if (!packageName.equals(HookBootstrap.packageName) && !recordWarningSent && recordCount > 999 && recordCount % 5 == 0) {
			recordWarningSent = true;
			sendRecordWarning(recordCount);
		}
		return result;
	}

	/**
	 * Mode 0 loads everything; 1 loads preferences; 2 loads all file-based data; 3 loads
	 * dont-track; 4 loads restrictions and patterns; 5 loads records; 6 loads priority scores and
	 * extended flags; 7 loads view ids. The first call also initializes Logger2 and logs
	 * "Initialized". Verbose progress lines are written when mode 0 runs with the
	 * blacklist-logging setting on, or when Constants.verboseLogging is set.
	 */
	@Override
	public void reload(int mode) {
		int eventCount = 0;
		if (!initialized) {
			Logger2.init("NotifyClean");
			log(AndroidUtils.timestamp() + "  " + "Initialized");
			initialized = true;
		}
		FileStore store = new FileStore(HookBootstrap.hookClassLoader);
		XSharedPreferences preferences = new XSharedPreferences(Constants.PACKAGE_PREFIX, Constants.PREFERENCES_NAME);
		boolean verbose = mode == 0 && preferences.getBoolean("settings__logBL", false) || Constants.verboseLogging;
		if (mode == 0 || mode == 7) {
			loadViewIds();
			if (verbose) {
				logLine(AndroidUtils.timestamp(), "Loaded viewid defs");
			}
		}
		if (mode == 0) {
			loadLayoutPreferences(preferences);
			if (verbose) {
				logLine(AndroidUtils.timestamp(), "Loaded prefirences");
			}
		}
		if (mode == 0 || mode == 1) {
			loadPreferences(preferences);
			if (verbose) {
				logLine(AndroidUtils.timestamp(), "Loaded preferences");
			}
		}
		if (mode == 0 || mode == 2 || mode == 6) {
			loadPriorityScores(store);
			if (verbose) {
				logLine(AndroidUtils.timestamp(), "Loaded priority scores: " + priorityScores.size());
			}
			loadExtended(store);
			if (verbose) {
				logLine(AndroidUtils.timestamp(), "Loaded additional settings: " + extendedFlags.size());
			}
		}
		if (mode == 0 || mode == 2 || mode == 3) {
			loadDontTrack(store);
			if (verbose) {
				logLine(AndroidUtils.timestamp(), "Loaded dont-track packages: " + dontTrack.size());
			}
		}
		if (mode == 0 || mode == 2 || mode == 4) {
			loadRestricted(store);
			if (verbose) {
				logLine(AndroidUtils.timestamp(), "Loaded restricted packages: " + restricted.size());
			}
			loadPatterns(store);
			if (verbose) {
				int patternCount = 0;
				for (ArrayList list : (Collection<ArrayList>) patterns.values()) {
					if (list != null) {
						patternCount = list.size() + patternCount;
					}
				}
				logLine(AndroidUtils.timestamp(), "Loaded configured patterns: " + patternCount);
			}
		}
		if (mode == 0 || mode == 2 || mode == 5) {
			// Holding recordLock keeps writeRecord from running while the map and counter are
			// rebuilt.
			synchronized (recordLock) {
				loadRecorded();
			}
			if (verbose) {
				logLine(AndroidUtils.timestamp(), "Loaded loquacious packages: " + recorded.size());
				for (ArrayList list : (Collection<ArrayList>) recorded.values()) {
					if (list != null) {
						eventCount += list.size();
					}
				}
				logLine(AndroidUtils.timestamp(), "Loaded notification events: " + eventCount);
			}
		}
		// The writer is reopened after any record reload, and also whenever it is missing or has
		// hit an error, so every reload mode can repair it.
		if (mode == 0 || mode == 2 || mode == 5 || recordWriter == null || recordWriter.checkError()) {
			reopenRecordWriter();
		}
	}

	@Override
	public void notifyPackage(long token, String packageName) {
		if (isOwnToken(token)) {
			// Sent only to the app's own package, with the affected package name as an extra.
			contextSend(new Intent().setPackage(HookBootstrap.packageName).setAction(Constants.ACTION_NOTIFY).putExtra("pkg", packageName));
		}
	}

	@Override
	public void sendTaskerEvent(long token, String name, String head, String body, boolean mode) {
		if (isOwnToken(token)) {
			contextSend(new Intent().setPackage(HookBootstrap.packageName).setAction(Constants.ACTION_TASKER).putExtra("name", name)
					.putExtra("head", head).putExtra("body", body).putExtra("mode", mode));
		}
	}

	@Override
	public void logMessage(String message) {
		logLine(AndroidUtils.timestamp(), message);
	}

	/**
	 * Null data or a name rejected by dataFilePath writes nothing.
	 */
	@Override
	public void writeDataFile(String name, byte[] data) {
		String path = dataFilePath(name);
		if (data != null && path != null) {
			// Writes to a .tmp file and, once it is fully written, renames it over the target. Any
			// leftover .tmp is deleted first.
			String tmpPath = path + ".tmp";
			new File(tmpPath).delete();
			OutputStream stream = null;
			try {
				stream = new FileStore(HookBootstrap.hookClassLoader).openOutput(tmpPath);
				stream.write(data);
				stream.close();
				new File(tmpPath).renameTo(new File(path));
			} catch (Throwable e) {
			}
			try {
				// This close covers a failure during write; after a successful write the stream is
				// already closed and the repeat close is ignored.
				stream.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void setPackageList(String[] packageList) {
		synchronized (packageListLock) {
			this.packageList = packageList;
		}
	}

	@Override
	public boolean isDisabled() {
		return disabled;
	}

	@Override
	public int getHeadViewId() {
		return headViewId;
	}

	/**
	 * A package without a stored score gets 65000. A stored score below 10 is raised to 10 when
	 * bit 0x10000000 (force_headsup) is set; for example 3 becomes 10 with the bit and stays 3
	 * without it. The flag lookup happens only for scores below 10, so only those calls consume a
	 * cancel-burst count.
	 */
	@Override
	public int getPriorityScore(String packageName) {
		Integer score = (Integer) priorityScores.get(packageName);
		return score == null ? 65000
				: score.intValue() < 10 && AndroidUtils.hasFlag(getExtendedFlags(packageName), 268435456) ? 10 : score.intValue();
	}

	/**
	 * Rules are checked in list order and the first hit wins: a rule keyed by everyNotificationKey
	 * returns 1, and an exact title and text match returns 2. The rate limiter is consulted only
	 * when no rule matches, returning 3 when limited and 0 otherwise, so blocked notifications do
	 * not fill the window.
	 */
	@Override
	public int checkRestriction(String packageName, String title, String text) {
		ArrayList list = (ArrayList) restricted.get(packageName);
		if (list != null) {
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				NotifyItem item = (NotifyItem) iterator.next();
				if (item.key.equals(Constants.everyNotificationKey)) {
					return 1;
				}
				if (item.key.equals(title) && item.label.equals(text)) {
					return 2;
				}
			}
			return isRateLimited(packageName) ? 3 : 0;
		}
		return isRateLimited(packageName) ? 3 : 0;
	}

	/**
	 * Resolves through the PackageManager once per uid and strips any process suffix. The result,
	 * or "" on failure, is cached in uidNames.
	 */
	@Override
	public String getPackageForUid(int uid) {
		String name = (String) uidNames.get(uid);
		if (name == null) {
			try {
				name = stripProcessSuffix(getPackageManager().getNameForUid(uid));
			} catch (Throwable e) {
			}
			if (name == null) {
				name = "";
			}
			uidNames.put(uid, name);
		}
		return name;
	}

	/**
	 * Overwrites the whole file in place, without the temporary-file step that writeDataFile uses.
	 */
	@Override
	public void writeTextFile(String name, String content) {
		String path = dataFilePath(name);
		if (content != null && path != null) {
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(path));
				writer.write(content);
			} catch (Throwable e) {
			}
			try {
				writer.close();
			} catch (Throwable e) {
			}
		}
	}

	@Override
	public int getBodyViewId() {
		return bodyViewId;
	}

	/**
	 * Scans the running processes on every call; when several share the pid the last one wins, and
	 * no match gives "".
	 */
	@Override
	public String getPackageForPid(int pid) {
		String name = null;
		for (ActivityManager.RunningAppProcessInfo info : getActivityManager().getRunningAppProcesses()) {
			if (info != null) {
				try {
					if (info.pid == pid) {
						name = stripProcessSuffix(info.processName);
					}
				} catch (Throwable e) {
				}
			}
		}
		return name == null ? "" : name;
	}

	/**
	 * XOR lets the global all-icons switch invert the per-package bit 0x10000 (compat_hideicon):
	 * with the switch off the bit hides the icon, and with it on the bit exempts the package.
	 */
	@Override
	public boolean shouldHideIcon(String packageName) {
		return allIcons ^ AndroidUtils.hasFlag(getExtendedFlags(packageName), 65536);
	}

	/**
	 * Both regexes are compiled on every call with flag 32 (Pattern.DOTALL), so "." also spans
	 * newlines. matches() requires the title and the text to match completely, and the first pair
	 * that does returns true.
	 */
	@Override
	public boolean matchesPattern(String packageName, String title, String text) {
		ArrayList list = (ArrayList) patterns.get(packageName);
		if (list != null) {
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				NotifyItem item = (NotifyItem) iterator.next();
				if (Pattern.compile(item.key, 32).matcher(title).matches()
						&& Pattern.compile(item.label, 32).matcher(text).matches()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public int getExpandedViewId() {
		return expandedViewId;
	}

	/**
	 * True when checkProductSignature passes or the package has bit 0x20000 (compat_hidenote).
	 */
	@Override
	public boolean shouldHideNote(String packageName) {
		return checkProductSignature() || AndroidUtils.hasFlag(getExtendedFlags(packageName), 131072);
	}

	@Override
	public int getLineViewId() {
		return lineViewId;
	}

	/**
	 * Returns the whole file, or only its last 987654321 bytes when it is larger. A name rejected
	 * by dataFilePath returns null.
	 */
	@Override
	public byte[] readDataFile(String name) {
		byte[] data = null;
		int length = 987654321;
		String path = dataFilePath(name);
		if (path == null) {
			return null;
		}
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, "r");
			int fileLength = (int) file.length();
			if (fileLength > 987654321) {
				file.skipBytes(fileLength - 987654321);
			} else {
				length = fileLength;
			}
			data = new byte[length];
			file.readFully(data, 0, length);
		} catch (Exception e) {
		}
		try {
			file.close();
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * Unknown packages yield 0 before any burst bit is added.
	 */
	@Override
	public int getExtendedFlags(String packageName) {
		Integer flags = (Integer) extendedFlags.get(packageName);
		if (flags == null) {
			flags = 0;
		}
		// a pending cancel burst adds the cancel flag for the next few lookups
		if (cancelBurst) {
			// The count is tested before it is incremented, so a burst adds 0x200 to 11 lookups:
			// those with counts 0 through 10, the last of which also ends it. Lookups for any
			// package, including those made inside isGrouped or shouldHideIcon, use up the burst.
			if (cancelBurstCount++ > 9) {
				cancelBurst = false;
			}
			flags = flags.intValue() | 0x200;
		}
		return flags;
	}

	@Override
	public boolean isNewActions() {
		return newActions;
	}

	/**
	 * Returns 0 when the package's resources cannot be loaded, the same value getIdentifier gives
	 * for an unknown name.
	 */
	@Override
	public int getAppIdentifier(String name, String type, String packageName) {
		int id = 0;
		try {
			id = getPackageManager().getResourcesForApplication(packageName).getIdentifier(name, type, packageName);
		} catch (Throwable e) {
		}
		return id;
	}

	/**
	 * The cache is keyed by the name as passed, while the lookup uses the name without its process
	 * suffix. Failures are cached as "", and a null name returns "" without caching.
	 */
	@Override
	public String getAppLabel(String packageName) {
		String label;
		if (packageName == null) {
			label = "";
		} else {
			label = (String) appLabels.get(packageName);
			if (label == null) {
				PackageManager manager = getPackageManager();
				try {
					label = manager.getApplicationLabel(manager.getApplicationInfo(stripProcessSuffix(packageName), 0)).toString().trim();
				} catch (Throwable e) {
				}
				if (label == null) {
					label = "";
				}
				appLabels.put(packageName, label);
			}
		}
		return label;
	}

	@Override
	public boolean isLogging() {
		return logging;
	}

	@Override
	public boolean isAlternate() {
		return alternate;
	}

	@Override
	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public List getCollectedEntries() {
		return buildCollectedEntries();
	}

	/**
	 * Mode 1 groups every package; mode 2 groups all except those with bit 0x1000 (g_everybut);
	 * mode 3 groups only those with bit 0x2000 (g_nonexcpt). Any other mode, including the default
	 * 4, groups none.
	 */
	@Override
	public boolean isGrouped(String packageName) {
		boolean grouped = false;
		switch (groupMode) {
			case 1:
				grouped = true;
				break;
			case 2:
				if (!AndroidUtils.hasFlag(getExtendedFlags(packageName), 4096)) {
					grouped = true;
				}
				break;
			case 3:
				grouped = AndroidUtils.hasFlag(getExtendedFlags(packageName), 8192);
				break;
			default:
				break;
		}
		return grouped;
	}

	/**
	 * Allows at most one call per interval, and only allowed calls move the window. With 2000 ms:
	 * a call at 0 passes, one at 1500 is refused, one at 2000 passes.
	 */
	@Override
	public boolean checkThrottleV() {
		boolean allowed = true;
		if (throttleVEnabled) {
			long time = now();
			synchronized (throttleVLock) {
				if (throttleVLast + throttleVMillis <= time) {
					throttleVLast = time;
				} else {
					allowed = false;
				}
			}
		}
		return allowed;
	}

	/**
	 * Same hex encoding as signatureHash, but not reversed. Any failure, including a package
	 * without a signature array, gives an empty string.
	 */
	@Override
	public String getSignatureHash(String packageName) {
		StringBuilder builder = new StringBuilder();
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 64);
			if (packageInfo.signatures.length > 0) {
				byte[] digest = MessageDigest.getInstance("SHA1").digest(packageInfo.signatures[0].toByteArray());
				for (int i = 0; i < digest.length; i++) {
					builder.append(Integer.toHexString(digest[i] & 0xff | 0x100).substring(1, 3).toLowerCase());
				}
			}
		} catch (Throwable e) {
		}
		return builder.toString();
	}

	/**
	 * Same scheme as checkThrottleV, with its own lock, interval and last stamp.
	 */
	@Override
	public boolean checkThrottleS() {
		boolean allowed = true;
		if (throttleSEnabled) {
			long time = now();
			synchronized (throttleSLock) {
				if (throttleSLast + throttleSMillis <= time) {
					throttleSLast = time;
				} else {
					allowed = false;
				}
			}
		}
		return allowed;
	}

	/**
	 * Returns the last 72000 bytes of the log; for example a 100000-byte log skips 28000 bytes. A
	 * missing file gives null.
	 */
	@Override
	public byte[] readLogTail() {
		byte[] data = null;
		int length = 72000;
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(HookBootstrap.logFilePath, "r");
			int fileLength = (int) file.length();
			if (fileLength > 72000) {
				file.skipBytes(fileLength - 72000);
			} else {
				length = fileLength;
			}
			data = new byte[length];
			file.readFully(data, 0, length);
		} catch (Exception e) {
		}
		try {
			file.close();
		} catch (Exception e) {
		}
		return data;
	}

	@Override
	public long getLogSize() {
		long size = -2L;
		try {
			File file = new File(HookBootstrap.logFilePath);
			// A missing file gives -1 and an exception gives -2; otherwise the length passes
			// through an int cast before widening back to long.
			size = !file.exists() ? -1L : (int) file.length();
		} catch (Exception e) {
		}
		return size;
	}

	/**
	 * Opening the log without append mode truncates it to zero length.
	 */
	@Override
	public void clearLog() {
		OutputStreamWriter writer = null;
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(HookBootstrap.logFilePath);
			writer = new OutputStreamWriter(stream);
			writer.write("");
		} catch (Throwable e) {
		}
		try {
			writer.close();
		} catch (Throwable e) {
		}
		try {
			stream.close();
		} catch (Throwable e) {
		}
	}

	/**
	 * Walks the ring from the slot after collectorIndex, the oldest, around to the newest. Empty
	 * slots of a buffer that is not yet full are skipped. With three slots and index 0 the visit
	 * order is 1, 2, 0.
	 */
	public ArrayList buildCollectedEntries() {
		int number = 0;
		ArrayList list = new ArrayList<>();
		synchronized (collectorLock) {
			for (int offset = 0; offset < collector.length; offset++) {
				int index = collectorIndex + offset + 1;
				if (index >= collector.length) {
					index -= collector.length;
				}
				TimedEntry entry = collector[index];
				if (entry != null) {
					String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entry.created) + "  [";
					// Numbers count only the entries actually listed and are zero-padded below 10,
					// giving "[01]" up to "[09]" and then "[10]".
					if (++number < 10) {
						line = line + "0";
					}
					line = line + number + "]  ";
					// entry.title holds the package, so its app label is shown when one resolves,
					// and the package name otherwise.
					String label = getAppLabel(entry.title);
					line = label.length() > 0 ? line + label : line + entry.title;
					list.add(line + ": " + entry.text + " -/- " + entry.tag);
				}
			}
			return list;
		}
	}

	@Override
	public int getCircleColor() {
		return circleColor;
	}

	/**
	 * Restarts the burst from a zero count, even if one is already running.
	 */
	@Override
	public void forceCancelNext() {
		cancelBurst = true;
		cancelBurstCount = 0;
	}

	@Override
	public boolean isColorStatusIcons() {
		return colorStatusIcons;
	}

	@Override
	public boolean isGuardStatusbar() {
		return guardStatusbar;
	}
}
