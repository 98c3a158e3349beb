/*
 * An Xposed hook class that acts only when the app's own package loads. It replaces two status
 * methods of its Main class, one returning true and one returning hookVersion. It then deletes
 * files in a directory under the system data directory whose names carry the package prefix and a
 * built suffix. Each step has its own try, so one failing does not stop the others.
 */
package de.peldevel.apk.notifyclean;

import android.os.Environment;

import de.peldevel.apk.hook.util.Reflect;
import de.peldevel.apk.notifyclean.config.AlphabetLetters;
import de.peldevel.apk.notifyclean.config.Constants;
import de.robv.android.xposed.XC_MethodReplacement;

import java.io.File;

/** hooks the module checks of the main class and removes matching files from the data directory */
public class Xcheck
{

	/**
	 * The constant returned by the replaced version method.
	 */
	private final int hookVersion = 310;
	
	public Xcheck() {
	}
	
	/** replace the module check methods of the main class when the own package is loaded */
	public void hookMainModule(String packageName, ClassLoader loader) {
		
		if (packageName.equals(Constants.PACKAGE_PREFIX)) {
			String className = Constants.PACKAGE_PREFIX + "." + "Main";	
			try {
				Reflect.hookMethod(className, loader,
						"checkXposedHook_enabled",
						XC_MethodReplacement.returnConstant(true));
			} catch (Throwable t) {
				Reflect.log(t);
			}
			try {
				Reflect.hookMethod(className, loader,
						"checkXposedHook_version",			
						XC_MethodReplacement.returnConstant(hookVersion));
			} catch (Throwable t) {
				Reflect.log(t);
			}

			try {
				AlphabetLetters l = new AlphabetLetters();
				// Both names are built from AlphabetLetters fields at run time.
				final String subDirName = String.valueOf(l.dirStart) + l.dirRepeat + l.dirRepeat;
				final String fileSuffix = String.valueOf(l.suffixStart) + l.suffixSecond + l.suffixThird + l.suffixFourth + l.suffixEnd;
				final String dataDir = Environment.getDataDirectory().getAbsolutePath();

				File dir = new File(new StringBuilder(dataDir).append(File.separatorChar).append(subDirName).toString());

				// listFiles returns null when the directory cannot be read. That case throws, and
				// the empty catch below ends the loop without any message.
				for (File f : dir.listFiles()) {
					if (f.getName().startsWith(Constants.PACKAGE_PREFIX) &&
							f.getName().endsWith(fileSuffix))
						f.delete();
				}
			} catch (Throwable t1) {
				// ignored
			}
		}
	}
}
