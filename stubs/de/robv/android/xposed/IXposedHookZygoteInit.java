// STAND-IN for the Xposed framework API, which no registry serves: it records the hooks the module installs and fires them on request.
package de.robv.android.xposed;

/** Stand-in for the Xposed framework API (no registry serves it): called once at zygote start. */
public interface IXposedHookZygoteInit {
    void initZygote(StartupParam startupParam) throws Throwable;

    /**
     * Xposed's StartupParam also has startsSystemServer.
     */
    final class StartupParam {
        /** Path of the module's APK. */
        public String modulePath;
    }
}
