// STAND-IN for the Xposed framework API, which no registry serves: it records the hooks the module installs and fires them on request.
package de.robv.android.xposed.callbacks;

/** Stand-in for the Xposed framework API (no registry serves it): the load-package parameter. */
public abstract class XC_LoadPackage {

    /**
     * Lacks Xposed's processName, appInfo and isFirstApplication.
     */
    public static class LoadPackageParam {
        public String packageName;
        public ClassLoader classLoader;
    }
}
