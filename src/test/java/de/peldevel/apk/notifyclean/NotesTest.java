/*
 * Drives Main, Notes, Patterns and PattEdit under Robolectric the way a user taps through them.
 * setUp installs three fake apps and turns show-all on, then startMain filters Main's list to
 * Alpha and Charlie. open seeds Alpha's records and taps the first row, and next builds whichever
 * activity was started last. Main and Constants hold static state shared by every test, so reset
 * clears it and makes async tasks run inline. Results are checked on screen and in the serialized
 * files under the files dir, which read loads and keys flattens into comparable strings.
 */
package de.peldevel.apk.notifyclean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.pattern.NotifyItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Notes, Patterns and PattEdit, opened from Main's list as the user does it. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	/**
	 * Only Alpha and Charlie contain "ha", so the filtered list holds those two and Bravo is
	 * always skipped.
	 */
	static final String ALPHA = "com.dev.alpha", BRAVO = "com.dev.bravo", CHARLIE = "com.dev.charlie";
	/**
	 * Opaque red as an ARGB int, compared with the ColorDrawable colour that marked rows and the
	 * catch-all get.
	 */
	static final int RED = 0xffff0000;
	Context ctx;
	Main main;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// Cleared before installing because Main's maps are static and would otherwise carry
		// entries over from an earlier test.
		reset();
		for (String[] app : new String[][] { { ALPHA, "Alpha" }, { BRAVO, "Bravo" }, { CHARLIE, "Charlie" } })
			install(ctx, app[0], app[1]);
		// show-all lists the installed apps: the recorded texts come from the module's service
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("settings__showall_enabled", true)
				.putBoolean("settings__searchr", true).commit();
	}

	@After
	public void tearDown() {
		Constants.dismissOnClick = false;
	}

	/**
	 * Empties every static collection Main keeps and resets the flag. Running paused AsyncTasks
	 * through Runnable::run makes saves finish on the calling thread, before the asserts read the
	 * files.
	 */
	static void reset() {
		Constants.dismissOnClick = false;
		Main.configuredApps.clear();
		Main.recordMap.clear();
		Main.patternMap.clear();
		Main.extendedMap.clear();
		Main.priorityMap.clear();
		Main.dontTrackMap.clear();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void install(Context ctx, String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// nonLocalizedLabel gives the label that Main's list and the Notes header show.
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(ctx.getPackageManager()).installPackage(info);
	}

	static void idle() {
		// Robolectric's main looper is paused, so posted work only runs when this is called after
		// each action.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts Main, filters its list by "ha" (Alpha, Charlie) and returns the list. */
	static Main startMain() {
		Intent launch = new Intent(Intent.ACTION_MAIN).setClassName("de.peldevel.apk.notifyclean", "de.peldevel.apk.notifyclean.Launch0");
		// setup() runs the create, start and resume steps, and the following idle lets Main fill
		// its list before the filter text is set.
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		idle();
		((EditText) main.findViewById(R.id.search_edittext)).setText("ha");
		return main;
	}

	/**
	 * Takes the intent the activity started most recently, checks its target class and builds the
	 * target from that intent, so extras reach it just as on a device. It fails if nothing was
	 * started.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	Notes openNotes(NotifyItem... records) {
		main = startMain();
		return open(records);
	}

	Notes open(NotifyItem... records) {
		// Notes reads Main.recordMap when it opens, so the records must be in place before the
		// tap. A fresh ArrayList is used because Notes changes the list and Arrays.asList is
		// fixed-size.
		Main.recordMap.put(ALPHA, new ArrayList<>(Arrays.asList(records)));
		ListView list = main.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return next(main, Notes.class);
	}

	static void click(ListView list, int position) {
		// The row view is built fresh by the adapter, and the position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static void menu(Activity activity, int id) {
		// Looks in the options menu Robolectric recorded for the activity, so the item must have
		// been created for the current mode.
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(id);
		assertNotNull("menu item " + id, item);
		activity.onOptionsItemSelected(item);
		idle();
	}

	static void yes() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Assumes a dialog was shown. The idle lets the positive action's posted work and saves
		// complete.
		idle();
	}

	static Object read(Context ctx, String suffix) throws Exception {
		// The file name is "NotifyClean" plus the suffix, e.g. ".packages" gives
		// NotifyClean.packages. It throws if the file was never written.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(ctx.getFilesDir(), "NotifyClean" + suffix)))) {
			return in.readObject();
		}
	}

	/**
	 * Turns a list of NotifyItem into "key|label;" per item in list order, e.g. Mail/from Eve then
	 * News/today gives "Mail|from Eve;News|today;". It throws ClassCastException if the object is
	 * not an ArrayList.
	 */
	static String keys(Object items) {
		StringBuilder sb = new StringBuilder();
		for (Object o : (ArrayList<?>) items)
			sb.append(((NotifyItem) o).key).append('|').append(((NotifyItem) o).label).append(';');
		return sb.toString();
	}

	static int color(View v) {
		// Yields 0 for any other background, so assertNotEquals(RED, …) also holds for a view with
		// no colour at all.
		return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
	}

	@Test
	public void tapMarksNotesAndAllNotifications() throws Exception {
		Notes notes = openNotes(new NotifyItem("News", "today"), new NotifyItem("Mail", "from Eve"), new NotifyItem("Mail", "from Bob"));
		assertEquals("Alpha", ((TextView) notes.findViewById(R.id.heeeader)).getText().toString());
		ListView list = notes.findViewById(android.R.id.list);
		// The list is not in the given order: row 0 is Mail/from Bob, row 1 Mail/from Eve and row
		// 2 News/today, which the later clicks rely on.
		assertEquals("Mail", ((NotifyItem) list.getAdapter().getItem(0)).key);
		click(list, 1);
		click(list, 2);
		assertEquals(RED, color(list.getAdapter().getView(1, null, list))); // marked rows show red
		// The saved order follows the rows that were tapped: Eve (row 1), then News (row 2).
		assertEquals("Mail|from Eve;News|today;", keys(((HashMap<?, ?>) read(ctx, ".packages")).get(ALPHA)));
		click(list, 1); // a second tap unmarks
		assertEquals("News|today;", keys(((HashMap<?, ?>) read(ctx, ".packages")).get(ALPHA)));

		TextView any = notes.findViewById(R.id.anynote);
		// Patterns are put straight into the static map so the catch-all tap has something to
		// remove.
		Main.patternMap.put(ALPHA, new ArrayList<>(Arrays.asList(new NotifyItem("^M.*$", "^.*$"))));
		any.performClick(); // the catch-all is the only choice, and drops the patterns
		assertFalse(((HashMap<?, ?>) read(ctx, ".patterns")).containsKey(ALPHA));
		// The catch-all is saved as one item with everyNotificationKey and an empty label,
		// replacing the marked notes.
		assertEquals(Constants.everyNotificationKey + "|;", keys(((HashMap<?, ?>) read(ctx, ".packages")).get(ALPHA)));
		assertEquals(RED, color(any));
		click(list, 0); // a note replaces the catch-all
		// Row 0 is Mail/from Bob. This is checked in memory through configuredApps rather than in
		// the file.
		assertEquals("Mail|from Bob;", keys(Main.configuredApps.get(ALPHA)));
		assertNotEquals(RED, color(any));
		any.performClick();
		// The first tap sets the catch-all again and the second unsets it. With nothing left
		// marked, the app's key leaves the file.
		any.performClick(); // clears it
		assertFalse(((HashMap<?, ?>) read(ctx, ".packages")).containsKey(ALPHA));
	}

	@Test
	public void dontTrackBoxSavesTheApp() throws Exception {
		Notes notes = openNotes(new NotifyItem("Mail", "from Eve"));
		View box = notes.findViewById(R.id.checkBoxDNT);
		// Each tap toggles the app's membership in the serialized set.
		box.performClick();
		assertTrue(((HashSet<?>) read(ctx, ".dontrack")).contains(ALPHA));
		box.performClick();
		assertFalse(((HashSet<?>) read(ctx, ".dontrack")).contains(ALPHA));
	}

	@Test
	public void longPressCopiesTheNote() {
		Notes notes = openNotes(new NotifyItem("Mail", "v1.2 ready"));
		ListView list = notes.findViewById(android.R.id.list);
		// true means the long click was consumed. It copies the note and stores its head and text
		// in preferences, and the pattern test relies on this before it pastes.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0));
		ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("NotifyClean\nMail\nv1.2 ready", clip.getText().toString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		assertEquals("Mail", prefs.getString("settings__clip_head", null));
		assertEquals("v1.2 ready", prefs.getString("settings__clip_text", null));
	}

	@Test
	public void menuRestartsAppAndClearsNotes() {
		ComponentName start = new ComponentName(ALPHA, ALPHA + ".Start");
		// A launcher activity for Alpha lets the restart resolve a launch intent for the package.
		shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(start);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(start, launcher);
		Notes notes = openNotes(new NotifyItem("Mail", "from Eve"), new NotifyItem("News", "today"));
		// Item 2 is missing because dismissOnClick is false here.
		assertNull(shadowOf(notes).getOptionsMenu().findItem(2)); // clear apps: full mode only

		menu(notes, 1);
		yes(); // su fails here: the app is started again all the same
		// The restart launches the component found through the CATEGORY_LAUNCHER filter.
		assertEquals(start, shadowOf(notes).getNextStartedActivity().getComponent());

		// Row 1 is News/today. After clearing, only this marked record remains in recordMap and
		// Notes finishes.
		click((ListView) notes.findViewById(android.R.id.list), 1);
		menu(notes, 3);
		yes();
		assertEquals("News|today;", keys(Main.recordMap.get(ALPHA)));
		assertTrue(notes.isFinishing());
	}

	@Test
	public void fullModeClearsAppDataAndOpensMore() throws Exception {
		main = startMain();
		Constants.dismissOnClick = true; // behind the licence check that Main ran
		Main.showAllEnabled = false; // clear apps is offered outside show-all only
		Notes notes = open(new NotifyItem("Mail", "from Eve"));
		// Item 4 opens Extended.
		menu(notes, 4);
		assertEquals(Extended.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());

		// Gives Alpha an entry in .packages, .dontrack and .extended so menu item 2 has something
		// to remove from each.
		click((ListView) notes.findViewById(android.R.id.list), 0);
		notes.findViewById(R.id.checkBoxDNT).performClick();
		Main.extendedMap.put(ALPHA, new HashSet<>(Arrays.asList("inversed_logic")));
		menu(notes, 2);
		yes();
		assertFalse(((HashMap<?, ?>) read(ctx, ".packages")).containsKey(ALPHA));
		assertFalse(((HashSet<?>) read(ctx, ".dontrack")).contains(ALPHA));
		assertFalse(((HashMap<?, ?>) read(ctx, ".extended")).containsKey(ALPHA));
		assertFalse(Main.recordMap.containsKey(ALPHA));
		assertTrue(notes.isFinishing());
	}

	static void swipe(View v, float fromX, float toX) {
		// Down, a move at the midpoint, and up 20 ms later, all along y = 100. The idle lets the
		// gesture's handling take effect.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}

	@Test
	public void headerAndSwipeStepThroughFilteredApps() {
		Notes notes = openNotes(new NotifyItem("Mail", "from Eve"));
		notes.findViewById(R.id.heeeader).performClick(); // Bravo is filtered out
		assertEquals("Charlie", ((TextView) notes.findViewById(R.id.heeeader)).getText().toString());
		notes.findViewById(R.id.heeeader).performClick(); // last one: stays
		assertEquals(CHARLIE, notes.packageName);
		// A long press jumps back to the first app in the filtered list.
		notes.findViewById(R.id.heeeader).performLongClick();
		assertEquals("Alpha", ((TextView) notes.findViewById(R.id.heeeader)).getText().toString());
		// A right-to-left swipe advances to the next app, and the left-to-right swipe below steps
		// back.
		swipe(notes.findViewById(R.id.anynote), 400, 50);
		assertEquals("Charlie", ((TextView) notes.findViewById(R.id.heeeader)).getText().toString());
		swipe(notes.findViewById(R.id.anynote), 50, 400);
		assertEquals(ALPHA, notes.packageName);
	}

	@Test
	public void patternsAddPasteSaveAndDelete() throws Exception {
		main = startMain();
		// The pattern button needs this flag.
		Constants.dismissOnClick = true;
		Notes notes = open(new NotifyItem("Mail", "v1.2 ready"));
		ListView list = notes.findViewById(android.R.id.list);
		// The long press copies the note (see longPressCopiesTheNote) and reveals the pattern
		// button.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(View.VISIBLE, notes.findViewById(R.id.pattern).getVisibility());
		notes.findViewById(R.id.pattern).performClick();
		Patterns patterns = next(notes, Patterns.class);
		assertEquals("Alpha", ((TextView) patterns.findViewById(R.id.heeeader)).getText().toString());

		patterns.findViewById(R.id.pattern_add).performClick();
		PattEdit edit = next(patterns, PattEdit.class);
		// A new pair starts with the match-all head "^.*$".
		assertEquals("^.*$", ((TextView) edit.findViewById(R.id.editHead)).getText().toString());
		assertNull(shadowOf(edit).getOptionsMenu().findItem(Menu.FIRST)); // no delete for a new pair
		menu(edit, Menu.FIRST + 3);
		yes(); // paste
		// The paste anchors the copied texts with ^ and $ and escapes regex characters, so "v1.2
		// ready" becomes "^v1\\.2 ready$".
		assertEquals("^Mail$", ((TextView) edit.findViewById(R.id.editHead)).getText().toString());
		assertEquals("^v1\\.2 ready$", ((TextView) edit.findViewById(R.id.editText)).getText().toString());
		menu(edit, Menu.FIRST + 2);
		assertTrue(edit.isFinishing());

		// an empty and an invalid regex are kept as typed
		patterns.findViewById(R.id.pattern_add).performClick();
		edit = next(patterns, PattEdit.class);
		((TextView) edit.findViewById(R.id.editHead)).setText("");
		((TextView) edit.findViewById(R.id.editText)).setText("[");
		menu(edit, Menu.FIRST + 2);
		// The empty head and the unbalanced "[" are saved unchanged after the pasted pair.
		assertEquals("^Mail$|^v1\\.2 ready$;|[;", keys(((HashMap<?, ?>) read(ctx, ".patterns")).get(ALPHA)));
		patterns.findViewById(R.id.pattern_add).performClick();
		edit = next(patterns, PattEdit.class);
		menu(edit, Menu.FIRST + 3);
		yes();
		menu(edit, Menu.FIRST + 2); // a known pair is not added twice
		// Pasting the same Mail pair again and saving leaves the count at two.
		assertEquals(2, Main.patternMap.get(ALPHA).size());

		patterns = Robolectric.buildActivity(Patterns.class, patterns.getIntent()).setup().get(); // the list, shown again
		ListView rows = patterns.findViewById(android.R.id.list);
		// The empty-head pair comes first, so row 1 is the pasted Mail pair and row 0 is the "["
		// pair.
		assertEquals("", ((NotifyItem) rows.getAdapter().getItem(0)).key);
		click(rows, 1);
		edit = next(patterns, PattEdit.class);
		assertEquals("^Mail$", ((TextView) edit.findViewById(R.id.editHead)).getText().toString());
		edit.onBackPressed();
		assertFalse(edit.isFinishing()); // back asks first
		menu(edit, Menu.FIRST);
		yes(); // delete removes the pair that was opened
		assertEquals("|[;", keys(((HashMap<?, ?>) read(ctx, ".patterns")).get(ALPHA)));
		assertTrue(edit.isFinishing());

		// Row 0 is the "[" pair, now the only one left for Alpha.
		click(rows, 0);
		edit = next(patterns, PattEdit.class);
		menu(edit, Menu.FIRST);
		yes(); // the last pair takes the app's entry with it
		assertFalse(((HashMap<?, ?>) read(ctx, ".patterns")).containsKey(ALPHA));

		// an editor for an app the list no longer holds closes at its start (Android then skips its resume)
		Intent gone = new Intent(edit.getIntent()).putExtra("position_app", 99);
		// Position 99 is past the end of the app list. Only create() runs, and finishing there is
		// enough.
		assertTrue(Robolectric.buildActivity(PattEdit.class, gone).create().get().isFinishing());
	}
}
