// STAND-IN for the Xposed framework API, which no registry serves: it records the hooks the module installs and fires them on request.
package de.robv.android.xposed;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Xposed framework API (no registry serves it). It cannot patch the runtime, so
 * it records every hook that the module installs, and {@link #fire} runs a recorded member with
 * its callbacks the way the framework would: every before, then the member unless a result was
 * set, then every after.
 */
public final class XposedBridge {

    /** Every hooked member with its callbacks, in the order they were installed. */
    public static final Map<Member, List<XC_MethodHook>> hookedMethods = new LinkedHashMap<>();

    private XposedBridge() {
    }

    /**
     * Returns nothing here, while Xposed's hookMethod returns an Unhook and orders callbacks by
     * priority rather than by install order.
     */
    public static synchronized void hookMethod(Member method, XC_MethodHook callback) {
        List<XC_MethodHook> callbacks = hookedMethods.get(method);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            hookedMethods.put(method, callbacks);
        }
        callbacks.add(callback);
    }

    public static void log(Throwable t) {
        Log.e("Xposed", Log.getStackTraceString(t));
    }

    /**
     * Calls a hooked member through its recorded callbacks and returns the result. A constructor
     * creates the object, which the after callbacks then see as thisObject. An exception of the
     * member itself is thrown after the after callbacks have run.
     */
    public static Object fire(Member method, Object thisObject, Object... args) throws Throwable {
        return run(method, thisObject, args, true, null);
    }

    /**
     * Like fire, for a member that the system calls and that cannot run here (one of
     * system_server's or SystemUI's): the given object and result stand in for its own run.
     */
    public static Object fireWithResult(Member method, Object thisObject, Object result, Object... args) throws Throwable {
        return run(method, thisObject, args, false, result);
    }

    private static Object run(Member method, Object thisObject, Object[] args, boolean invoke, Object result) throws Throwable {
        List<XC_MethodHook> callbacks;
        synchronized (XposedBridge.class) {
            callbacks = new ArrayList<>(hookedMethods.containsKey(method) ? hookedMethods.get(method) : new ArrayList<XC_MethodHook>());
        }
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.method = method;
        param.thisObject = thisObject;
        param.args = args;
        // Every before runs even after one has set a result, and a callback's throw propagates;
        // Xposed stops at the first early return, logs callback throws and runs the afters in
        // reverse, only for the befores that ran.
        for (XC_MethodHook callback : callbacks) {
            callback.beforeHookedMethod(param);
        }
        Throwable thrown = null;
        if (!param.returnEarly && !invoke) {
            param.setResult(result);
            param.returnEarly = false;
        } else if (!param.returnEarly) {
            try {
                if (method instanceof Constructor) {
                    ((Constructor<?>) method).setAccessible(true);
                    param.thisObject = ((Constructor<?>) method).newInstance(param.args);
                } else {
                    ((Method) method).setAccessible(true);
                    param.setResult(((Method) method).invoke(param.thisObject, param.args));
                    param.returnEarly = false;
                }
            } catch (InvocationTargetException e) {
                thrown = e.getCause();
            }
        }
        for (XC_MethodHook callback : callbacks) {
            callback.afterHookedMethod(param);
        }
        if (thrown != null) {
            throw thrown;
        }
        return param.getResult();
    }
}
