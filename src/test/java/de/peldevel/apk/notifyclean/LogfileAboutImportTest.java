/*
 * Runs the Logfile, About and Import screens under Robolectric as a user would, by clicking views
 * and choosing menu items, and checks the text, dialogs, preferences and intents that result. The
 * main looper is paused, so each step that posts work is followed by idle, and Logfile's
 * background load is awaited by polling its reloadPending flag. Import's tests check what ends up
 * stored, what does not, and which activity is started afterwards.
 */
package de.peldevel.apk.notifyclean;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.donate.Import;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logfile, About and Import as the user runs them. The log lines, the collected entries and the
 * clear question come from the module's service (its log lies in /data/system); its lookup ends
 * at the hidden names, so the screen shows the build line that the app adds itself.
 */
@RunWith(RobolectricTestRunner.class)
public class LogfileAboutImportTest {

	private static final String PKG = "de.peldevel.apk.notifyclean";

	/**
	 * Runs every task queued on the paused main looper, such as dialog dismissals and posted UI
	 * updates.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 400 times at 5 ms, about two seconds, idling between polls so that the load's
	 * posted UI update can land; on timeout it returns silently, and the next assertion fails
	 * instead.
	 */
	private static void awaitLoad(Logfile l) throws InterruptedException {
		for (int i = 0; i < 400 && l.reloadPending; i++) {
			Thread.sleep(5);
			idle();
		}
	}

	@Test
	public void logfileShowsReloadsByMenuAndPullAndShares() throws Exception {
		Logfile l = Robolectric.buildActivity(Logfile.class, new Intent().setClassName(PKG, PKG + ".Logfile")).setup().get();
		awaitLoad(l);
		TextView tv = l.findViewById(R.id.tv1);
		// With no service log available, the view shows only the build line, trimmed of
		// surrounding whitespace.
		String header = AndroidUtils.getBuildInfo(l);
		assertEquals(header, tv.getText().toString().trim());
		// the progress dialog of the load is gone
		assertNotNull(l.pd);
		assertFalse(l.pd.isShowing());

		tv.setText("");
		assertTrue(l.onOptionsItemSelected(new RoboMenuItem(l.reloadItemId)));
		awaitLoad(l);
		assertEquals(header, tv.getText().toString().trim());

		tv.setText("");
		SwipeRefreshLayout srl = l.findViewById(R.id.srl_Reload);
		// Refreshing is set first, so the later false shows that the wired listener ended it.
		srl.setRefreshing(true);
		// a pull ends in the listener that the screen wired; the spinner's own end animation
		// needs drawn frames, which a test has not
		Field wired = SwipeRefreshLayout.class.getDeclaredField("mListener");
		wired.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) wired.get(srl)).onRefresh();
		idle();
		awaitLoad(l);
		assertFalse(srl.isRefreshing());
		assertEquals(header, tv.getText().toString().trim());

		l.onOptionsItemSelected(new RoboMenuItem(l.shareItemId));
		Intent chooser = shadowOf(l).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared log is written as NotifyClean.log in the external cache directory, and the
		// file must exist for the chooser's stream.
		assertEquals(new File(l.getExternalCacheDir(), "NotifyClean.log").getAbsolutePath(), stream.getPath());
		assertTrue(new File(stream.getPath()).exists());

		// clear asks only when the service tells a log size
		l.onOptionsItemSelected(new RoboMenuItem(l.clearItemId));
		assertSame(l.pd, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static String shownHtml(AlertDialog d) {
		WebView web = d.findViewById(R.id.dialoge_content);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void aboutShowsAppAndOpensItsDialogsAndPages() {
		About a = Robolectric.buildActivity(About.class, new Intent().setClassName(PKG, PKG + ".About")).setup().get();
		assertEquals("NotifyClean 2.1.5", a.<TextView>findViewById(R.id.about_version).getText().toString());
		ImageView icon = (ImageView) ((android.view.ViewGroup) a.findViewById(R.id.about_version).getParent()).getChildAt(0);
		assertNotNull(icon.getDrawable());

		a.findViewById(R.id.about_changelog).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.dialoge_changelog_title), shadowOf(d).getTitle());
		assertTrue(shownHtml(d).contains("<h3>2.1.5</h3>"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(d.isShowing());
		// OK remembers the version, so the changelog does not come back after this update
		assertEquals(215L, PreferenceManager.getDefaultSharedPreferences(a).getLong("settings__version_code", 0));

		a.findViewById(R.id.about_credits).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.dialoge_credits_title), shadowOf(d).getTitle());
		assertTrue(shownHtml(d).contains(a.getString(R.string.dialoge_credits_html_translations) + ":<br>English<br>"));

		a.findViewById(R.id.about_license).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.dialoge_license_title), shadowOf(d).getTitle());
		// "-license": a break after each line of res/raw/license
		assertTrue(shownHtml(d).contains("<body>NotifyClean<br>"));

		a.findViewById(R.id.about_website).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://apk.example/?NotifyClean", web.getDataString());
		a.findViewById(R.id.about_rate).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=" + PKG, shadowOf(a).getNextStartedActivity().getDataString());

		// The home item finishes the screen and reports the item as handled.
		assertTrue(a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(a.isFinishing());
	}

	/**
	 * Three extras of different types: an int, a boolean and a string, which are stored alongside
	 * settings names.
	 */
	private static Intent handOver() {
		return new Intent().setClassName(PKG, PKG + ".donate.Import")
				.putExtra("settings__numbers", 3).putExtra("settings__nrecord", true).putExtra("note", "from donator");
	}

	@Test
	public void importAsksThenStoresWhatIsHandedOverApartFromSettingsOrCancels() {
		Import im = Robolectric.buildActivity(Import.class, handOver()).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(im.getString(R.string.import_question), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		android.content.SharedPreferences imported = im.getSharedPreferences("import", Context.MODE_PRIVATE);
		// Each extra is stored in the "import" preferences with its own type.
		assertEquals(3, imported.getInt("settings__numbers", 0));
		assertTrue(imported.getBoolean("settings__nrecord", false));
		assertEquals("from donator", imported.getString("note", null));
		// the licence check stays: no full-mode value reaches the settings that the hook reads
		assertTrue(im.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
		assertFalse(Constants.dismissOnClick);
		assertTrue(im.isFinishing());
		Intent restart = shadowOf(im).getNextStartedActivity();
		// After storing, Import finishes and starts Launch0.
		assertEquals(PKG + ".Launch0", restart.getComponent().getClassName());

		Import other = Robolectric.buildActivity(Import.class, handOver().putExtra("later", 1)).setup().get();
		// Cancelling the question finishes the screen without storing the extra and without
		// starting anything.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertTrue(other.isFinishing());
		assertFalse(other.getSharedPreferences("import", Context.MODE_PRIVATE).contains("later"));
		assertNull(shadowOf(other).getNextStartedActivity());
	}
}
