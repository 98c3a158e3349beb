/*
 * Before the hooked method runs, returns the fixed resultValue instead, but only when the same
 * object's field named by owner.visibilityFieldName holds 0. For any other value, or when the
 * field read fails, the original method runs.
 */
package de.peldevel.apk.notifyclean;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;

class ResultOverrideHook extends HookBase {


	// constructor
	final Xposed owner;
	private final int resultValue;

	ResultOverrideHook(Xposed owner, int resultValue) {
		this.owner = owner;
		this.resultValue = resultValue;
	}


	// method
	@Override
	protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param)
		{ try { if (((Integer) Reflect.getField(param.thisObject, owner.visibilityFieldName)) == 0) param.setResult(resultValue); } catch (Throwable ignored) { } }

}
