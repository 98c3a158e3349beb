/*
 * Lazily obtains the configuration service and caches it in a static field. A hidden class is
 * looked up by reflection, its static lookup method is invoked with the module prefix, and the
 * returned binder is wrapped through XserviceStub.asInterface. The same call relaxes the thread's
 * StrictMode policy and asks an uninitialized service to reload. Every failure is swallowed, so
 * callers get null when no service is reachable, and the whole sequence runs again on the next
 * call.
 */
package de.peldevel.apk.notifyclean;

import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import de.peldevel.apk.notifyclean.config.AlphabetLetters;
import de.peldevel.apk.notifyclean.config.Constants;

import java.lang.reflect.Method;

/**
 * singleton access to the remote configuration service, looked up by reflection
 */
public class ConfigLoader {
    /**
     * Character source from which both reflected names are assembled during class initialization,
     * so it must be declared before them.
     */
    private static final AlphabetLetters stringTable = new AlphabetLetters ();

    private final static String hookClassName = ""
        + stringTable.z + stringTable.m + stringTable.w
        + stringTable.i + stringTable.l + stringTable.r
        + stringTable.w + stringTable.A
        + stringTable.l + stringTable.h + stringTable.A
        + stringTable.T + stringTable.v + stringTable.i
        + stringTable.e + stringTable.r + stringTable.x
        + stringTable.v + stringTable.N + stringTable.z
        + stringTable.m + stringTable.z + stringTable.t
        + stringTable.v + stringTable.i;

    private final static String hookMethodName = ""
        + stringTable.t + stringTable.v + stringTable.g
        + stringTable.T + stringTable.v + stringTable.i
        + stringTable.e + stringTable.r + stringTable.x
        + stringTable.v;

    /**
     * Cached proxy: it stays null until a lookup succeeds, and once set it is returned without any
     * further reflection or reload check.
     */
    private static NotifyCleanService config = null;

    public static NotifyCleanService loadConfig () {
        if (config == null) {
            // get iBinder
            try {
                Class<?> hookClass = Class.forName (hookClassName);
                Method getService = hookClass.getDeclaredMethod(hookMethodName, String.class);
                getService.setAccessible (true);
                // Invoked statically with a null receiver. If the result is not a binder, the cast
                // throws, the catch absorbs it and config stays null.
                Object retval = getService.invoke (null, Constants.MODULE_PREFIX);
                config = XserviceStub.asInterface ((IBinder) retval);
            } catch (Throwable t) {
                // do nothing
            }

            // relax the thread policy
            try {
                // Copies the current policy and adds disk read, disk write and network permission,
                // so later calls on this thread are not flagged for those operations.
                StrictMode.ThreadPolicy strictPolicy = new StrictMode.ThreadPolicy.Builder (StrictMode.getThreadPolicy ())
                    .permitDiskReads ().permitDiskWrites ().permitNetwork ().build ();
                StrictMode.setThreadPolicy (strictPolicy);
            } catch (Throwable t) {
                // ignored
            }

            // is there config?
            try {
                // An uninitialized service is reloaded in mode 0; the log line is printed only when
                // configLogging is set.
                if (config != null && !config.isInitialized ()) {
                    config.reload (0);
                    if (Constants.configLogging) {
                        Log.println (Log.INFO, "NotifyClean", "configuration was empty");
                    }
                }
            } catch (Throwable t) {
                // ignored
            }
        }

        return config;
    }
}
