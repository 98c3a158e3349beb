/*
 * Static helpers shared by the app screens and the hook, grouped into files and preferences, app
 * and device facts, messages, screen control and flag bits. The file helpers work as a set:
 * getPreferences opens a preference file with the mode from getFileMode, and on API 24 and later,
 * where that mode is private, syncPreferences and initApp set the read and traverse bits
 * afterwards. Without those bits the hook could not read the files. Lookups that can fail, such as
 * package info, system properties and posting a notification, catch every Throwable and fall back
 * to 0, empty text, false or doing nothing. The screen helpers act only when the context is an
 * Activity, except restartApp, which starts a new task from any context.
 */
package de.peldevel.apk.common.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import de.peldevel.apk.notifyclean.Main;
import de.peldevel.apk.notifyclean.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the app and the hook.
 */
public class AndroidUtils {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	// ---------------------
	// files and preferences
	// ---------------------

	/** World-readable files for the hook; MODE_WORLD_READABLE throws from API 24. */
	public static int getFileMode(Context context) {
		// Example: on API 23 this gives MODE_WORLD_READABLE, and on API 24 it gives MODE_PRIVATE,
		// which leaves the read bits to syncPreferences.
		return getSdkVersion() < 24 ? Context.MODE_WORLD_READABLE : Context.MODE_PRIVATE;
	}

	public static SharedPreferences getPreferences(String name, Context context) {
		// On API 24 and later the file is created private, so after each commit the caller must
		// run syncPreferences to open it to the hook again.
		return context.getSharedPreferences(name, getFileMode(context));
	}

	/** Makes shared_prefs/<name>.xml and its folder readable for the hook's XSharedPreferences. */
	public static void syncPreferences(String name, Context context) {
		File folder = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		// The ownerOnly argument false sets the bit for everyone. The execute bit lets other users
		// pass through the folder, and the read bit lets them list it.
		folder.setExecutable(true, false);
		folder.setReadable(true, false);
		new File(folder, name + ".xml").setReadable(true, false);
	}

	/** Opens the data and files folders to the hook. */
	public static void initApp(Context context) {
		File files = context.getFilesDir();
		// The parent of the files folder is the app's data folder. It must be traversable too, or
		// no path below it, shared_prefs included, can be reached from outside.
		for (File folder : new File[] { files.getParentFile(), files }) {
			folder.setExecutable(true, false);
			folder.setReadable(true, false);
		}
	}

	/** Icon cache file; it lies in the cache folder, which a reload wipes. */
	public static String getIconPath(Context context, String packageName) {
		// Example: package com.example gives <cache folder>/com.example.png, so each package has
		// exactly one icon file.
		return context.getCacheDir().getAbsolutePath() + File.separator + packageName + ".png";
	}

	/** Copies the stream to the file; errors leave the file as far as it got. */
	public static void writeStreamToFile(InputStream in, String path, int mode) {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the stream, which ends the loop; each pass writes
				// only the n bytes actually read.
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
			} finally {
				// Both streams are closed here, so the caller's input stream is closed once this
				// method returns and must not be read again.
				out.close();
				in.close();
			}
		} catch (Throwable t) {
		}
		// The mode is applied even when the copy failed, so a partial file still becomes
		// world-readable.
		if ((mode & Context.MODE_WORLD_READABLE) != 0)
			new File(path).setReadable(true, false);
	}

	/** Deletes the stored data files. */
	public static void resetData(Context context) {
		// listFiles returns null when the folder is missing or cannot be read. Only direct
		// children are deleted, and File.delete fails on a folder that is not empty.
		File[] files = context.getFilesDir().listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
	}

	// ---------------------
	// app and device
	// ---------------------

	public static int getVersionCode(Context context) {
		try {
			// The lookup is for this app's own package. Any failure gives 0, which callers cannot
			// tell apart from a real version code of 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Throwable t) {
			return 0;
		}
	}

	public static String getBuildInfo(Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName + " (" + info.versionCode + ")";
		} catch (Throwable t) {
		}
		// The result reads "<package> <versionName> (<versionCode>), Android <release> (API
		// <sdk>), <maker> <model>". When the lookup fails, the version part is left empty.
		return context.getPackageName() + " " + version + ", Android " + Build.VERSION.RELEASE + " (API "
				+ getSdkVersion() + "), " + Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static float getDensity(Context context) {
		// Pixels per dp: a 320 dpi screen gives 2.0.
		return context.getResources().getDisplayMetrics().density;
	}

	public static boolean isCyanogenMod(Context context) {
		try {
			// SystemProperties is a hidden class, so it is reached by reflection. get returns an
			// empty string for an unset property, so only a non-empty value counts as set.
			Object version = Class.forName("android.os.SystemProperties").getMethod("get", String.class)
					.invoke(null, "ro.cm.version");
			return version != null && version.toString().length() > 0;
		} catch (Throwable t) {
			return false;
		}
	}

	/** No device is known to lack the hooked views. */
	public static boolean isSupportedDevice() {
		return true;
	}

	/** Name of the Tasker task that notification events run: the app's label. */
	public static String getTaskName(Context context) {
		return context.getString(context.getApplicationInfo().labelRes);
	}

	public static boolean hasDonatorApp(Context context) {
		// the donator packages that DonateDialog starts
		String[] packages = { "de.peldevel.apk.defimdonator", "de.peldevel.apk.defimdayonce",
				context.getPackageName() + ".donator" };
		// getPackageInfo throws when a package is not installed, so the first package found ends
		// the search with true.
		for (String packageName : packages) {
			try {
				context.getPackageManager().getPackageInfo(packageName, 0);
				return true;
			} catch (Throwable t) {
			}
		}
		return false;
	}

	/** Remembers the donation; full mode stays with the licence check. */
	public static void markDonated(Context context) {
		// commit writes synchronously, so the flag is on disk when this call returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("settings__donated", true).commit();
	}

	// ---------------------
	// messages
	// ---------------------

	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text, int duration) {
		// Toast.makeText needs a thread with a Looper, normally the main thread.
		Toast.makeText(context, text, duration).show();
	}

	public static void postNotification(Context context, String text, int id) {
		try {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting with the same id replaces the earlier notification. setAutoCancel removes it
			// when tapped, and any failure, for example a missing label resource, is swallowed.
			manager.notify(id, new NotificationCompat.Builder(context)
					.setSmallIcon(context.getApplicationInfo().icon)
					.setContentTitle(context.getString(context.getApplicationInfo().labelRes))
					.setContentText(text)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.build());
		} catch (Throwable t) {
		}
	}

	// ---------------------
	// screens
	// ---------------------

	/** Hands the changed settings to the module (task 1) and closes the screen; Main reads the stored flags when it starts again. */
	public static void applyChanges(Context context) {
		// The task is started before finish, so it runs even though the screen then closes.
		Main.startTask(1);
		if (context instanceof Activity)
			((Activity) context).finish();
	}

	/** Builds the screen again, for example with a new icon. */
	public static void refresh(Context context) {
		if (context instanceof Activity)
			((Activity) context).recreate();
	}

	/** Closes every screen of the app and starts it anew from its launch screen. */
	public static void restartApp(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null)
			intent = new Intent().setClassName(context, Constants.PACKAGE_PREFIX + ".Main");
		// NEW_TASK is required to start an activity from a non-Activity context. Together with
		// CLEAR_TASK it removes every existing screen of the task before the launch screen opens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	// ---------------------
	// hook side
	// ---------------------

	public static boolean hasFlag(int flags, int flag) {
		// True when any bit is shared: flags 0b101 with flag 0b100 gives true, and with a flag of
		// several bits a single shared bit is enough.
		return (flags & flag) != 0;
	}

	/** Toggles the flag. */
	public static int changeFlag(int flags, int flag) {
		// XOR flips only the given bits: 0b101 with 0b100 gives 0b001, and a second call gives
		// 0b101 again.
		return flags ^ flag;
	}

	public static String timestamp() {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// threads. Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
