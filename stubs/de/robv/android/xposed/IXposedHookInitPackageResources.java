// STAND-IN for the Xposed framework API, which no registry serves: it records the hooks the module installs and fires them on request.
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_InitPackageResources;

/** Stand-in for the Xposed framework API (no registry serves it): called when a package's resources load. */
public interface IXposedHookInitPackageResources {
    void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam) throws Throwable;
}
