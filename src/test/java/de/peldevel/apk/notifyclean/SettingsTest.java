/*
 * Drives the Settings activity under Robolectric and checks what its controls leave behind: values
 * in the module's named prefs and in the default prefs, file modes, component enable states,
 * notifications, toasts, dialogs and started intents. Every test builds its own screen through
 * open(), whose setup() runs the whole start-up lifecycle. Several tests open a second screen to
 * prove that stored values are read back. The full-mode flag and AppIcons' load flag are static
 * process state, so reset() clears both before each test and fullModeOff() clears the flag again
 * afterwards. Steps that post work to the main looper are followed by idle() before their
 * assertions.
 */
package de.peldevel.apk.notifyclean;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.support.theme.AppIcons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings as the user runs it (side menu 5). Task 1 (Main.startTask) ends in Main at xposedOK,
 * which stays false while the service lookup ends at the hidden names: nothing of it shows here,
 * and neither does the "restart SystemUI?" dialog, which Main only offers while xposedOK holds.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static final String PKG = "de.peldevel.apk.notifyclean";

	@Before
	public void reset() throws Exception {
		// dismissOnClick is static and decides whether a screen is built in full mode; only the
		// last test sets it, so every test starts with it false.
		Constants.dismissOnClick = false;
		// AppIcons reads its prefs once per process; each test has fresh prefs
		Field loaded = AppIcons.class.getDeclaredField("loaded");
		loaded.setAccessible(true);
		// The field is static, hence the null target; if it is renamed, getDeclaredField throws
		// NoSuchFieldException and every test fails in set-up.
		loaded.setBoolean(null, false);
	}

	@After
	public void fullModeOff() {
		// Cleared again after each test so the flag never outlives the test that set it, even one
		// that failed before its end.
		Constants.dismissOnClick = false;
	}

	private static ActivityController<Settings> open() {
		// The intent names the activity's own component; setup() returns after create, start,
		// post-create, resume and becoming visible, so the controls already show stored values.
		return Robolectric.buildActivity(Settings.class, new Intent().setClassName(PKG, PKG + ".Settings")).setup();
	}

	private static void idle() {
		// Runs every task queued on the main looper, so work a click posts there is done before
		// the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences named(Context c) {
		// The module's own prefs file; the licence, changelog, vibration, search and logDB values
		// are checked in the default prefs from PreferenceManager instead.
		return c.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static Set<PosixFilePermission> mode(File f) throws Exception {
		// Throws UnsupportedOperationException on a file system without POSIX attributes, so the
		// permission test needs one.
		return Files.getPosixFilePermissions(f.toPath());
	}

	@Test
	public void changesGoToTheNamedPrefsWhichBecomeWorldReadable() throws Exception {
		Settings s = open().get();
		// One click stores a checkbox's value in the named prefs, with no separate save step.
		s.<CheckBox>findViewById(R.id.checkBox__no_record).performClick();
		assertTrue(named(s).getBoolean("settings__nrecord", false));

		// the prefs file and its folder closed to others, as a private mode leaves them
		File folder = new File(s.getApplicationInfo().dataDir, "shared_prefs");
		File file = new File(folder, Constants.PREFERENCES_NAME + ".xml");
		// Both are closed as a private mode leaves them, so the assertions below can only pass if
		// the next write opens them again.
		Files.setPosixFilePermissions(folder.toPath(), PosixFilePermissions.fromString("rwx------"));
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-------"));

		s.<CheckBox>findViewById(R.id.checkBox__alternate).performClick();
		// For others the folder needs read and execute to be listed and entered, the file only
		// read; nothing is asserted about write.
		assertTrue(mode(folder).contains(PosixFilePermission.OTHERS_READ));
		assertTrue(mode(folder).contains(PosixFilePermission.OTHERS_EXECUTE));
		assertTrue(mode(file).contains(PosixFilePermission.OTHERS_READ));

		s.<CheckBox>findViewById(R.id.checkBox__expanded).performClick();
		EditText priv = s.findViewById(R.id.editText__private_mode);
		// "privat" is shown while no text is stored.
		assertEquals("privat", priv.getText().toString());
		// setText alone stores the text, as does emptying the throttle below; the stored values
		// are read only after all edits.
		priv.setText("hidden");
		// an empty number field, as a user leaves it: the throttle reads it as 0
		s.<EditText>findViewById(R.id.editText__throttle_vibra).setText("");

		SharedPreferences p = named(s);
		assertTrue(p.getBoolean("settings__alternate", false));
		assertTrue(p.getBoolean("settings__expanded", false));
		assertEquals("hidden", p.getString("settings__prvtext", null));
		// The default -1 tells a stored 0 apart from a missing key.
		assertEquals(0, p.getInt("settings__throttv", -1));
		// These changes mark Main for a restart; the logging-note test shows the flag being
		// cleared.
		assertTrue(s.pendingMainRestart);

		// a new screen shows what is stored
		Settings again = open().get();
		assertTrue(again.<CheckBox>findViewById(R.id.checkBox__alternate).isChecked());
		assertEquals("hidden", again.<EditText>findViewById(R.id.editText__private_mode).getText().toString());
	}

	@Test
	public void defaultPrefsSwitchesLicenceTextAndSearchField() {
		Settings s = open().get();
		// first run: the licence text, until OK
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s.getString(R.string.dialoge_license_title), shadowOf(eula).getTitle());
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(s);
		assertTrue(def.getBoolean("eula__accepted", false));
		// reset() forgets the dialog already shown, so a null after the next open means no new one
		// was created.
		ShadowAlertDialog.reset();
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		CheckBox changel = s.findViewById(R.id.checkBox_changel);
		// Checked on a fresh install; each click toggles it and writes a different version code,
		// 12345 when unchecked and 215 when checked again.
		assertTrue(changel.isChecked());
		changel.performClick();
		assertEquals(12345L, def.getLong("settings__version_code", 0));
		changel.performClick();
		assertEquals(215L, def.getLong("settings__version_code", 0));

		s.<CheckBox>findViewById(R.id.checkBox__vibrating).performClick();
		// Read with default true, so false proves a stored value.
		assertFalse(def.getBoolean("settings__vibrate_enabled", true));

		// the search field is read when Main is built, so the app starts anew
		s.<CheckBox>findViewById(R.id.checkBox_searchr).performClick();
		assertTrue(def.getBoolean("settings__searchr", false));
		// The restart goes to the Launch0 alias, and CLEAR_TASK removes every activity of the old
		// task before the new one starts.
		Intent restart = shadowOf(s).getNextStartedActivity();
		assertEquals(PKG + ".Launch0", restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void loggingNoteTapRunsPendingTaskThenPostsAndCancels58() throws Exception {
		final Settings s = open().get();
		// A throttle edit sets the pending restart, which the tap below must run and clear.
		s.<EditText>findViewById(R.id.editText__throttle_sound).setText("4");
		assertTrue(s.pendingMainRestart);
		NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);

		// the tap holds the note up for 123 ms; watch for it meanwhile
		final TextView note = s.findViewById(R.id.textView__logging_note);
		// performClick runs on another thread because it blocks while the note is up; the loop
		// polls for id 58 meanwhile, since the notification is gone once the click returns.
		Thread tap = new Thread(new Runnable() {
			public void run() {
				note.performClick();
			}
		});
		tap.start();
		boolean seen = false;
		while (tap.isAlive() && !seen) {
			seen = shadowOf(nm).getNotification(58) != null;
		}
		tap.join();
		assertTrue(seen);
		// Cancelled after the tap, while s.testNotification still holds the posted one for the
		// text check.
		assertNull(shadowOf(nm).getNotification(58));
		assertEquals("Teeest", shadowOf(s.testNotification).getContentText());
		assertFalse(s.pendingMainRestart);
	}

	@Test
	public void longPressingTheNoteTwiceFlipsLogDbAndShowsTheBlacklistBox() {
		Settings s = open().get();
		// The blacklist box stays gone while settings__logDB is not true.
		assertEquals(View.GONE, s.findViewById(R.id.checkBox__logging_BL).getVisibility());
		TextView note = s.findViewById(R.id.textView__logging_note);
		SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(s);

		// performLongClick returns true, so the listener consumed the press; the first press only
		// toasts "-.-" and stores nothing.
		assertTrue(note.performLongClick());
		assertEquals("-.-", ShadowToast.getTextOfLatestToast());
		assertFalse(def.contains("settings__logDB"));
		note.performLongClick();
		assertEquals("x_x", ShadowToast.getTextOfLatestToast());
		assertTrue(def.getBoolean("settings__logDB", false));

		// Visibility is decided when a screen is built, so a fresh one is opened to see the box;
		// its value goes to the named prefs.
		Settings again = open().get();
		CheckBox bl = again.findViewById(R.id.checkBox__logging_BL);
		assertEquals(View.VISIBLE, bl.getVisibility());
		bl.performClick();
		assertTrue(named(again).getBoolean("settings__logBL", false));
	}

	private static int state(Context c, String alias) {
		// Gives DEFAULT for an alias whose state was never set, so the assertions below pass only
		// for states the chooser set explicitly.
		return c.getPackageManager().getComponentEnabledSetting(new ComponentName(PKG, PKG + alias));
	}

	@Test
	public void iconChooserKeepsOnlyTheMatchingAliasesAndHidingLeavesModuleEntry() {
		ActivityController<Settings> ctl = open();
		Settings s = ctl.get();
		s.findViewById(R.id.checkBox__icon_set).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView rows = chooser.findViewById(R.id.list);
		assertEquals(2, rows.getAdapter().getCount());
		// Without populateItems the ListView has no child views and getChildAt(1) would be null.
		shadowOf(rows).populateItems();
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		idle();

		int on = PackageManager.COMPONENT_ENABLED_STATE_ENABLED, off = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		// Row 1 enables both aliases ending in 1 and disables both ending in 0, so launcher entry
		// and module entry change together.
		assertEquals(off, state(s, ".Launch0"));
		assertEquals(on, state(s, ".Launch1"));
		assertEquals(off, state(s, ".Xposed0"));
		assertEquals(on, state(s, ".Xposed1"));
		assertFalse(chooser.isShowing());
		// a new icon rebuilds the screen
		assertNotSame(s, ctl.get());

		ctl.get().<CheckBox>findViewById(R.id.checkBox__icon_hide).performClick();
		PackageManager pm = s.getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
		// Hiding disables every launcher entry of the package, yet the module-settings entry of
		// the chosen alias stays.
		assertTrue(pm.queryIntentActivities(launcher, 0).isEmpty());
		Intent module = new Intent(Intent.ACTION_MAIN).addCategory("de.robv.android.xposed.category.MODULE_SETTINGS").setPackage(PKG);
		List<android.content.pm.ResolveInfo> entries = pm.queryIntentActivities(module, 0);
		assertEquals(1, entries.size());
		assertEquals(PKG + ".Xposed1", entries.get(0).activityInfo.name);
		assertTrue(open().get().<CheckBox>findViewById(R.id.checkBox__icon_hide).isChecked());
	}

	@Test
	public void numberFieldsCheckTheirInputAndFullModeRowsStoreOnlyInFullMode() {
		Settings s = open().get();
		EditText limit = s.findViewById(R.id.editText__throttle_limit_n);
		assertFalse(limit.isEnabled());
		s.<CheckBox>findViewById(R.id.checkBox__throttle_limit_e).performClick();
		assertTrue(limit.isEnabled());
		// emptied: marked red, nothing stored
		limit.setText("");
		// 0xFFFF0000 is opaque red; an empty limit stores nothing, unlike the empty vibration
		// throttle in the first test, which stores 0.
		assertEquals(0xFFFF0000, ((ColorDrawable) limit.getBackground()).getColor());
		assertFalse(named(s).contains("settings__limit_n"));
		limit.setText("3");
		assertEquals(3, named(s).getInt("settings__limit_n", 0));
		// A valid number is stored and the red background removed.
		assertFalse(limit.getBackground() instanceof ColorDrawable);

		// without the licence the full-mode rows are hidden and their values are not stored
		assertEquals(View.GONE, s.findViewById(R.id.checkBox__collect).getVisibility());
		RadioButton two = s.findViewById(R.id.radioNotify__numbers_2);
		assertEquals(View.GONE, two.getVisibility());
		two.setChecked(true);
		// Checking the hidden radio button stores nothing outside full mode.
		assertFalse(named(s).contains("settings__numbers"));
		// a restart-SystemUI switch stores its value; the dialog waits for an active module
		ShadowAlertDialog.reset();
		s.<CheckBox>findViewById(R.id.checkBox__color_statusbar).performClick();
		assertTrue(named(s).getBoolean("settings__colorsi", false));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Set before open, since a screen picks its mode when it is built.
		Constants.dismissOnClick = true;
		Settings full = open().get();
		assertEquals(View.VISIBLE, full.findViewById(R.id.llayout__sNv).getVisibility());
		CheckBox collect = full.findViewById(R.id.checkBox__collect);
		assertEquals(View.VISIBLE, collect.getVisibility());
		// The collect row's text is formatted with 70, and its click stores that same 70.
		assertEquals(String.format(full.getString(R.string.settings_module_collect), 70), collect.getText().toString());
		collect.performClick();
		assertEquals(70, named(full).getInt("settings__collecd", 0));
		assertTrue(full.<TextView>findViewById(R.id.textView__logging_note).getText().toString()
				.startsWith(full.getString(R.string.settings_logging_on)));
		full.<RadioButton>findViewById(R.id.radioNotify__numbers_2).setChecked(true);
		// Each numbers radio button stores its own number, 2 for the second.
		assertEquals(2, named(full).getInt("settings__numbers", 0));
	}
}
