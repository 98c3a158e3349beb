// STAND-IN for the Xposed framework API, which no registry serves: it records the hooks the module installs and fires them on request.
package de.robv.android.xposed;

import java.lang.reflect.Member;
import java.util.HashMap;

/**
 * Stand-in for the Xposed framework API (no registry serves it): the callback base class. The
 * recorder in {@link XposedBridge} runs the callbacks when a test or the start example fires a
 * hooked member.
 */
public abstract class XC_MethodHook {

    public XC_MethodHook() {
    }

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    /** The call being hooked: its target, arguments and (once set or run) its result. */
    public static class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
        /** Set by setResult: the hooked member is then not run. */
        public boolean returnEarly;
        private Object result;
        private final HashMap<String, Object> extras = new HashMap<>();

        public MethodHookParam() {
        }

        public Object getResult() {
            return result;
        }

        /**
         * Xposed's setResult also clears a stored throwable; this param keeps none, so callbacks
         * can neither read nor replace the member's exception.
         */
        public void setResult(Object result) {
            this.result = result;
            this.returnEarly = true;
        }

        /** Values a callback keeps with this call, from its before to its after. */
        public Object getObjectExtra(String key) {
            return extras.get(key);
        }

        public void setObjectExtra(String key, Object value) {
            extras.put(key, value);
        }
    }
}
