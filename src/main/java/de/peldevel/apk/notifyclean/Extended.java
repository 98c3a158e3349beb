/*
 * Edits the notification settings of one app taken from Main.pendingList: a priority choice and a
 * set of string flags. setupView inflates the layout, looks up the app through
 * Constants.selectedIndex, loads the preferences and calls populateViews. populateViews sets the
 * radio group and the checkboxes from Main.priorityMap and Main.extendedMap, then attaches the
 * listeners. saveSettings, reached through refreshAppView or the static forwarder, reads every
 * control back, rewrites both maps, persists them and starts background task 6 for the package.
 * navigateApp and onResume both rebuild the whole view, and the ready flag keeps saving off until
 * a view is populated and while a save is running.
 */
package de.peldevel.apk.notifyclean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.ui.support.ActionMenuHelper;
import de.peldevel.apk.notifyclean.adapter.AppEntry;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.IntBuffer;
import de.peldevel.apk.notifyclean.config.RootHelper;
import de.peldevel.apk.notifyclean.config.VibrationSettings;
import de.peldevel.apk.notifyclean.support.theme.AppIcons;

import java.util.HashSet;

public class Extended extends Activity {
	/**
	 * Package and label of the shown app; both stay empty until setupView finds an entry.
	 */
	String appPackage = "";
	String appLabel = "";
	/**
	 * Loaded in setupView before populateViews runs, because populateViews and saveSettings both
	 * read settings__allicon and settings__groupys from it.
	 */
	SharedPreferences prefs;
	Context context;
	/**
	 * Rebuilt on every setupView and fed by onTouchEvent; flings are handled by
	 * ExtendedFlingListener.
	 */
	GestureDetectorCompat gestureDetector;
	private View.OnTouchListener touchListener;
	
	/**
	 * False until setupView has populated a view, and false while saveSettings runs. Any
	 * saveSettings call in those windows returns at once, which stops nested or early saves.
	 */
	boolean ready = false;
	
	/**
	 * Item id of the single entry added in onCreateOptionsMenu; onOptionsItemSelected switches on
	 * it.
	 */
	final int MENU_RESTART = 2;
	
	/**
	 * Saves in live mode, so the custom priority field is also enabled or disabled and rewritten
	 * to match the group.
	 */
	final void refreshAppView() {
		saveSettings(true);
	}

	/**
	 * Static forwarders let other classes in the package reach the instance methods; saveSettings
	 * itself is private.
	 */
	static void navigateApp(Extended extended, int dir) { extended.navigateApp(dir); }
	// Moves dir steps through the app list, clamped to its bounds, and reloads the view
	void navigateApp(int dir) {
		// The vibration fires on every call, even when the clamp leaves the position unchanged and
		// nothing reloads.
		VibrationSettings.enableVibrate(context);
		// selectedPosition is the current position in IntBuffer. Example: with 5 entries at position
		// 4, dir +1 gives 5, which is clamped back to 4.
		int newId = Constants.selectedPosition + dir;
		if (newId < 0)
			newId = 0;
		if (newId >= IntBuffer.size()) {
			newId = IntBuffer.size() - 1;
		}
		// Already at an end of the list, so no lookup and no rebuild is done.
		if (newId == Constants.selectedPosition)
			return;

		// IntBuffer maps the list position to an index into Main.pendingList, which setupView
		// reads back through selectedIndex.
		Constants.selectedIndex = IntBuffer.get(newId);
		try {
			// An index outside pendingList throws here; lastPackage is then cleared, but the
			// position still moves and the view still reloads.
			Constants.lastPackage = Main.pendingList.get(Constants.selectedIndex).packageName;
		} catch (Exception ex) {
			Constants.lastPackage = null;
		}
		Constants.selectedPosition = newId;
		reload();
	}
	
	/**
	 * Walks the view tree depth first and gives every descendant and the root the same listener,
	 * so gestures are seen whichever child is touched.
	 */
	private void attachTouchListener(View v) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				attachTouchListener(((ViewGroup) v).getChildAt(i));
			}
		}
		v.setOnTouchListener(touchListener);
	}


	static void saveSettings(Extended extended, boolean live) { extended.saveSettings(live); }
	private void saveSettings(boolean live) {
		VibrationSettings.enableVibrate(context);
		// Also returns when nothing has been populated yet, so prefs and the views are never read
		// before setupView has finished.
		if (!ready)
			return;
		// Cleared for the whole save, because writing prioE's text below can re-enter through the
		// listeners, and the re-entry must not start a second save.
		ready = false;
		int prio = 0;
		// Defaults to 0 when the field is empty or not a number. Example: "own" selected with text
		// "abc" stores priority 0.
		try {
			prio = Integer.parseInt(((EditText) findViewById(R.id.radioNotify__score_prio_num)).getText().toString());
		} catch (Exception ex) {
		}

		RadioGroup prioG = (RadioGroup) findViewById(R.id.extended_prio_GROUP);
		EditText prioE = (EditText) findViewById(R.id.radioNotify__score_prio_num);
		// Only live saves change the field's enabled state; the field is editable only when the
		// "own" button is checked.
		if (live)
			if (prioG.getCheckedRadioButtonId() == findViewById(R.id.radioNotify__score_prio_own).getId())
				prioE.setEnabled(true);
			else
				prioE.setEnabled(false);

		// The preset buttons override the typed number: max gives 20, low gives -10, min gives
		// -20. With "own", the parsed number is kept.
		if (prioG.getCheckedRadioButtonId() == findViewById(R.id.radioNotify__score_prio_max).getId())
			prio = 20;
		if (prioG.getCheckedRadioButtonId() == findViewById(R.id.radioNotify__score_prio_low).getId())
			prio = -10;
		if (prioG.getCheckedRadioButtonId() == findViewById(R.id.radioNotify__score_prio_min).getId())
			prio = -20;

		// The old entry is always dropped first. With "not" checked, the app is left with no
		// priority entry and the field is cleared.
		Main.priorityMap.remove(appPackage);
		if (prioG.getCheckedRadioButtonId() != findViewById(R.id.radioNotify__score_prio_not).getId()) {
			Main.priorityMap.put(appPackage, prio);
			// Writes the final priority back into the field, so choosing a preset shows its
			// number.
			if (live)
				prioE.setText(String.valueOf(prio));
		} else {
			prioE.setText("");
		}

		// Rebuilt from scratch, so every flag whose checkbox is unchecked is removed from the
		// app's stored set.
		HashSet<String> exHash = new HashSet<String>();
		if (((CheckBox) findViewById(R.id.checkBox__dont_show_icon)).isChecked())
			exHash.add("compat_hideicon");
		if (((CheckBox) findViewById(R.id.checkBox__dont_show_note)).isChecked())
			exHash.add("compat_hidenote");
		if (((CheckBox) findViewById(R.id.checkBox__always_expanded)).isChecked())
			exHash.add("compat_expanded");
		if (((CheckBox) findViewById(R.id.checkBox__default_appicon)).isChecked())
			exHash.add("default_appicon");

		if (((CheckBox) findViewById(R.id.checkBox__private_mode)).isChecked())
			exHash.add("do_privat_mode");
		if (((CheckBox) findViewById(R.id.checkBox__no_full_screen)).isChecked())
			exHash.add("no_full_screen");
		if (((CheckBox) findViewById(R.id.checkBox__inversed_logic)).isChecked())
			exHash.add("inversed_logic");
		if (((CheckBox) findViewById(R.id.checkBox__no_ticker_text)).isChecked())
			exHash.add("no_ticker_text");
		if (((CheckBox) findViewById(R.id.checkBox__never_ongoing)).isChecked())
			exHash.add("never_ongoing");
		if (((CheckBox) findViewById(R.id.checkBox__samsungS5hack)).isChecked())
			exHash.add("samsungS5hack");
		if (((CheckBox) findViewById(R.id.checkBox__always_ongoing)).isChecked())
			exHash.add("always_ongoing");

		if (((CheckBox) findViewById(R.id.checkBox__dont_allow_led)).isChecked())
			exHash.add("dont_allow_led");
		if (((CheckBox) findViewById(R.id.checkBox__dont_allow_vibra)).isChecked())
			exHash.add("dont_allow_vibra");
		if (((CheckBox) findViewById(R.id.checkBox__dont_allow_sound)).isChecked())
			exHash.add("dont_allow_sound");
		if (((CheckBox) findViewById(R.id.checkBox__cancel_notify)).isChecked())
			exHash.add("cancel_notify");

		if (((CheckBox) findViewById(R.id.checkBox__white_appicon)).isChecked())
			exHash.add("white_appicon");

		if (((CheckBox) findViewById(R.id.checkBox__htiny_appicon)).isChecked())
			exHash.add("htiny_appicon");

		if (((CheckBox) findViewById(R.id.checkBox__custom_circle)).isChecked())
			exHash.add("custom_circle");

		if (((CheckBox) findViewById(R.id.checkBox__disable_headsup)).isChecked())
			exHash.add("disable_headsup");

		if (((CheckBox) findViewById(R.id.checkBox__disable_ongoing)).isChecked())
			exHash.add("disable_ongoing");

		if (((CheckBox) findViewById(R.id.checkBox__not_lockscreen)).isChecked())
			exHash.add("not_lockscreen");

		if (((CheckBox) findViewById(R.id.checkBox__randomized_ids)).isChecked())
			exHash.add("randomized_ids");

		if (((CheckBox) findViewById(R.id.checkBox__remove_actions)).isChecked())
			exHash.add("remove_actions");
		
		if (((CheckBox) findViewById(R.id.checkBox__remove_summary)).isChecked())
			exHash.add("remove_summary");
		
		if (((CheckBox) findViewById(R.id.checkBox__force_headsup)).isChecked())
			exHash.add("force_headsup");


		// Group mode defaults to 4. Only in modes 2 and 3 does the status bar checkbox control a
		// flag, and only g_everybut or g_nonexcpt respectively.
		final int toggleMode = prefs.getInt("settings__groupys", 4);
		HashSet<String> groupHash = Main.extendedMap.get(appPackage);
		if (groupHash == null)
			groupHash = new HashSet<String>();
		// A group flag the checkbox does not control is carried over from the stored set. Example:
		// in mode 3, a stored g_everybut is kept, and g_nonexcpt is added only when the checkbox
		// is checked and dismissOnClick is on.
		if (toggleMode != 2 && groupHash.contains("g_everybut"))
			exHash.add("g_everybut");
		if (toggleMode != 3 && groupHash.contains("g_nonexcpt"))
			exHash.add("g_nonexcpt");
		if (((CheckBox) findViewById(R.id.checkBox__sbar_toggle)).isChecked()) {
			if (toggleMode == 2 && Constants.dismissOnClick)
				exHash.add("g_everybut");
			if (toggleMode == 3 && Constants.dismissOnClick)
				exHash.add("g_nonexcpt");
		}
		
		if (((CheckBox) findViewById(R.id.checkBox__tasker_denied)).isChecked())
			exHash.add("tasker_denied");
		
		if (((CheckBox) findViewById(R.id.checkBox__tasker_allowd)).isChecked())
			exHash.add("tasker_allowd");

		// An app with no flags loses its map entry rather than keeping an empty set.
		Main.extendedMap.remove(appPackage);
		if (exHash.size() > 0) {
			Main.extendedMap.put(appPackage, exHash);
		}

		// Both maps are persisted before the background task is started for this package.
		Main.savePriorities();
		Main.saveExtended();
		Main.startBackgroundTask(6, appPackage);
		ready = true;
		
	}

	/**
	 * Sets every control from the stored maps for appPackage and attaches the listeners. Most
	 * checkboxes are set before their listener is attached, so loading them triggers no save.
	 */
	private void populateViews() {
		RadioGroup prioG = (RadioGroup) findViewById(R.id.extended_prio_GROUP);
		if (Main.priorityMap.containsKey(appPackage) == false) {
			prioG.check(findViewById(R.id.radioNotify__score_prio_not).getId());
		} else {
			// Maps a stored priority back to a preset button; any other value falls through to
			// "own". Example: 5 checks "own" and the field shows "5"; 20 checks max.
			if (((Integer) Main.priorityMap.get(appPackage)).intValue() == 20)
				prioG.check(findViewById(R.id.radioNotify__score_prio_max).getId());
			if (((Integer) Main.priorityMap.get(appPackage)).intValue() == -10)
				prioG.check(findViewById(R.id.radioNotify__score_prio_low).getId());
			if (((Integer) Main.priorityMap.get(appPackage)).intValue() == -20)
				prioG.check(findViewById(R.id.radioNotify__score_prio_min).getId());
			// Relies on the freshly inflated group having nothing checked, so a negative id means
			// no preset matched.
			if (prioG.getCheckedRadioButtonId() < 0)
				prioG.check(findViewById(R.id.radioNotify__score_prio_own).getId());

			((EditText) findViewById(R.id.radioNotify__score_prio_num)).setText(String.valueOf(Main.priorityMap.get(appPackage)));
		}
		EditText prioE = (EditText) findViewById(R.id.radioNotify__score_prio_num);
		if (prioG.getCheckedRadioButtonId() == findViewById(R.id.radioNotify__score_prio_own).getId())
			prioE.setEnabled(true);
		else
			prioE.setEnabled(false);

		// Up to API 15 the hint is suffixed with the API note, and the whole priority section is
		// disabled below.
		if (AndroidUtils.getSdkVersion() <= 15) {
			((TextView) findViewById(R.id.radioNotify__prio_hint)).setText(getString(R.string.extended_score_prio_hint) + " (API>15):");
		} else {
			((TextView) findViewById(R.id.radioNotify__prio_hint)).setText(getString(R.string.extended_score_prio_hint) + ":");
		}
		// The group listener is attached before the API 15 block, so the check of "not" there goes
		// through the listener.
		prioG.setOnCheckedChangeListener(new ExtendedRadioGroupListener(this));
		prioE.addTextChangedListener(new PriorityTextWatcher(this));

		if (AndroidUtils.getSdkVersion() <= 15) {
			// On these versions the group is forced to "not" whatever is stored.
			prioG.check(findViewById(R.id.radioNotify__score_prio_not).getId());
			findViewById(R.id.radioNotify__score_prio_max).setEnabled(false);
			findViewById(R.id.radioNotify__score_prio_low).setEnabled(false);
			findViewById(R.id.radioNotify__score_prio_min).setEnabled(false);
			findViewById(R.id.radioNotify__score_prio_own).setEnabled(false);
			findViewById(R.id.radioNotify__score_prio_num).setEnabled(false);
		}

		// A missing entry reads as an empty set, so every checkbox starts unchecked.
		HashSet<String> exHash = Main.extendedMap.get(appPackage);
		if (exHash == null)
			exHash = new HashSet<String>();

		CheckBox dontShowIcon = (CheckBox) findViewById(R.id.checkBox__dont_show_icon);
		CheckBox alwaysExpanded = (CheckBox) findViewById(R.id.checkBox__always_expanded);
		CheckBox dontShowNote = (CheckBox) findViewById(R.id.checkBox__dont_show_note);
		CheckBox chkDefaultAppIcon = (CheckBox) findViewById(R.id.checkBox__default_appicon);
		CheckBox chkWhiteAppIcon = (CheckBox) findViewById(R.id.checkBox__white_appicon);
		CheckBox chkHtinyAppIcon = (CheckBox) findViewById(R.id.checkBox__htiny_appicon);
		CheckBox chkCustomCircle = (CheckBox) findViewById(R.id.checkBox__custom_circle);
		CheckBox chkDisableHeadsUp = (CheckBox) findViewById(R.id.checkBox__disable_headsup);
		CheckBox chkDisableInsistent = (CheckBox) findViewById(R.id.checkBox__disable_ongoing);

		CheckBox chkPrivate = (CheckBox) findViewById(R.id.checkBox__private_mode);
		CheckBox chkNoFullScreen = (CheckBox) findViewById(R.id.checkBox__no_full_screen);
		CheckBox chkInversedLogic = (CheckBox) findViewById(R.id.checkBox__inversed_logic);
		CheckBox chkNoTickerText = (CheckBox) findViewById(R.id.checkBox__no_ticker_text);
		CheckBox chkNeverOngoing = (CheckBox) findViewById(R.id.checkBox__never_ongoing);
		CheckBox chkSamsungS5Hack = (CheckBox) findViewById(R.id.checkBox__samsungS5hack);
		CheckBox chkAlwaysOngoing = (CheckBox) findViewById(R.id.checkBox__always_ongoing);

		CheckBox chkDontAllowLed = (CheckBox) findViewById(R.id.checkBox__dont_allow_led);
		CheckBox chkDontAllowVibra = (CheckBox) findViewById(R.id.checkBox__dont_allow_vibra);
		CheckBox chkDontAllowSound = (CheckBox) findViewById(R.id.checkBox__dont_allow_sound);
		CheckBox chkCancelNotify = (CheckBox) findViewById(R.id.checkBox__cancel_notify);

		CheckBox chkSbarToggle = (CheckBox) findViewById(R.id.checkBox__sbar_toggle);

		CheckBox chkTaskerA = (CheckBox) findViewById(R.id.checkBox__tasker_allowd);
		CheckBox chkTaskerD = (CheckBox) findViewById(R.id.checkBox__tasker_denied);

		CheckBox chkNotLockscreen = (CheckBox) findViewById(R.id.checkBox__not_lockscreen);
		CheckBox chkRandomizedIds = (CheckBox) findViewById(R.id.checkBox__randomized_ids);

		CheckBox chkRemoveActions = (CheckBox) findViewById(R.id.checkBox__remove_actions);
		CheckBox chkRemoveSummary = (CheckBox) findViewById(R.id.checkBox__remove_summary);
		CheckBox chkForceHeadsUp = (CheckBox) findViewById(R.id.checkBox__force_headsup);

		// Only the label changes with settings__allicon; the checkbox still maps to the
		// compat_hideicon flag either way.
		if (!prefs.getBoolean("settings__allicon", false))
			dontShowIcon.setText(getString(R.string.extended_dont_show_icon));
		else
			dontShowIcon.setText(getString(R.string.extended_do_show_icon));
		dontShowIcon.setChecked(exHash.contains("compat_hideicon"));
		dontShowIcon.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		dontShowNote.setChecked(exHash.contains("compat_hidenote"));
		dontShowNote.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		alwaysExpanded.setChecked(exHash.contains("compat_expanded"));
		alwaysExpanded.setOnCheckedChangeListener(new ExtendedToggleListener(this));
		if (AndroidUtils.getSdkVersion() <= 15) {
			alwaysExpanded.setVisibility(View.GONE);
		}

		chkDefaultAppIcon.setChecked(exHash.contains("default_appicon"));
		chkDefaultAppIcon.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		chkWhiteAppIcon.setChecked(exHash.contains("white_appicon"));
		chkWhiteAppIcon.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		chkHtinyAppIcon.setChecked(exHash.contains("htiny_appicon"));
		chkHtinyAppIcon.setOnCheckedChangeListener(new ExtendedToggleListener(this));
		// Each of the following blocks hides a checkbox on SDK versions outside the range it
		// applies to. A hidden checkbox keeps its checked state and is still read by saveSettings.
		if (AndroidUtils.getSdkVersion() < 16) {
			chkHtinyAppIcon.setVisibility(View.GONE);
		}

		chkCustomCircle.setChecked(exHash.contains("custom_circle"));
		chkCustomCircle.setOnCheckedChangeListener(new ExtendedToggleListener(this));
		if (AndroidUtils.getSdkVersion() < 20) {
			chkCustomCircle.setVisibility(View.GONE);
		}

		chkDisableHeadsUp.setChecked(exHash.contains("disable_headsup"));
		chkDisableHeadsUp.setOnCheckedChangeListener(new ExtendedToggleListener(this));
		if (AndroidUtils.getSdkVersion() < 19) {
			chkDisableHeadsUp.setVisibility(View.GONE);
		}

		chkDisableInsistent.setChecked(exHash.contains("disable_ongoing"));
		chkDisableInsistent.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		chkPrivate.setChecked(exHash.contains("do_privat_mode"));
		// This listener also receives the default app icon checkbox, so private mode can act on
		// that box.
		chkPrivate.setOnCheckedChangeListener(new ExtendedPrivateModeListener(this, chkDefaultAppIcon));

		chkNoFullScreen.setChecked(exHash.contains("no_full_screen"));
		chkNoFullScreen.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		chkInversedLogic.setChecked(exHash.contains("inversed_logic"));
		chkInversedLogic.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		chkNoTickerText.setChecked(exHash.contains("no_ticker_text"));
		chkNoTickerText.setOnCheckedChangeListener(new ExtendedToggleListener(this));
		// This check is reversed from the others: the checkbox is hidden from API 23 upward.
		if (AndroidUtils.getSdkVersion() >= 23) {
			chkNoTickerText.setVisibility(View.GONE);
		}

		chkNeverOngoing.setChecked(exHash.contains("never_ongoing"));
		chkNeverOngoing.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		chkSamsungS5Hack.setChecked(exHash.contains("samsungS5hack"));
		chkSamsungS5Hack.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		chkAlwaysOngoing.setChecked(exHash.contains("always_ongoing"));
		chkAlwaysOngoing.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		chkNotLockscreen.setChecked(exHash.contains("not_lockscreen"));
		chkNotLockscreen.setOnCheckedChangeListener(new ExtendedToggleListener(this));
		if (AndroidUtils.getSdkVersion() < 20) {
			chkNotLockscreen.setVisibility(View.GONE);
		}

		chkRandomizedIds.setChecked(exHash.contains("randomized_ids"));
		chkRandomizedIds.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		chkRemoveActions.setChecked(exHash.contains("remove_actions"));
		chkRemoveActions.setOnCheckedChangeListener(new ExtendedToggleListener(this));
		if (AndroidUtils.getSdkVersion() < 16) {
			chkRemoveActions.setVisibility(View.GONE);
		}

		chkRemoveSummary.setChecked(exHash.contains("remove_summary"));
		chkRemoveSummary.setOnCheckedChangeListener(new ExtendedToggleListener(this));
		if (AndroidUtils.getSdkVersion() < 16) {
			chkRemoveSummary.setVisibility(View.GONE);
		}

		chkForceHeadsUp.setChecked(exHash.contains("force_headsup"));
		chkForceHeadsUp.setOnCheckedChangeListener(new ExtendedToggleListener(this));
		if (AndroidUtils.getSdkVersion() < 20) {
			chkForceHeadsUp.setVisibility(View.GONE);
		}
		

		chkDontAllowLed.setChecked(exHash.contains("dont_allow_led"));
		chkDontAllowLed.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		chkDontAllowVibra.setChecked(exHash.contains("dont_allow_vibra"));
		chkDontAllowVibra.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		chkDontAllowSound.setChecked(exHash.contains("dont_allow_sound"));
		chkDontAllowSound.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		chkCancelNotify.setChecked(exHash.contains("cancel_notify"));
		chkCancelNotify.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		// Same key and default as in saveSettings. The checkbox text and state are set only for
		// modes 2 and 3; in other modes it keeps its layout text and stays unchecked.
		final int toggleMode = prefs.getInt("settings__groupys", 4);
		if (toggleMode == 2) {
			chkSbarToggle.setChecked(exHash.contains("g_everybut"));
			chkSbarToggle.setText(getString(R.string.extended_sbar_toogle_everybut));
		}
		if (toggleMode == 3) {
			chkSbarToggle.setChecked(exHash.contains("g_nonexcpt"));
			chkSbarToggle.setText(getString(R.string.extended_sbar_toogle_nonexcpt));
		}
		chkSbarToggle.setOnCheckedChangeListener(new ExtendedToggleListener(this));

		// The status bar section is only shown for group modes 2 and 3
		if (Constants.dismissOnClick && (toggleMode == 2 || toggleMode == 3)) {
		} else {
			((LinearLayout) findViewById(R.id.lLayout__statusbar)).setVisibility(View.GONE);
		}
		
		// The two boxes below get their own listener types instead of the shared toggle listener.
		chkTaskerA.setChecked(exHash.contains("tasker_allowd"));
		chkTaskerA.setOnCheckedChangeListener(new ExtendedTaskerAllowedListener(this));

		chkTaskerD.setChecked(exHash.contains("tasker_denied"));
		chkTaskerD.setOnCheckedChangeListener(new ExtendedTaskerDeniedListener(this));

		// Runs after the listener is attached, so unchecking here goes through
		// ExtendedToggleListener.
		if (AndroidUtils.getSdkVersion() <= 15) {
			alwaysExpanded.setChecked(false);
			alwaysExpanded.setEnabled(false);
		}

	}

	/**
	 * setupView replaces the content view, so every listener, the gesture detector and the touch
	 * listener are created anew on each reload.
	 */
	private void reload() {
		this.setupView();
	}

	private void setupView() {
		this.setContentView(R.layout.extended);

		gestureDetector = new GestureDetectorCompat(this, new ExtendedFlingListener(this));
		touchListener = new ExtendedTouchListener(this);

		// A click on the header and a long press on it are handled by separate listeners.
		findViewById(R.id.heeeader).setOnClickListener(new ExtendedIncrementClickListener(this));
		findViewById(R.id.heeeader).setOnLongClickListener(new ExtendedDecrementLongClickListener(this));

		this.attachTouchListener(this.findViewById(R.id.up));

		((TextView) findViewById(R.id.radioNotify__tasker_hint)).setText(getString(R.string.extended_tasker_hint) + '\n' + getString(R.string.extended_tasker_hint_args));
		
		AppEntry app = null;
		// An out-of-range or unset index is swallowed and treated as no app.
		try {
			app = Main.pendingList.get(Constants.selectedIndex);
		} catch (Exception ex) {
		}
		// Without an app, the header and the controls keep their layout defaults and ready is not
		// set here.
		if (app == null) {
			System.out.println("[NotifyClean] app is null !!!");
		} else {
			appPackage = app.packageName;
			appLabel = app.label;
			((TextView) findViewById(R.id.heeeader)).setText(appLabel);
			
			// Copies the shared icon through its constant state and mutates the copy, so setting
			// bounds does not change the drawable held by the list entry.
			Drawable d = app.icon.getConstantState().newDrawable();
			// setCompoundDrawables draws nothing without bounds, so a fixed 69 by 69 box is set
			// first.
			d.mutate().setBounds(0, 0, 69, 69);
			((TextView) findViewById(R.id.heeeader)).setCompoundDrawables(d, null, null, null);
															
			logIfEnabled("[EXTENDED] app: " + app.packageName, Constants.extendedLogging);
			prefs = AndroidUtils.getPreferences(Constants.PREFERENCES_NAME, context);
			// Preferences are read and synced before populateViews uses them.
			AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, context);
			populateViews();
			// Set only after populateViews, so the populate step itself never triggers a save.
			ready = true;
		}
	}
	
	private void restartApp() {
		// Hands package and label to RootHelper, which shows the confirmation dialog for
		// restarting the app.
		RootHelper.showConfirmDialog(context, appPackage, appLabel);
	}
	
	/**
	 * Passes false, so logIfEnabled drops the message and nothing is written.
	 */
	void logMessage(String message) {
		logIfEnabled(message, false);
	}
	/**
	 * Writes a verbose log line tagged with the app name only when enabled is true.
	 */
	void logIfEnabled(String message, Boolean enabled) {
		if (!enabled)
			return;
		Log.v(getString(R.string.app_name), message);

	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No layout is set here; the view is built in onResume through reload, which needs context
		// to be assigned first.
		super.onCreate(savedInstanceState);
		AppIcons.applyActionBarIcon(this);
		this.context = this;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		ActionMenuHelper helper = new ActionMenuHelper(AndroidUtils.getSdkVersion());
		// Adds the single restart item; ActionMenuHelper chooses the show-as-action flags for the
		// running SDK.
		MenuItem item = menu.add(0, MENU_RESTART, 0, getString(R.string.subview_restart_app_menu));
		helper.setShowAsAction(item, helper.actionFlags);
		item.setIcon(R.drawable.ic_present_to_all_white_24dp);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Vibrates on every selection, including items passed on to the superclass.
		VibrationSettings.enableVibrate(getApplicationContext());
		switch (item.getItemId())
		{
			case MENU_RESTART:
				restartApp();
				break;

			// The action bar home button behaves like back and finishes the activity.
			case android.R.id.home:
				onBackPressed();
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	/**
	 * The first preparation happens without the user opening the menu, so it skips the vibration;
	 * every later one vibrates.
	 */
	boolean firstMenuPrepare = true;
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (firstMenuPrepare)
			firstMenuPrepare = false;
		else
			VibrationSettings.enableVibrate(context);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		reload();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every touch that reaches the activity, but its result is
		// ignored and the superclass decides the return value.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	
}
