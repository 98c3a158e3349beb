/*
 * Runs after a hooked method that returns a status-bar icon drawable, and rewrites that result
 * from the shared Xposed.config, loading the config lazily the first time. When a color is
 * configured, the icon is tinted. When the icon's "package/iconId" pair is listed in the config, a
 * marker image is layered on top. The marker is loaded once into the static Xposed.markerDrawable.
 * Any exception is swallowed, and the result is then not replaced.
 */
package de.peldevel.apk.notifyclean;

import android.content.res.XModuleResources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import de.peldevel.apk.common.util.FileStore;
import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;

import java.io.File;
import java.io.InputStream;

class ColorIconHook extends HookBase {


	// constructor
	final Xposed owner;

	ColorIconHook(Xposed owner) {
		this.owner = owner;
	}


	// method
	@Override
	protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) {

		try {

			if (Xposed.config == null) Xposed.config = ConfigLoader.loadConfig();
			if (Xposed.config == null || Xposed.config.isDisabled()) return;
			String color = Xposed.config.getStatusBarIconColor();
			// An empty color string turns tinting off. If marking is also off, the hook returns
			// before reading any reflection fields.
			boolean useColor = (!color.equals(""));
			boolean useMark = Xposed.config.isMarking();

			if (!useColor && !useMark) return;

			// The package name is read from the second hook argument. Below API 23 it comes from a
			// different field name.
			String packageName = (String) Reflect.getField(param.args[1], (Xposed.sdkVersion < 23) ? owner.pkgNameFieldPre23 : owner.pkgNameField);
			// The excluded package is skipped only on API 17+ and only when its user id call returns
			// 0.
			if (packageName == null || (packageName.equals(owner.excludedPackageName) && Xposed.sdkVersion >= 17 && ((Integer) Reflect.callMethod(Reflect.getField(param.args[1], owner.userFieldName), owner.userIdMethodName)) == 0)) return;

			boolean hasMark = false;
			if (useMark) {
				// Before API 23 the icon id is read from a field. From API 23 on it comes from a
				// method called on the object held in the drawable field.
				int iconId = (Xposed.sdkVersion < 23) ? ((Integer) Reflect.getField(param.args[1], owner.indexFieldPre23)) : ((Integer) Reflect.callMethod(Reflect.getField(param.args[1], Xposed.drawableFieldName), owner.indexMethodName));
				String[] iconKeys = Xposed.config.getPackageList();
				// from API 23 on, the first matching entry is skipped
				boolean matchedMark = false;
				// Entries are compared as "package/iconId", for example "com.example.app/5". On
				// API 23+ the first match only sets matchedMark, so a second identical entry is
				// needed before hasMark becomes true.
				for (int n = 0; n < iconKeys.length; n++) if (iconKeys[n].equals(packageName + "/" + iconId))
					if (Xposed.sdkVersion >= 23 && !matchedMark) matchedMark = true;
					else hasMark = true;
			}
			if (!useColor && !hasMark) return;

			Drawable drawable = (Drawable) param.getResult();
			if (drawable == null) return;
			// mutate() stops the color filter from reaching other drawables that share this
			// drawable's constant state.
			drawable.mutate();
			if (useColor) drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
			if (hasMark) {
				if (Xposed.markerDrawable == null) {
					try {
						FileStore fs = new FileStore(owner.classLoader);
						// A marker.png in the module data dir takes precedence. If it is missing
						// or fails to load, the bundled resource is used. The result is cached
						// statically. The file is closed once read.
						if (Xposed.markerDrawable == null && fs.exists(Xposed.moduleDataDir + File.separator + "marker.png")) {
							InputStream marker = fs.openStream(Xposed.moduleDataDir + File.separator + "marker.png");
							try { Xposed.markerDrawable = Drawable.createFromStream(marker, null); } finally { marker.close(); }
						}
					} catch (Throwable ignored) { }
					if (Xposed.markerDrawable == null) Xposed.markerDrawable = XModuleResources.createInstance(Xposed.modulePath, null).getDrawable(R.drawable.marker1);
				}
				// The icon, tinted or not, is the bottom layer and the cached marker is drawn over
				// it. The LayerDrawable becomes the new result.
				Drawable[] layers = new Drawable[2];
				layers[0] = drawable;
				layers[1] = Xposed.markerDrawable;
				drawable = new LayerDrawable(layers);
			}
			param.setResult(drawable);

		} catch (Throwable ignored) { }

	}

}
