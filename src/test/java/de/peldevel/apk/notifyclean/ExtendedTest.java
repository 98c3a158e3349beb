/*
 * Robolectric tests for Extended. open() starts Main through NotesTest's helpers, turns full mode
 * on, long-presses the first row (Alpha) and builds Extended from the intent that press started.
 * Each test clicks radio buttons, check boxes, the header or menu items. It then checks the
 * per-package sets in the ".extended" map and the numbers in the ".prioscor" map, both read back
 * through NotesTest's read. setUp runs NotesTest's setUp on a throwaway instance, so only the
 * static state it leaves carries over.
 */
package de.peldevel.apk.notifyclean;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.dinglisch.android.tasker.TaskerIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import de.peldevel.apk.notifyclean.config.Constants;

import static de.peldevel.apk.notifyclean.NotesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Extended: per-app priority and flags, opened by a long-press in Main's list (full mode). */
@RunWith(RobolectricTestRunner.class)
public class ExtendedTest {
	Context ctx;
	/**
	 * Kept so tests can pause and resume Extended, which makes it load its values again.
	 */
	ActivityController<Extended> controller;

	@Before
	public void setUp() {
		new NotesTest().setUp();
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// dismissOnClick is static, so without this reset the full mode that open() sets would
		// carry into other tests.
		Constants.dismissOnClick = false;
	}

	Extended open() {
		Main main = startMain();
		Constants.dismissOnClick = true; // behind the licence check that Main ran
		ListView list = main.findViewById(R.id.list);
		// The listener must return true, meaning it took the press; it gets a freshly built row
		// view for position 0.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0));
		// getNextStartedActivity removes the intent it returns, so a second call would see the
		// next one.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Extended.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(Extended.class, intent).setup();
		idle();
		return controller.get();
	}

	/**
	 * Sends a down and an up event for each key, so the field's own key handling applies; that is
	 * why the letter A typed later leaves no trace.
	 */
	static void type(EditText field, int... keys) {
		for (int key : keys) {
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
	}

	String flags(String pkg) throws Exception {
		Object set = ((HashMap<?, ?>) read(ctx, ".extended")).get(pkg);
		// A TreeSet sorts the package's flags, giving a stable string such as "[a, b]"; no entry
		// gives "".
		return set == null ? "" : new TreeSet<Object>((HashSet<?>) set).toString();
	}

	Object prio(String pkg) throws Exception {
		// null when the package has no stored priority.
		return ((HashMap<?, ?>) read(ctx, ".prioscor")).get(pkg);
	}

	@Test
	public void boxesAndPriorityAreSavedForTheModule() throws Exception {
		Extended ext = open();
		assertEquals("Alpha", ((TextView) ext.findViewById(R.id.heeeader)).getText().toString());
		EditText num = ext.findViewById(R.id.radioNotify__score_prio_num);
		// Max stores 20 at once and shows it in a disabled number field.
		ext.findViewById(R.id.radioNotify__score_prio_max).performClick();
		assertEquals(20, prio(ALPHA));
		assertEquals("20", num.getText().toString());
		assertFalse(num.isEnabled());

		ext.findViewById(R.id.radioNotify__score_prio_own).performClick();
		assertTrue(num.isEnabled());
		num.setText("");
		num.requestFocus();
		type(num, KeyEvent.KEYCODE_MINUS); // not a number yet: saved as 0, the text stays
		assertEquals(0, prio(ALPHA));
		// The letter adds nothing, so the keys "-", "1", "2", "A" leave "-12", and the value is
		// saved again as digits arrive.
		type(num, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_A);
		assertEquals("-12", num.getText().toString());
		assertEquals(-12, prio(ALPHA));

		ext.findViewById(R.id.checkBox__dont_show_icon).performClick();
		ext.findViewById(R.id.checkBox__inversed_logic).performClick();
		ext.findViewById(R.id.checkBox__private_mode).performClick(); // also checks the default app icon
		assertTrue(((CheckBox) ext.findViewById(R.id.checkBox__default_appicon)).isChecked());
		// The stored names differ from the box ids: dont_show_icon saves compat_hideicon and
		// private_mode saves do_privat_mode.
		assertEquals("[compat_hideicon, default_appicon, do_privat_mode, inversed_logic]", flags(ALPHA));
		ext.findViewById(R.id.checkBox__dont_show_icon).performClick();
		// Choosing not removes the priority entry and empties the field rather than storing a
		// number.
		ext.findViewById(R.id.radioNotify__score_prio_not).performClick();
		assertEquals("[default_appicon, do_privat_mode, inversed_logic]", flags(ALPHA));
		assertNull(prio(ALPHA));
		assertEquals("", num.getText().toString());

		menu(ext, 2); // restart app asks first (RootHelper; NotesTest presses yes)
		assertEquals("Alpha", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void priorityChoicesShowTheSavedValue() throws Exception {
		Extended ext = open();
		RadioGroup group = ext.findViewById(R.id.extended_prio_GROUP);
		// Each pair is a stored priority and the button it must select; 5 matches no fixed step,
		// so it selects own and is the only case that enables the field.
		int[][] shown = { { 20, R.id.radioNotify__score_prio_max }, { -10, R.id.radioNotify__score_prio_low },
				{ -20, R.id.radioNotify__score_prio_min }, { 5, R.id.radioNotify__score_prio_own } };
		for (int[] choice : shown) {
			Main.priorityMap.put(ALPHA, choice[0]);
			// Extended reads Main.priorityMap again on resume, and the group is looked up once
			// more after it.
			controller.pause().resume();
			group = ext.findViewById(R.id.extended_prio_GROUP);
			assertEquals(choice[1], group.getCheckedRadioButtonId());
			assertEquals(String.valueOf(choice[0]), ((EditText) ext.findViewById(R.id.radioNotify__score_prio_num)).getText().toString());
			assertEquals(choice[0] == 5, ext.findViewById(R.id.radioNotify__score_prio_num).isEnabled());
		}
		ext.findViewById(R.id.radioNotify__score_prio_low).performClick();
		assertEquals(-10, prio(ALPHA));
		ext.findViewById(R.id.radioNotify__score_prio_min).performClick();
		assertEquals(-20, prio(ALPHA));
		Main.priorityMap.remove(ALPHA);
		// With no entry left, resume selects not.
		controller.pause().resume();
		assertEquals(R.id.radioNotify__score_prio_not, ((RadioGroup) ext.findViewById(R.id.extended_prio_GROUP)).getCheckedRadioButtonId());
	}

	@Test
	public void statusBarGroupFlagFollowsTheGroupMode() throws Exception {
		// Group mode 2 works on g_everybut: the box shows and toggles that flag while the
		// g_nonexcpt entry stays as it is.
		ctx.getSharedPreferences(Constants.PREFERENCES_NAME, 0).edit().putInt("settings__groupys", 2).commit();
		Main.extendedMap.put(ALPHA, new HashSet<>(Arrays.asList("g_nonexcpt")));
		Extended ext = open();
		assertEquals(View.VISIBLE, ext.findViewById(R.id.lLayout__statusbar).getVisibility());
		ext.findViewById(R.id.checkBox__sbar_toggle).performClick();
		assertEquals("[g_everybut, g_nonexcpt]", flags(ALPHA)); // the other mode's flag is kept
		ext.findViewById(R.id.checkBox__sbar_toggle).performClick();
		assertEquals("[g_nonexcpt]", flags(ALPHA));

		// Mode 3 works on g_nonexcpt, still set, so the box comes back checked; unchecking it
		// empties the set.
		ctx.getSharedPreferences(Constants.PREFERENCES_NAME, 0).edit().putInt("settings__groupys", 3).commit();
		controller.pause().resume();
		assertTrue(((CheckBox) ext.findViewById(R.id.checkBox__sbar_toggle)).isChecked());
		ext.findViewById(R.id.checkBox__sbar_toggle).performClick();
		assertEquals("", flags(ALPHA)); // no flag left: no entry
		// An empty set is not stored; the package's key goes too.
		assertFalse(((HashMap<?, ?>) read(ctx, ".extended")).containsKey(ALPHA));
	}

	@Test
	public void taskerBoxesSendAnEventWhenTaskerTakesIt() throws Exception {
		Extended ext = open();
		ext.findViewById(R.id.checkBox__tasker_allowd).performClick(); // Tasker missing: saved only
		assertEquals("[tasker_allowd]", flags(ALPHA));
		// Without a receiver, no ACTION_TASK broadcast is sent.
		assertTrue(taskerEvents().isEmpty());

		String tasker = "net.dinglisch.android.taskerm";
		// The package, a receiver that answers ACTION_TASK and the run-tasks permission are added,
		// and after that the next clicks send events.
		install(ctx, tasker, "Tasker");
		ComponentName receiver = new ComponentName(tasker, tasker + ".TaskReceiver");
		shadowOf(ctx.getPackageManager()).addReceiverIfNotPresent(receiver);
		shadowOf(ctx.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(TaskerIntent.ACTION_TASK));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TaskerIntent.PERMISSION_RUN_TASKS);
		ext.findViewById(R.id.checkBox__tasker_denied).performClick();
		// This second click unchecks allowd, leaving only tasker_denied saved; each of the two
		// clicks sends an event.
		ext.findViewById(R.id.checkBox__tasker_allowd).performClick();
		assertEquals("[tasker_denied]", flags(ALPHA));
		List<Intent> events = taskerEvents();
		assertEquals(2, events.size());
		Intent denied = events.get(0);
		assertEquals("NotifyClean", denied.getStringExtra(TaskerIntent.EXTRA_TASK_NAME));
		assertEquals(ALPHA, denied.getStringExtra("%name"));
		assertEquals("NotifyClean", denied.getStringExtra("%head"));
		assertEquals(ctx.getString(R.string.tasker_denied_changed), denied.getStringExtra("%body"));
		// Checking denied carries %mode "false", and unchecking allowd then carries "true".
		assertEquals("false", denied.getStringExtra("%mode"));
		assertEquals("true", events.get(1).getStringExtra("%mode"));
	}

	List<Intent> taskerEvents() {
		List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only intents with action ACTION_TASK are kept, in the order they were sent.
		all.removeIf(i -> !TaskerIntent.ACTION_TASK.equals(i.getAction()));
		return all;
	}

	@Test
	public void headerAndSwipeStepToOtherApps() throws Exception {
		// Set before opening, so the low button shows once the header steps to Charlie.
		Main.priorityMap.put(CHARLIE, -10);
		Extended ext = open();
		ext.findViewById(R.id.heeeader).performClick(); // Bravo is filtered out
		assertEquals("Charlie", ((TextView) ext.findViewById(R.id.heeeader)).getText().toString());
		assertEquals(R.id.radioNotify__score_prio_low, ((RadioGroup) ext.findViewById(R.id.extended_prio_GROUP)).getCheckedRadioButtonId());
		ext.findViewById(R.id.checkBox__no_full_screen).performClick(); // saved for the app shown
		assertEquals("[no_full_screen]", flags(CHARLIE));
		// Charlie is last, so a further click keeps it.
		ext.findViewById(R.id.heeeader).performClick(); // last one: stays
		assertEquals(CHARLIE, ext.appPackage);
		// A long-press jumps back to the first app, Alpha, whose no_full_screen box is off.
		ext.findViewById(R.id.heeeader).performLongClick();
		assertEquals("Alpha", ((TextView) ext.findViewById(R.id.heeeader)).getText().toString());
		assertFalse(((CheckBox) ext.findViewById(R.id.checkBox__no_full_screen)).isChecked());
		// A swipe with arguments 400, 50 steps forward to Charlie, and 50, 400 steps back to
		// Alpha.
		swipe(ext.findViewById(R.id.checkBox__cancel_notify), 400, 50);
		assertEquals(CHARLIE, ext.appPackage);
		swipe(ext.findViewById(R.id.checkBox__cancel_notify), 50, 400);
		assertEquals(ALPHA, ext.appPackage);
	}
}
