/*
 * Runs before a hooked method that holds a list of ticker entries with icon drawables and an
 * ImageSwitcher. When the config gives a non-zero ticker icon size, it redraws every entry's icon
 * into a square bitmap of that size. It then shows the first redrawn icon in the switcher without
 * animation. Config is loaded lazily into the shared Xposed.config, and any exception is
 * swallowed.
 */
package de.peldevel.apk.notifyclean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageSwitcher;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.robv.android.xposed.XC_MethodHook;

import java.util.ArrayList;

class PreviewSwitcherHook extends HookBase {


	// constructor
	final Xposed owner;

	PreviewSwitcherHook(Xposed owner) {
		this.owner = owner;
	}


	// method
	@Override
	protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param)

		{ try { if (Xposed.config == null) Xposed.config = ConfigLoader.loadConfig(); if (Xposed.config == null || Xposed.config.isDisabled()) return; final int iconSize = Xposed.config.getTickerIconPixels(); if (iconSize == 0) return;

		ArrayList<?> bubbleList = (ArrayList<?>) Reflect.getField(param.thisObject, Xposed.listFieldName);
		// The list size is read through a reflected method call, not by calling size() directly.
		final int count = (Integer) Reflect.callMethod(bubbleList, owner.sizeMethodName);

		for (int k = 0; k < count; k++) {
			Object entry = bubbleList.get(k);
			Drawable icon = (Drawable) Reflect.getField(entry, Xposed.drawableFieldName);
			// The icon is drawn from a mutated copy built from its constant state, so the original
			// drawable is not changed.
			Drawable copy = icon.getConstantState().newDrawable().mutate();

			// For example, an iconSize of 24 gives a 24×24 ARGB bitmap. The copy is scaled into
			// its full bounds.
			Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
			// 120 dpi (low density)
			bitmap.setDensity(DisplayMetrics.DENSITY_LOW);
			Canvas canvas = new Canvas(bitmap);
			copy.setBounds(0, 0, iconSize, iconSize);
			copy.draw(canvas);

			// The entry's drawable field is replaced with the bitmap version, so anything that
			// later reads the field sees the resized icon.
			Reflect.setField(entry, Xposed.drawableFieldName, new BitmapDrawable(bitmap));
		}

		// An empty list throws here. The catch swallows it, and the switcher is left unchanged.
		Drawable first = (Drawable) Reflect.getField(bubbleList.get(0), Xposed.drawableFieldName);
		ImageSwitcher switcher = (ImageSwitcher) Reflect.getField(param.thisObject, Xposed.switcherFieldName);
		// With first-view animation off, reset then setImageDrawable shows the first resized icon
		// straight away.
		switcher.setAnimateFirstView(false);
		switcher.reset();
		switcher.setImageDrawable(first);

		} catch (Throwable ignored) { } }

}
