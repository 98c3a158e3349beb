/*
 * Replays the module's start under Robolectric and prints what happens, without asserting
 * anything. Entry class names are read from src/main/assets/xposed_init; each class is created and
 * given initZygote. Then, for "android", "com.android.systemui" and this app, each entry gets its
 * resource and load handlers. The members hooked during the "android" load are then fired in
 * order, systemMain first and then the ActivityManagerService$Lifecycle constructor, because
 * firing systemMain is what puts the hook on that constructor. Everything is read from
 * XposedBridge.hookedMethods, a static map that keeps growing across these steps, so the order of
 * the calls matters.
 */
package de.peldevel.apk.notifyclean;

import android.content.Context;
import android.content.res.XResources;
import android.os.Environment;

import de.peldevel.apk.notifyclean.config.AlphabetLetters;
import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The module's start, as the Xposed framework (its stand-in in stubs/) runs it: the entry classes
 * of assets/xposed_init are created and get initZygote, then each package's load; when
 * system_server calls the hooked systemMain, and then the constructor that this hook installed,
 * their callbacks run. It prints each hook installed and what each hidden-name lookup did.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleStart {

	@Test
	public void start() throws Throwable {
		Context app = RuntimeEnvironment.getApplication();
		ClassLoader loader = getClass().getClassLoader();
		List<Object> entries = new ArrayList<>();
		for (String name : Files.readAllLines(Paths.get("src/main/assets/xposed_init"))) {
			// Blank lines in xposed_init are skipped rather than passed to Class.forName.
			if (name.trim().isEmpty()) continue;
			// Loads with initialisation through the test's class loader and calls the no-argument
			// constructor; a missing class or constructor fails the test.
			Object entry = Class.forName(name.trim(), true, loader).getDeclaredConstructor().newInstance();
			entries.add(entry);
			if (entry instanceof IXposedHookZygoteInit) {
				IXposedHookZygoteInit.StartupParam startup = new IXposedHookZygoteInit.StartupParam();
				// The module path is the app's own sourceDir.
				startup.modulePath = app.getApplicationInfo().sourceDir;
				((IXposedHookZygoteInit) entry).initZygote(startup);
			}
		}
		for (String pkg : new String[] { "android", "com.android.systemui", app.getPackageName() }) {
			for (Object entry : entries) {
				if (entry instanceof IXposedHookInitPackageResources) {
					XC_InitPackageResources.InitPackageResourcesParam res = new XC_InitPackageResources.InitPackageResourcesParam();
					res.packageName = pkg;
					// Each resource call gets a fresh XResources over the app's resources, so the
					// printed count of replacements belongs to that package alone.
					res.res = new XResources(app.getResources());
					((IXposedHookInitPackageResources) entry).handleInitPackageResources(res);
					// The cast assumes every resource-hook entry is an Xreszs; any other class
					// would throw ClassCastException here.
					System.out.println(entry.getClass().getSimpleName() + " resources of " + pkg + ": " + res.res.replacements.size()
							+ " replacements (it acts on the hidden package " + ((Xreszs) entry).targetPackage + " only)");
				}
				if (entry instanceof IXposedHookLoadPackage) {
					XC_LoadPackage.LoadPackageParam load = new XC_LoadPackage.LoadPackageParam();
					load.packageName = pkg;
					load.classLoader = loader;
					((IXposedHookLoadPackage) entry).handleLoadPackage(load);
					System.out.println(entry.getClass().getSimpleName() + " load of " + pkg + ": " + XposedBridge.hookedMethods.size()
							+ " hooked members so far");
				}
			}
		}
		System.out.println("system-wide replacements: " + XResources.systemWideReplacements.keySet()
				+ ", layout hooks: " + XResources.systemWideLayoutHooks.keySet());
		// system_server starts: the hooked members are the system's own, so the stand-in fires their
		// callbacks around a run that stands in for theirs.
		XposedBridge.fireWithResult(hooked("systemMain"), null, null);
		// The app context is passed as the constructor's single Context argument.
		XposedBridge.fireWithResult(hooked("ActivityManagerService$Lifecycle"), null, null, app);
		for (Map.Entry<Member, List<XC_MethodHook>> hook : XposedBridge.hookedMethods.entrySet()) {
			for (XC_MethodHook callback : hook.getValue()) {
				System.out.println("hook " + hook.getKey().getDeclaringClass().getName() + "#"
						+ (hook.getKey() instanceof Constructor ? "<init>" : hook.getKey().getName()) + " <- " + callback.getClass().getName());
			}
		}
		// Hooks that fail are logged under the "Xposed" tag; only the first line of each message
		// is printed.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Xposed")) {
			System.out.println("target not hooked: " + item.msg.split("\n")[0]);
		}
		for (String hidden : new String[] { HookBootstrap.hookClassName, HookBootstrap.bridgeClassName, HookBootstrap.receiverClassName }) {
			// found() catches every Throwable, so initialisation or linkage errors are reported as
			// "not found" too.
			System.out.println("hidden class " + hidden + ": " + (found(hidden) ? "found" : "not found"));
		}
		System.out.println("service registration (HookBootstrap.initHook, token " + HookBootstrap.startTime + "): "
				+ (found(HookBootstrap.hookClassName) ? "done" : "ends at the hidden class name, caught"));
		System.out.println("service lookup (ConfigLoader.loadConfig): " + ConfigLoader.loadConfig());
		AlphabetLetters l = new AlphabetLetters();
		// The folder name is assembled from AlphabetLetters fields under Environment's data
		// directory, just as selfCheckAnswersForMain builds it.
		File check = new File(Environment.getDataDirectory(), l.dirStart + l.dirRepeat + l.dirRepeat);
		System.out.println("Xcheck's hidden folder " + check + ": " + (check.isDirectory() ? "present" : "missing, nothing deleted"));
	}

	private static Member hooked(String name) {
		for (Member member : XposedBridge.hookedMethods.keySet()) {
			// Matching by suffix works for constructors as well, since Constructor.getName()
			// returns the full class name, which ends in "ActivityManagerService$Lifecycle". The
			// first match in map order wins.
			if (member.getName().endsWith(name)) return member;
		}
		throw new AssertionError("not hooked: " + name);
	}

	private static boolean found(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
