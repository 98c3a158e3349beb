/*
 * Before the hooked method runs, sets its result to the integer in the same object's field named
 * by owner.resultFieldName, so the original method body does not run. If the read fails, the
 * original method runs normally.
 */
package de.peldevel.apk.notifyclean;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;

class ResultIntHook extends HookBase {


	// constructor
	final Xposed owner;

	ResultIntHook(Xposed owner) {
		this.owner = owner;
	}


	// method
	@Override
	protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param)
		{ try { param.setResult(((Integer) Reflect.getField(param.thisObject, owner.resultFieldName)).intValue()); } catch (Throwable ignored) { } }

}
