/*
 * Extends XC_MethodHook without additions; the no-argument constructor keeps the superclass's
 * default hook priority.
 */
package de.peldevel.apk.hook.util;

import de.robv.android.xposed.XC_MethodHook;

/**
 * Common base of the module's method hooks.
 */
public class HookBase extends XC_MethodHook {

	public HookBase() {
	}
}
