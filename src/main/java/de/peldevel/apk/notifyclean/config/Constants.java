/*
 * Holds the names, keys and mutable static state that the app's screens and the hook share: intent
 * actions and their extra key, reserved notification keys, marker texts for finding notification
 * view ids, and the current list selection. The mutable fields are plain statics, one copy per
 * process, so whichever code writes last wins. The id getters hand out fixed start values,
 * whatever API level they are given.
 */
package de.peldevel.apk.notifyclean.config;

import java.util.HashSet;
import java.util.Set;

/**
 * Names and flags shared by the app and the hook.
 */
public class Constants {

	/**
	 * Every ACTION_ string is built from this prefix, so changing it renames all four actions at
	 * once.
	 */
	public static final String PACKAGE_PREFIX = "de.peldevel.apk.notifyclean";
	/** Name under which the hook registers its service. */
	public static final String MODULE_PREFIX = "user.notifyclean";
	/** Named preferences written by Settings and read by the hook; not the default preferences. */
	public static final String PREFERENCES_NAME = "settings";

	/** Actions of the receivers in the manifest; REFRESH is registered at run time by the hook. */
	public static final String ACTION_NOTIFY = PACKAGE_PREFIX + ".NOTIFY";
	public static final String ACTION_WARNING = PACKAGE_PREFIX + ".WARNING";
	public static final String ACTION_TASKER = PACKAGE_PREFIX + ".TASKER";
	public static final String ACTION_REFRESH = PACKAGE_PREFIX + ".REFRESH";
	/**
	 * The extra key is a short literal and, unlike the actions, carries no prefix.
	 */
	public static final String EXTRA_PACKAGE = "pkg";

	/** Keys that no real notification title has. The app and the hook read the same value. */
	public static final String everyNotificationKey = "~all~";
	public static final String clearNotificationKey = "~none~";
	public static final String selfNotificationKey = "~self~";
	public static final String EMPTY_HEAD = "~empty~";

	/** Texts of the detection notifications; the hook finds the view ids by them. */
	public static final String HEAD_MARKER = "nc-detect-head";
	public static final String BODY_MARKER = "nc-detect-body";
	public static final String EXPA_MARKER = "nc-detect-expa";
	public static final String LINE_MARKER = "nc-detect-line";
	public static final String MARKER_TEXT = "nc-themed";
	public static final String RELOAD = "reload";

	/** Packages left out of the list that ListHook reports. */
	public static final Set<String> whitelist = new HashSet<String>();

	/** Full mode; only the licence check sets it. */
	public static boolean dismissOnClick = false;

	/** The open app: index into Main.pendingList and its position in IntBuffer. */
	public static int selectedIndex = 0;
	public static int selectedPosition = 0;
	/**
	 * The open app's package; null until something sets it.
	 */
	public static String lastPackage = null;
	/** List row to highlight (the package opened from a notification), -1 for none. */
	public static int markedRow = -1;
	/**
	 * Starts null like lastPackage.
	 */
	public static String initialPackage = null;

	/** Log switches. */
	public static final boolean choiceLogging = false;
	/**
	 * All switches are final and false, so turning one on means editing the constant and
	 * rebuilding.
	 */
	public static final boolean cacheLogging = false;
	public static final boolean detailsLogging = false;
	public static final boolean patternLogging = false;
	public static final boolean debugLogging = false;
	public static final boolean extendedLogging = false;
	public static final boolean configLogging = false;
	public static final boolean verboseLogging = false;

	/**
	 * The field is public as well; the tests write it directly instead of calling this.
	 */
	public static void setDismissOnClick(boolean value) {
		dismissOnClick = value;
	}

	/** Start view ids of the notification texts, until the hook has looked them up. */
	public static int getTitleId(int api) {
		// The api argument is ignored, so every level gets the platform's title id.
		return android.R.id.title;
	}

	/**
	 * Always -1, whatever api level is passed.
	 */
	public static int getPreferenceWidgetId(int api) {
		return -1;
	}

	/**
	 * Both accessibility id getters ignore api and always return -1.
	 */
	public static int getAccessibilityIdA(int api) {
		return -1;
	}

	public static int getAccessibilityIdB(int api) {
		return -1;
	}
}
