/*
 * Registers this module's binder, a NotifyCleanHook, under the module prefix by reflectively
 * calling a static registration method on a hidden class. It also keeps process-wide state for the
 * hooks: start time, class loader, app context, and a set of paths and reflection names. initHook
 * is the entry point. It picks the registration signature by API level, reads the app context from
 * a field of the passed object when one is given, and then starts a background ConfigPreloader to
 * warm the configuration cache. Any exception outside the context read ends initHook silently and
 * skips the later steps, including the preload.
 */
package de.peldevel.apk.notifyclean;

import android.content.Context;
import android.os.Environment;
import android.os.IBinder;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.hook.util.Reflect;
import de.peldevel.apk.lib.xposed.StoragePaths;
import de.peldevel.apk.notifyclean.config.AlphabetLetters;
import de.peldevel.apk.notifyclean.config.Constants;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * registers the binder service and holds the paths used for log files
 */
public class HookBootstrap {

    /**
     * Character source for the assembled names below; static initializers run in declaration
     * order, so it must come before them.
     */
    final static AlphabetLetters stringTable = new AlphabetLetters ();

    /**
     * Read once at class load; initHook compares it against 15 to choose the registration
     * signature.
     */
    static final int apiLevel = AndroidUtils.getSdkVersion();
    
    final static String packageName = Constants.PACKAGE_PREFIX;
    /**
     * Built from the platform data directory, so with a data directory of /data it yields
     * /data/data/ followed by the package prefix; cacheDir and filesDir append cache and files to
     * it.
     */
    final static String dataDir = Environment.getDataDirectory () + File.separator + "data" + File.separator + packageName ;
    final static String cacheDir = dataDir + File.separator + "cache";
    final static String filesDir = dataDir + File.separator + "files";

    final static String logFilePath = StoragePaths.baseDir + File.separator + "NotifyClean" + ".log";
    /**
     * Both prefixes end in a dot, so a suffix is appended directly: with suffix txt the files
     * variant yields dataDir/files/NotifyClean.txt.
     */
    final static String filesLogPrefix = filesDir + File.separator + "NotifyClean" + ".";
    final static String externalLogPrefix = StoragePaths.baseDir + File.separator + "NotifyClean" + ".";

    /**
     * Same character sequence as the class name ConfigLoader looks up, so the registration here
     * and the lookup there target one class.
     */
    final static String hookClassName = ""
        + stringTable.z + stringTable.m + stringTable.w
        + stringTable.i + stringTable.l + stringTable.r
        + stringTable.w + stringTable.A
        + stringTable.l + stringTable.h + stringTable.A
        + stringTable.T + stringTable.v + stringTable.i
        + stringTable.e + stringTable.r + stringTable.x
        + stringTable.v + stringTable.N + stringTable.z
        + stringTable.m + stringTable.z + stringTable.t
        + stringTable.v + stringTable.i;

    /**
     * Differs from ConfigLoader's method name only in its first three characters; initHook
     * resolves it with the signature chosen by apiLevel.
     */
    final static String hookMethodName = ""
        + stringTable.z + stringTable.w + stringTable.w
        + stringTable.T + stringTable.v + stringTable.i
        + stringTable.e + stringTable.r + stringTable.x
        + stringTable.v;

    final static String bridgeClassName = ""
        + stringTable.x + stringTable.l + stringTable.n
        + stringTable.A
        + stringTable.z + stringTable.m + stringTable.w
        + stringTable.i + stringTable.l + stringTable.r
        + stringTable.w + stringTable.A
        + stringTable.h + stringTable.v + stringTable.i
        + stringTable.e + stringTable.v + stringTable.i
        + stringTable.A
        + stringTable.z + stringTable.n + stringTable.A 
        + stringTable.B + stringTable.x + stringTable.g
        + stringTable.r + stringTable.e + stringTable.r
        + stringTable.g + stringTable.b
        + stringTable.N + stringTable.z + stringTable.m
        + stringTable.z + stringTable.t + stringTable.v
        + stringTable.i + stringTable.T + stringTable.v
        + stringTable.i + stringTable.e + stringTable.r
        + stringTable.x + stringTable.v;
    
    final static String dataFileName = ""
        + stringTable.h + stringTable.v + stringTable.o
        + stringTable.u;
    
    /**
     * Name of the field read from the object passed to initHook to obtain the app context.
     */
    final static String contextFieldName = ""
        + stringTable.n + stringTable.D + stringTable.l
        + stringTable.m + stringTable.g + stringTable.v
        + stringTable.c + stringTable.g;

    final static String receiverClassName = ""
        + stringTable.z + stringTable.m + stringTable.w
        + stringTable.i + stringTable.l + stringTable.r
        + stringTable.w + stringTable.A + stringTable.l
        + stringTable.h + stringTable.A + stringTable.V
        + stringTable.h + stringTable.v + stringTable.i
        + stringTable.I + stringTable.z + stringTable.m
        + stringTable.w + stringTable.o + stringTable.v;

    final static String serviceName = ""
        + stringTable.D + stringTable.V + stringTable.S + stringTable.S
        + stringTable.F + stringTable.O + stringTable.U + "_"
        + stringTable.P + stringTable.S + "_"
        + stringTable.T + stringTable.F + stringTable.M + stringTable.G;
    
    final static String binderServiceName = ""
        + stringTable.h + stringTable.v + stringTable.m
        + stringTable.w + stringTable.C + stringTable.i
        + stringTable.l + stringTable.z + stringTable.w
        + stringTable.x + stringTable.z + stringTable.h
        + stringTable.g + stringTable.B + stringTable.h
        + stringTable.V + stringTable.h + stringTable.v
        + stringTable.i;

    final static String shortTag = ""
        + stringTable.r + stringTable.w;

    final static String baseName = ""
        + stringTable.z + stringTable.m + stringTable.w
        + stringTable.i + stringTable.l + stringTable.r
        + stringTable.w;

    final static String stateName = ""
        + stringTable.g + stringTable.r + stringTable.g
        + stringTable.o + stringTable.v;

    /**
     * Names read by NotifyCleanHook.loadViewIds; like the others they stay hidden, so each holds
     * its own name.
     */
    final static String libPath = "libPath";
    final static String readWriteMode = "readWriteMode";
    final static String dataSubdir = "dataSubdir";
    final static String lockName = "lockName";
    final static String statePrefix = "statePrefix";

    final static String modeName = ""
        + stringTable.g + stringTable.v + stringTable.c
        + stringTable.g;

    /**
     * Joins a three-character prefix, an underscore and modeName; altModeKey below uses a
     * five-character prefix with the same suffix.
     */
    final static String modeKey = ""
        + stringTable.y + stringTable.r + stringTable.t + "_"
        + modeName;

    final static String altModeKey = ""
        + stringTable.r + stringTable.m + stringTable.y
        + stringTable.l + stringTable.c + "_"
        + modeName;

    /**
     * Overwritten on every initHook call, unlike hookClassLoader, which keeps the first non-null
     * loader it receives.
     */
    static long startTime = 0;
    
    /**
     * Stays null when initHook receives no object or when the field read fails.
     */
    static Context appContext = null;
    static ClassLoader hookClassLoader = null;
    final static Object lock = new Object ();

    static PrintWriter logWriter = null;

    /**
     * Created once with the class, so the same instance is passed to the registration call on
     * every initHook call.
     */
    private final static XserviceStub binderStub = new NotifyCleanHook ();


    /**
     * registers the binder service and starts loading the configuration
     */
    public static void initHook (long startTime_, ClassLoader classLoader_, Object object_) {
        try {
            startTime = startTime_;
            // Only the first non-null loader is kept; later calls still use their own loader for
            // the class lookup below.
            if (hookClassLoader == null) {
                hookClassLoader = classLoader_;
            }
            // Passing false for initialize loads the class without running its static
            // initializers.
            Class<?> hookClass = Class.forName (hookClassName, false, classLoader_);

            // Above API 15 the method takes an extra boolean, passed as true; at 15 and below the
            // two-argument form is used. For apiLevel 16 the first branch runs.
            if (apiLevel > 15) {
                Method registerService = hookClass.getDeclaredMethod(hookMethodName, String.class, IBinder.class, boolean.class);
                registerService.setAccessible (true);
                registerService.invoke (null, Constants.MODULE_PREFIX, binderStub, true);
            } else {
                Method registerService = hookClass.getDeclaredMethod(hookMethodName, new Class[] {String.class, IBinder.class});
                registerService.setAccessible (true);
                registerService.invoke (null, Constants.MODULE_PREFIX, binderStub);
            }
            // The context read has its own catch, so a missing field does not stop the preloader
            // from starting.
            if (object_ != null) {
                try {
                    // get current app context
                    appContext = (Context) Reflect.getField (object_, contextFieldName);
                } catch (Throwable t) {
                    // pass
                }
            }
            // pre-load config
            new Thread (new ConfigPreloader ()).start ();
        } catch (Throwable t) {
            // ignored
        }

    }
}
