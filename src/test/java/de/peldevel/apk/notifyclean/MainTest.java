/*
 * Robolectric tests that drive the Main activity through its start, its app list and row colours,
 * its two kinds of search, the side drawers and their menus, the donate prompt and the launch from
 * a notification. Each test installs packages into the shadow package manager and builds record
 * lists with record(). open() then starts the activity, copies the records into Main's static
 * recordMap, runs the held-back load task and pumps the main looper until the list and drawers
 * settle. reset() clears the static maps and flags Main keeps between activity instances, because
 * they would otherwise carry one test's data into the next. Rows are read back through the adapter
 * as "label count" strings joined by "|".
 */
package de.peldevel.apk.notifyclean;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.peldevel.apk.notifyclean.adapter.AppEntry;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.dialog.ChangelogDialog;
import de.peldevel.apk.notifyclean.pattern.NotifyItem;
import de.peldevel.apk.notifyclean.receiver.Xnotify;
import de.peldevel.apk.receiver.bean.ReceiverState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main: start, list, marks, tap and long-press, search, side menu, home, donate, opening from a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainTest {

	/**
	 * Used to address the launcher component and to strip the package from started class names, so
	 * started() yields short names such as ".Notes".
	 */
	static final String PKG = "de.peldevel.apk.notifyclean";

	/** Full mode is the licence check's; it answers "not licensed", so the test sets the flag right behind it. */
	public static class FullMain extends Main {
		@Override
		protected void initMenu() {
			// The flag is set before super.initMenu() runs, so the menu it builds already holds
			// the two extra entries that fullModeMenuCleansUpNotesAndShowsAllApps expects.
			Constants.dismissOnClick = true;
			super.initMenu();
		}
	}

	/**
	 * Holds every AsyncTask until runAll(), so a test can put records into Main.recordMap after
	 * the activity has started but before the list load reads them.
	 */
	private final PausedExecutorService loader = new PausedExecutorService();
	/**
	 * Per-package records filled by record(); open() copies them into Main.recordMap, so a
	 * reopened activity sees the same records again.
	 */
	private final HashMap<String, ArrayList<NotifyItem>> records = new HashMap<>();

	@Before
	public void reset() throws Exception {
		// Routes AsyncTask work into the paused loader; without this the list would load at once,
		// with an empty recordMap.
		ShadowPausedAsyncTask.overrideExecutor(loader);
		// These statics outlive the activity, so each test starts from empty maps and with no
		// pending list.
		Main.recordMap.clear();
		Main.configuredApps.clear();
		Main.patternMap.clear();
		Main.extendedMap.clear();
		Main.dontTrackMap.clear();
		Main.pendingList = null;
		Constants.dismissOnClick = false;
		// Reset so a row marked by an earlier test does not colour a row here.
		Constants.markedRow = -1;
		// ChangelogDialog keeps a private static shown flag; resetting it by reflection lets each
		// test see the changelog dialog again.
		Field shown = ChangelogDialog.class.getDeclaredField("shown");
		shown.setAccessible(true);
		shown.set(null, false);
		// With 215 stored no changelog appears; the Xposed dialog test lowers it to 214 to bring
		// the changelog up, and sees confirming it write 215 back.
		prefs().edit().putLong("settings__version_code", 215).commit();
	}

	@After
	public void fullModeOff() {
		Constants.dismissOnClick = false;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private static void install(String pkg, String label, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// nonLocalizedLabel is the label the list shows; a blank label such as " " is shown as the
		// package in angle brackets.
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** Recorded notifications (title, text, ...) of a package. */
	private void record(String pkg, String... headText) {
		// Arguments come in title/text pairs, so record("com.beta", "Chat", "hi", "Chat", "ho")
		// stores two items; an odd count throws on the missing text. A second call for the same
		// package replaces its list.
		ArrayList<NotifyItem> list = new ArrayList<>();
		for (int i = 0; i < headText.length; i += 2) {
			list.add(new NotifyItem(headText[i], headText[i + 1]));
		}
		records.put(pkg, list);
	}

	private static Intent launcher() {
		// An explicit launcher intent aimed at the Launch0 component, as a tap on the home-screen
		// icon would send it.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(PKG, PKG + ".Launch0");
	}

	/** Main's resume reads the records from the module's service (none here), so they are put where Main keeps them before the list loads. */
	private <T extends Main> T open(Class<T> type, Intent intent) {
		// setup() runs create, start and resume, which queue the list load in the paused loader;
		// records are placed next, and only then does runAll() let the load read them.
		T main = Robolectric.buildActivity(type, intent).setup().get();
		Main.recordMap.putAll(records);
		loader.runAll();
		settle(main);
		return main;
	}

	/** Runs the main thread and the frames that move the drawers. */
	private static void settle(Main main) {
		// Forty steps of 25 ms advance one second of looper time; calling computeScroll each step
		// moves the drawer's settle animation on, because nothing is drawn in this environment.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			main.drawerLayout.computeScroll();
		}
	}

	private static ListView list(Main main) {
		return main.findViewById(R.id.list);
	}

	private static String rows(Main main) {
		ListView list = list(main);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row is the txt label, a space and the cld count.
			rows.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.txt)).getText())
					.append(' ').append(((TextView) row.findViewById(R.id.cld)).getText());
		}
		// Removing " |" and trimming drops the trailing space of rows with an empty count, so
		// "gamma " followed by "|NotifyClean " becomes "gamma|NotifyClean".
		return rows.toString().replace(" |", "|").trim();
	}

	private static int background(Main main, int position) {
		ListView list = list(main);
		// Assumes each row's background is a ColorDrawable; a transparent row gives 0, and any
		// other drawable would throw ClassCastException.
		return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
	}

	private static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog with no message still gives "title: ", which is what the changelog check
		// compares against.
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	/** Taps the positive button; its listener runs in the next message of the main thread. */
	private static void confirm() {
		// Idling first lets any pending show or layout work finish, so the latest dialog is on
		// screen and has its button before the click.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	private static String started() {
		// getNextStartedActivity consumes the intent, so each call sees the next start only once
		// and returns null when none is left.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName().replace(PKG, "");
	}

	private static void clickMenu(Main main, String title) {
		ListView menu = main.leftMenuList;
		// The loop skips the adapter's first and last positions and looks only at the ones between
		// for titles.
		for (int position = 1; position < menu.getAdapter().getCount() - 1; position++) {
			if (title.equals(menu.getAdapter().getItem(position))) {
				shadowOf(menu).performItemClick(position);
				return;
			}
		}
		// Fails the test outright, so a renamed or missing menu entry is reported by its title.
		throw new AssertionError("no menu entry " + title);
	}

	private static List<String> menuTitles(ListView menu) {
		List<String> titles = new ArrayList<>();
		for (int position = 1; position < menu.getAdapter().getCount() - 1; position++) {
			titles.add((String) menu.getAdapter().getItem(position));
		}
		return titles;
	}

	@Test
	public void startListsAppsWithRecordsSortedWithCounts() {
		install("com.alpha", "alpha", 1);
		install("com.beta", "Beta", 1);
		install("com.gamma", "gamma", 1);
		// A label of one space shows as "<com.blank>" and sorts ahead of the letters, which gives
		// the "<" section below.
		install("com.blank", " ", 1);
		install("com.apple", "Apple", 1);
		record("com.alpha", "Mail", "one new");
		record("com.apple", "Mail", "two new");
		record("com.beta", "Chat", "hi", "Chat", "ho");
		record("com.blank", "x", "y");
		// com.gone has records but is not installed, so the load drops its entry from recordMap.
		record("com.gone", "Gone", "uninstalled");
		Main main = Robolectric.buildActivity(Main.class, launcher()).setup().get();
		// The progress dialog is still showing here because the load is held in the paused
		// executor.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Main.recordMap.putAll(records);
		loader.runAll();
		settle(main);

		assertFalse(progress.isShowing());
		// Sorting ignores case (alpha, Apple, Beta). gamma is installed but has no records, so it
		// is left out. The count is the number of records, so Beta with two items shows 2.
		assertEquals("<com.blank> 1|alpha 1|Apple 1|Beta 2", rows(main));
		// fast scroll: one section a first letter, each leading to its first row
		SectionIndexer sections = (SectionIndexer) main.currentAdapter();
		assertEquals("[<, A, B]", Arrays.toString(sections.getSections()));
		// Section 2 is "B", and its first row is Beta at position 3. Position 2 holds Apple, which
		// belongs to section 1, "A".
		assertEquals(3, sections.getPositionForSection(2));
		assertEquals(1, sections.getSectionForPosition(2));
		// data of an app that is gone is dropped
		assertFalse(Main.recordMap.containsKey("com.gone"));
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// After loading, Main has posted a notification under id 1666.
		assertTrue(shadowOf(manager).getNotification(1666) != null);
	}

	@Test
	public void xposedCheckAndChangelogDialogsFollowInstallerAndStoredVersion() {
		Application app = app();
		// The "%1$s" placeholder of xposed_missed is filled with "2.4.1".
		String missing = app.getString(R.string.app_name) + ": " + app.getString(R.string.xposed_missed).replace("%1$s", "2.4.1");
		String inactive = app.getString(R.string.app_name) + ": " + app.getString(R.string.xposed_module);
		open(Main.class, launcher());
		assertEquals(missing, dialog());
		// An installer with versionCode 24 still gets the "missing" dialog, while 25 below passes
		// and gets the "not active" dialog instead.
		install("de.robv.android.xposed.installer", "Xposed Installer", 24);
		open(Main.class, launcher());
		assertEquals(missing, dialog());
		// the module's hook never replaces Main's check inside the app, so the module counts as not active
		install("de.robv.android.xposed.installer", "Xposed Installer", 25);
		open(Main.class, launcher());
		assertEquals(inactive, dialog());
		shadowOf(app.getPackageManager()).deletePackage("de.robv.android.xposed.installer");
		// The WSM manager at 212 is accepted just as the installer at 25 is.
		install("pro.burgerz.wsm.manager", "WSM", 212);
		open(Main.class, launcher());
		assertEquals(inactive, dialog());

		// A stored version below 215 makes the changelog dialog take the place of the Xposed
		// dialog on this start.
		prefs().edit().putLong("settings__version_code", 214).commit();
		open(Main.class, launcher());
		assertEquals(app.getString(R.string.dialoge_changelog_title) + ": ", dialog());
		confirm();
		assertEquals(215, prefs().getLong("settings__version_code", 0));
		// After the changelog has been confirmed, the next start shows the Xposed dialog again.
		open(Main.class, launcher());
		assertEquals(inactive, dialog());
	}

	@Test
	public void rowsMarkChosenAllInvertedAndDontTrack() {
		for (String name : new String[] { "a", "b", "c", "d", "e", "f" }) {
			install("com." + name, name, 1);
			record("com." + name, "Title " + name, "text");
		}
		// The apps are sorted a to f, so each position below is the index of its letter. a gets an
		// exact configured item, b the every-notification key, c the inverted logic option, d no
		// tracking, e a pattern and f nothing.
		Main.configuredApps.put("com.a", new ArrayList<>(Arrays.asList(new NotifyItem("Title a", "text"))));
		Main.configuredApps.put("com.b", new ArrayList<>(Arrays.asList(new NotifyItem(Constants.everyNotificationKey, ""))));
		Main.extendedMap.put("com.c", new HashSet<>(Arrays.asList("inversed_logic")));
		Main.dontTrackMap.add("com.d");
		Main.patternMap.put("com.e", new ArrayList<>(Arrays.asList(new NotifyItem("^.*$", "^x$"))));
		Main main = open(Main.class, launcher());

		// Exact items (a) and patterns (e) both colour the row 0xFFFF0000; b is lred, c is teal,
		// and d and f stay transparent.
		assertEquals(0xFFFF0000, background(main, 0));
		assertEquals(main.getResources().getColor(R.color.lred), background(main, 1));
		assertEquals(main.getResources().getColor(R.color.teal), background(main, 2));
		assertEquals(0, background(main, 3));
		assertEquals(0xFFFF0000, background(main, 4));
		assertEquals(0, background(main, 5));
		ListView list = list(main);
		// d and f both have transparent rows, so the exc icon tells them apart: the no-track icon
		// for d, the empty icon for f.
		assertSame(Main.dontTrackIcon, ((ImageView) list.getAdapter().getView(3, null, list).findViewById(R.id.exc)).getDrawable());
		assertSame(Main.emptyIcon, ((ImageView) list.getAdapter().getView(5, null, list).findViewById(R.id.exc)).getDrawable());
	}

	@Test
	public void tapOpensNotesAndLongPressOpensExtendedInFullModeOnly() {
		install("com.alpha", "alpha", 1);
		install("com.beta", "beta", 1);
		record("com.alpha", "a", "b");
		record("com.beta", "c", "d");
		Main main = open(Main.class, launcher());
		ListView list = list(main);

		// Position 1 is beta; the tap sets Constants.selectedIndex into pendingList before it
		// starts Notes.
		shadowOf(list).performItemClick(1);
		assertEquals(".Notes", started());
		assertEquals("com.beta", Main.pendingList.get(Constants.selectedIndex).packageName);

		AdapterView.OnItemLongClickListener longPress = list.getOnItemLongClickListener();
		// Outside full mode the long press is not consumed (false) and starts nothing; with
		// dismissOnClick set it returns true and opens Extended for alpha.
		assertFalse(longPress.onItemLongClick(list, list.getChildAt(0), 0, 0));
		assertNull(started());
		Constants.dismissOnClick = true;
		assertTrue(longPress.onItemLongClick(list, list.getChildAt(0), 0, 0));
		assertEquals(".Extended", started());
		assertEquals("com.alpha", Main.pendingList.get(Constants.selectedIndex).packageName);
	}

	@Test
	public void inlineSearchFiltersByLabelPackageAndTextsAndClears() {
		// With settings__searchr the inline search bar is shown, and the action-bar field
		// myFilterEdit is never created.
		prefs().edit().putBoolean("settings__searchr", true).commit();
		install("com.alpha", "alpha", 1);
		install("com.beta", "Beta", 1);
		install("org.gamma", "gamma", 1);
		record("com.alpha", "Parcel", "arrives today");
		record("com.beta", "Chat", "hi");
		// 140 strings make 70 records for gamma, one more than the 69 above which texts are no
		// longer searched.
		String[] many = new String[140];
		for (int i = 0; i < many.length; i++) {
			many[i] = "parcel " + i;
		}
		record("org.gamma", many);
		Main main = open(Main.class, launcher());
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_llayout).getVisibility());
		assertNull(main.myFilterEdit);
		EditText field = main.findViewById(R.id.search_edittext);

		// Matching ignores case ("BET" finds Beta) and also covers the package name ("org.gam"
		// finds gamma).
		field.setText("BET");
		assertEquals("Beta 1", rows(main));
		field.setText("org.gam");
		assertEquals("gamma 70", rows(main));
		// the tap opens the app of the filtered row
		shadowOf(list(main)).performItemClick(0);
		assertEquals(".Notes", started());
		assertEquals("org.gamma", Main.pendingList.get(Constants.selectedIndex).packageName);
		// texts of apps with more than 69 records are not searched
		field.setText("parcel");
		assertEquals("alpha 1", rows(main));

		// The clear button both empties the field and restores the full list.
		main.findViewById(R.id.search_ibutton).performClick();
		assertEquals("", field.getText().toString());
		assertEquals("alpha 1|Beta 1|gamma 70", rows(main));

		field.setText("chat");
		assertEquals("Beta 1", rows(main));
		// Opening a drawer also clears the inline search and restores every row.
		main.drawerLayout.openDrawer(Gravity.LEFT);
		settle(main);
		assertEquals("", field.getText().toString());
		assertEquals("alpha 1|Beta 1|gamma 70", rows(main));
		// opening and closing the drawer has the options menu prepared again
		assertFalse(main.skipMenuVibration);
		main.drawerLayout.closeDrawers();
		settle(main);
		assertFalse(main.skipMenuVibration);
	}

	@Test
	public void actionBarSearchFiltersClearsAndDrawerResetsTheList() {
		install("com.alpha", "alpha", 1);
		install("com.beta", "beta", 1);
		record("com.alpha", "Parcel", "arrives");
		record("com.beta", "Chat", "hi");
		Main main = open(Main.class, launcher());
		// Without settings__searchr the inline bar is GONE and filtering goes through myFilterEdit
		// in the action bar.
		assertEquals(View.GONE, main.findViewById(R.id.search_llayout).getVisibility());

		// "arriv" matches only alpha's text "arrives", so the search covers texts as well as
		// labels.
		main.myFilterEdit.setText("arriv");
		assertEquals("alpha 1", rows(main));
		((View) main.myFilterEdit.getParent()).findViewById(R.id.saction_ibutton).performClick();
		assertEquals("", main.myFilterEdit.getText().toString());
		assertEquals("alpha 1|beta 1", rows(main));

		main.myFilterEdit.setText("com.beta");
		assertEquals("beta 1", rows(main));
		// Opening the right drawer resets the list to all rows, just as the left one resets the
		// inline search.
		main.drawerLayout.openDrawer(Gravity.RIGHT);
		settle(main);
		assertEquals("alpha 1|beta 1", rows(main));
	}

	@Test
	public void sideMenuEntriesOpenWhatTheirTitlesSay() {
		Main main = open(Main.class, launcher());
		List<String> titles = menuTitles(main.leftMenuList);
		assertEquals(Arrays.asList("Help", "Logfile", "Settings", "Reload", "About", "Exit"), titles);
		// Both drawers carry the same entries.
		assertEquals(titles, menuTitles(main.rightMenuList));

		List<String> opened = new ArrayList<>();
		for (int position = 1; position <= titles.size(); position++) {
			// Even positions are clicked in the right list and odd ones in the left, which tests
			// both lists' listeners with one loop.
			shadowOf(position % 2 == 0 ? main.rightMenuList : main.leftMenuList).performItemClick(position);
			String activity = started();
			// Entries that start nothing show a dialog instead, so its message is recorded. Help,
			// Reload and Exit open dialogs; Logfile, Settings and About start activities.
			opened.add(activity != null ? activity : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// Dismissing the latest dialog every round keeps a dialog from one entry from being
			// read as the next entry's result.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		assertEquals(Arrays.asList(main.getString(R.string.help_head) + "\n" + main.getString(R.string.help_text) + "\n",
				".Logfile", ".Settings", main.getString(R.string.reload_msg), ".About", main.getString(R.string.close_question)),
				opened);
		settle(main);

		// the MENU key and home toggle the drawer; a menu entry closes it
		KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// The MENU key is consumed (true) and opens the left drawer; a second press closes it.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey));
		settle(main);
		assertTrue(main.drawerLayout.isDrawerOpen(Gravity.LEFT));
		main.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey);
		settle(main);
		assertFalse(main.drawerLayout.isDrawerOpen(Gravity.LEFT));
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		settle(main);
		assertTrue(main.drawerLayout.isDrawerOpen(Gravity.LEFT));
		clickMenu(main, "About");
		settle(main);
		assertFalse(main.drawerLayout.isDrawerOpen(Gravity.LEFT));
	}

	@Test
	public void reloadWipesDataAndRestartsExitAppliesAndCloses() throws Exception {
		Main main = open(Main.class, launcher());
		File data = new File(main.getFilesDir(), "NotifyClean.packages");
		File icon = new File(main.getCacheDir(), "com.alpha.png");
		File log = new File(main.getCacheDir(), "NotifyClean.log");
		assertTrue(data.createNewFile() && icon.createNewFile() && log.createNewFile());

		clickMenu(main, "Reload");
		confirm();
		// Reload deletes the data and icon files but keeps the log.
		assertFalse(data.exists() || icon.exists());
		assertTrue(log.exists());
		Intent restart = shadowOf(app()).getNextStartedActivity();
		assertEquals(PKG, restart.getComponent().getPackageName());
		// The restart intent targets this app with FLAG_ACTIVITY_CLEAR_TASK, so the old task is
		// replaced.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		clickMenu(main, "Exit");
		// Exit only asks; the activity finishes after confirm().
		assertFalse(main.isFinishing());
		confirm();
		assertTrue(main.isFinishing());
	}

	@Test
	public void fullModeMenuCleansUpNotesAndShowsAllApps() {
		install("com.alpha", "alpha", 1);
		install("com.beta", "beta", 1);
		install("com.gamma", "gamma", 1);
		record("com.alpha", "keep", "me", "drop", "me");
		record("com.beta", "drop", "too");
		Main.configuredApps.put("com.alpha", new ArrayList<>(Arrays.asList(new NotifyItem("keep", "me"))));
		// A bare ACTION_MAIN intent is enough, because buildActivity fills in the FullMain
		// component.
		Main main = open(FullMain.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(Arrays.asList("Clean up notes", "Show all apps", "Help", "Logfile", "Settings", "Reload", "About", "Exit"),
				menuTitles(main.leftMenuList));

		clickMenu(main, "Clean up notes");
		assertEquals(main.getString(R.string.notes_clear_all_notes), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		// The clean-up keeps only alpha's configured item "keep" and replaces beta's records with
		// a single clearNotificationKey item.
		assertEquals("keep", Main.recordMap.get("com.alpha").get(0).key);
		assertEquals(1, Main.recordMap.get("com.alpha").size());
		assertEquals(Constants.clearNotificationKey, Main.recordMap.get("com.beta").get(0).key);
		settle(main);
		// the screen is built again and reloads the records
		assertTrue(main.isDestroyed());

		// open() copies the test's original records back in, so the counts shown are 2 and 1
		// again.
		main = open(FullMain.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("alpha 2|beta 1", rows(main));
		clickMenu(main, "Show all apps");
		assertEquals(main.getString(R.string.settings_all_apps_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		// Confirming writes settings__showall_enabled and finishes the activity, so the setting
		// takes effect on the next start.
		assertTrue(prefs().getBoolean("settings__showall_enabled", false));
		assertTrue(main.isFinishing());

		main = open(FullMain.class, new Intent(Intent.ACTION_MAIN));
		// With show-all on, installed apps without records (gamma, and this app listed as
		// NotifyClean) appear with an empty count, and the menu no longer offers the entry.
		assertEquals("alpha 2|beta 1|gamma|NotifyClean", rows(main));
		assertFalse(menuTitles(main.leftMenuList).contains("Show all apps"));
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
	public void tabletKeepsBothDrawersOpenAndHomeRefreshesAndOpensAbout() {
		Main main = open(Main.class, launcher());
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, main.drawerLayout.getDrawerLockMode(Gravity.LEFT));
		assertTrue(main.drawerLayout.isDrawerOpen(Gravity.LEFT) && main.drawerLayout.isDrawerOpen(Gravity.RIGHT));

		// the action bar shows the home button (the app's theme)
		assertTrue((main.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// On this layout home is consumed: it starts About and sends ACTION_REFRESH, and the
		// drawers stay open.
		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertEquals(".About", started());
		List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
		assertEquals(Constants.ACTION_REFRESH, broadcasts.get(broadcasts.size() - 1).getAction());
		assertTrue(main.drawerLayout.isDrawerOpen(Gravity.LEFT));
	}

	@Test
	public void donatePromptShowsDonateTextOrStartsDonatorApp() {
		Main main = open(Main.class, launcher());
		main.findViewById(R.id.add_txt).performClick();
		AlertDialog donate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Donate", shadowOf(donate).getTitle());
		String text = shadowOf((WebView) donate.findViewById(R.id.dialoge_content)).getLastLoadDataWithBaseURL().data;
		// The donate text loaded into the WebView must mention PayPal and must not contain the
		// empty marker "<!--  -->"; no activity is started.
		assertTrue(text, text.contains("PayPal") && !text.contains("<!--  -->"));
		assertNull(started());

		ComponentName donator = new ComponentName("de.peldevel.apk.defimdonator", "de.peldevel.apk.defimdonator.Start");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// Once the donator package has a launcher activity, the same click starts it, and
		// confirming the dialog stores settings__donated.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(donator);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(donator, filter);
		main.findViewById(R.id.add_txt).performClick();
		assertEquals(donator.getClassName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		confirm();
		assertTrue(prefs().getBoolean("settings__donated", false));
	}

	@Test
	public void notificationOpensMainScrolledToThePackageAndMarksIt() {
		for (int i = 0; i < 30; i++) {
			// Thirty apps, app00 to app29, sort into rows 0 to 29, so com.app20 ends up at
			// position 20.
			String name = String.format("com.app%02d", i);
			install(name, "App " + String.format("%02d", i), 1);
			record(name, "Title", "text");
		}
		// Xnotify turns ACTION_NOTIFY with a package extra into an activity start; that started
		// intent then opens Main.
		new Xnotify().onReceive(app(), new Intent(Constants.ACTION_NOTIFY).putExtra(Constants.EXTRA_PACKAGE, "com.app20"));
		Intent intent = shadowOf(app()).getNextStartedActivity();
		Main main = open(Main.class, intent);

		assertEquals("com.app20", ReceiverState.getInstance().packageName);
		// The list is scrolled so that row 18 is at the top, two rows above the target row 20.
		assertEquals(18, list(main).getFirstVisiblePosition());
		// Only the target row gets the blue mark 0xFF0000FF; its neighbour at 19 stays
		// transparent.
		assertEquals(0xFF0000FF, background(main, 20));
		assertEquals(0, background(main, 19));
		// a tap clears the mark
		shadowOf(list(main)).performItemClick(20);
		assertEquals(0, background(main, 20));
	}
}
