/*
 * Launches Main with a launcher intent and lets the paused AsyncTask executor and the main looper
 * run to the end. It then draws the decor view into target/app-start.png and prints each list
 * row's txt and cld texts, along with every showing AlertDialog's title and message. It asserts
 * nothing and fails only if a step throws. The w360dp qualifier makes the width exactly the point
 * where ScreenUtils stops calling a screen compact.
 */
package de.peldevel.apk.notifyclean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The app's start: the launcher intent opens Main; its window is drawn to a PNG, its rows and the dialogs it shows printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		// The intent names Launch0, but buildActivity creates Main and only hands it this intent.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("de.peldevel.apk.notifyclean", "de.peldevel.apk.notifyclean.Launch0");
		// the list loads on a worker thread; it runs to its end before the screen is read
		PausedExecutorService worker = new PausedExecutorService();
		// The executor is swapped in before the activity is built, so tasks started during setup
		// queue in worker instead of running.
		ShadowPausedAsyncTask.overrideExecutor(worker);
		Activity main = Robolectric.buildActivity(Main.class, launch).setup().get();
		// runAll runs the queued background work first; idle then delivers the results it posted
		// to the main looper, so the order matters.
		worker.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		View root = main.getWindow().getDecorView();
		// The decor view has its size after setup's layout; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/app-start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window drawn to " + png);
		ListView list = main.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView inflates a fresh row for each position, so rows off screen are
			// printed too.
			View row = list.getAdapter().getView(i, null, list);
			TextView label = row.findViewById(R.id.txt);
			TextView count = row.findViewById(R.id.cld);
			System.out.println("row " + i + ": " + label.getText() + " " + count.getText());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also keeps dialogs that were closed; isShowing leaves those out.
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
			}
		}
	}
}
