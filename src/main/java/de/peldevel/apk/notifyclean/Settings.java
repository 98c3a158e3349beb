/*
 * An Android settings screen that loads each option from two preference stores into its
 * checkboxes, text fields and radio groups, then attaches one listener per control. Controls are
 * hidden when the platform level, the device check or the dismissOnClick flag rules them out.
 * Stored values are always applied before the matching listener is attached, so restoring the
 * screen triggers no listener. When the screen pauses, the pendingMainRestart flag decides whether
 * the main task is started again.
 */
package de.peldevel.apk.notifyclean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.common.util.Eula;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;
import de.peldevel.apk.notifyclean.support.theme.AppIcons;

/**
 * Holds the default shared preferences (pref) for a few keys, and the named store in prefs for
 * most options.
 */
public class Settings extends Activity {

	/**
	 * Consumed by onPause, which clears it and calls Main.startTask(1) once per pause while it is
	 * set.
	 */
	boolean pendingMainRestart = false;
	
	Context context = null;

	boolean logDbUnlocked = false;

	/**
	 * reflects the current "settings__logDB" status
	 */
	boolean logDbEnabled = false;

	Notification testNotification = null;
	
	/*
	 * INSTANCE VARS
	 */
	
	SharedPreferences prefs = null;
	String packageName = null;

	
	/** update the UI label for "logging state" */
	final void updateLoggingNote() {
		// The note reads "on" plus a hint if any of the three logging or collect boxes is checked,
		// and "off" otherwise. Hidden boxes still count, because only their checked state is read.
		if (((CheckBox) findViewById(R.id.checkBox__logging_all)).isChecked() ||
			((CheckBox) findViewById(R.id.checkBox__logging_vnslogg)).isChecked() ||
			((CheckBox) findViewById(R.id.checkBox__collect)).isChecked())
			{
			((TextView) findViewById(R.id.textView__logging_note)).setText(getString(R.string.settings_logging_on) + "\n" + getString(R.string.settings_logging_hint));
			} else {
				((TextView) findViewById(R.id.textView__logging_note)).setText(getString(R.string.settings_logging_off));
		}
	}


	@Override
	public void onBackPressed() {
		// Only finishes the activity. The restart check then runs in onPause.
		finish();
	}
	
	@SuppressLint("WorldReadableFiles") @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;
		
		AppIcons.applyActionBarIcon(this);
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.settings);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this); 
		packageName = getPackageName();
		prefs = AndroidUtils.getPreferences(Constants.PREFERENCES_NAME, context);
		// Synced right after the named store is opened, before any value is read from it.
		AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, context);
		
		Eula eula = new Eula();
		eula.show((Activity) context);
		
		// Read from the default store, not the named one used for most options.
		logDbEnabled = pref.getBoolean("settings__logDB", false);

		((TextView) findViewById(R.id.checkBox__rec_limit)).setText(String.format(getString(R.string.settings_rec_limit), 35));

		if (!Constants.dismissOnClick)
			((LinearLayout) findViewById(R.id.llayout__sNv)).setVisibility(View.GONE);

		if (AndroidUtils.getSdkVersion() <= 15 && !Constants.dismissOnClick)
			((LinearLayout) findViewById(R.id.llayout__notification)).setVisibility(View.GONE);

		CheckBox checky = (CheckBox) findViewById(R.id.checkBox__icon_hide);
		// The initial state comes from AppIcons.isXposedEnabled, not from a stored preference.
		checky.setChecked(AppIcons.isXposedEnabled(this));
		checky.setOnCheckedChangeListener(new SettingsIconHideListener(this));

		checky = (CheckBox) findViewById(R.id.checkBox_searchr);
		checky.setChecked(pref.getBoolean("settings__searchr", false));
		checky.setOnCheckedChangeListener(new SettingsSearchCheckedListener(this, pref));

		checky = (CheckBox) findViewById(R.id.checkBox_changel);
		// Checked unless the stored version code equals 12345. A missing key reads as 0, so the
		// box starts checked.
		checky.setChecked(pref.getLong("settings__version_code", 0) != 12345L);
		checky.setOnCheckedChangeListener(new SettingsVersionCheckedListener(this, pref));

		// The icon-set row only makes sense when there is more than one set to pick from, so it is
		// hidden otherwise.
		if (AppIcons.count() > 1)
			findViewById(R.id.checkBox__icon_set).setOnClickListener(new SettingsIconSetClickListener(this));
		else
			findViewById(R.id.llayout__icon_set).setVisibility(View.GONE);

		// Because context is this, this is the same default store as pref.
		SharedPreferences contextPref = PreferenceManager.getDefaultSharedPreferences(context);

		checky = (CheckBox) findViewById(R.id.checkBox__vibrating);
		checky.setChecked(contextPref.getBoolean("settings__vibrate_enabled", true));
		checky.setOnCheckedChangeListener(new SettingsVibrateCheckedListener(this));

		EditText texty = (EditText) findViewById(R.id.editText__throttle_vibra);
		// Integer throttle values are shown as text. A missing key shows "0".
		texty.setText(String.valueOf(prefs.getInt("settings__throttv", 0)));
		texty.addTextChangedListener(new VibraThrottleTextWatcher(this));

		texty = (EditText) findViewById(R.id.editText__throttle_sound);
		texty.setText(String.valueOf(prefs.getInt("settings__throtts", 0)));
		texty.addTextChangedListener(new SoundThrottleTextWatcher(this));

		texty = (EditText) findViewById(R.id.editText__private_mode);
		texty.setText(prefs.getString("settings__prvtext", "privat"));
		texty.addTextChangedListener(new PrivateTextWatcher(this, texty));

		checky = (CheckBox) findViewById(R.id.checkBox__alternate);
		checky.setChecked(prefs.getBoolean("settings__alternate", false));
		checky.setOnCheckedChangeListener(new SettingsAlternateListener(this));

		checky = (CheckBox) findViewById(R.id.checkBox__expanded);
		checky.setChecked(prefs.getBoolean("settings__expanded", false));
		checky.setOnCheckedChangeListener(new SettingsExpandedListener(this));

		// At this point checky is the expanded-view box, so only that box is hidden below SDK 16.
		if (AndroidUtils.getSdkVersion() <= 15)
			checky.setVisibility(View.GONE);

		// A mode of 0 means collecting is off. The label shows the stored mode when checked, or 70
		// when unchecked. For example, a stored 25 gives a checked box labelled with 25.
		final int colleMode = prefs.getInt("settings__collecd", 0);
		checky = (CheckBox) findViewById(R.id.checkBox__collect);
		checky.setChecked(colleMode!=0);
		checky.setOnCheckedChangeListener(new CollecdCheckListener(this));
		// The else-if chain only formats the label when the box stays visible.
		if (!Constants.dismissOnClick)
			checky.setVisibility(View.GONE); else 
		if (checky.isChecked())
			checky.setText(String.format(getString(R.string.settings_module_collect), colleMode)); else
			checky.setText(String.format(getString(R.string.settings_module_collect), 70));

		checky = (CheckBox) findViewById(R.id.checkBox__no_record);
		checky.setChecked(prefs.getBoolean("settings__nrecord", false));
		checky.setOnCheckedChangeListener(new RecordCheckListener(this));

		checky = (CheckBox) findViewById(R.id.checkBox__rec_limit);
		// The stored key is the negation: "nolimit" true leaves the limit box unchecked.
		checky.setChecked(!prefs.getBoolean("settings__nolimit", false));
		checky.setOnCheckedChangeListener(new NoLimitCheckListener(this));
					
		checky = (CheckBox) findViewById(R.id.checkBox__logging_new);
		checky.setChecked(prefs.getBoolean("settings__newacts", false));
		checky.setOnCheckedChangeListener(new NewActsCheckListener(this));

		checky = (CheckBox) findViewById(R.id.checkBox__logging_all);
		checky.setChecked(prefs.getBoolean("settings__logging", false));
		checky.setOnCheckedChangeListener(new LoggingCheckListener(this));

		checky = (CheckBox) findViewById(R.id.checkBox__logging_vnslogg);
		checky.setChecked(prefs.getBoolean("settings__vnslogg", false));
		checky.setOnCheckedChangeListener(new VnsLogCheckListener(this));

		if (!Constants.dismissOnClick)
			checky.setVisibility(View.GONE);

		// Kept in a local because LimitToggleListener receives it and its enabled state follows
		// the limitBox.
		CheckBox limlogg = (CheckBox) findViewById(R.id.checkBox__logging_limlogg);
		limlogg.setChecked(prefs.getBoolean("settings__limlogg", false));
		limlogg.setOnCheckedChangeListener(new LimitLogCheckListener(this));

		if (!Constants.dismissOnClick)
			limlogg.setVisibility(View.GONE);

		// --- v21+ only ---;
		checky = (CheckBox) findViewById(R.id.checkBox__color_statusbar);
		checky.setChecked(prefs.getBoolean("settings__colorsi", false));
		checky.setOnCheckedChangeListener(new ColorCheckListener(this));

		if (AndroidUtils.getSdkVersion() < 21)
			checky.setVisibility(View.GONE);

		checky = (CheckBox) findViewById(R.id.checkBox__guard_statusbar);
		checky.setChecked(prefs.getBoolean("settings__guardsb", false));
		checky.setOnCheckedChangeListener(new GuardsCheckListener(this));

		if (AndroidUtils.getSdkVersion() < 21)
			checky.setVisibility(View.GONE);

		checky = (CheckBox) findViewById(R.id.checkBox__protect_keystb);
		checky.setChecked(prefs.getBoolean("settings__pkeystb", false));
		checky.setOnCheckedChangeListener(new PkeyToggleListener(this));

		// The key-protection option needs both dismissOnClick and SDK 21 or later.
		if (!Constants.dismissOnClick || AndroidUtils.getSdkVersion() < 21)
			checky.setVisibility(View.GONE);

		checky = (CheckBox) findViewById(R.id.checkBox__hideallicons);
		checky.setChecked(prefs.getBoolean("settings__allicon", false));
		checky.setOnCheckedChangeListener(new AllIconToggleListener(this));

		checky = (CheckBox) findViewById(R.id.checkBox_groupmarker);
		checky.setChecked(prefs.getBoolean("settings__marking", false));
		checky.setOnCheckedChangeListener(new MarkingToggleListener(this));

		if (AndroidUtils.getSdkVersion() < 15)
			checky.setVisibility(View.GONE);
		// The marker box must still be in checky for the group-mode switch below, which may
		// disable it.
		checky.setText(getString(R.string.settings_groupmarker) + "\n"
				+ getString(R.string.settings_groupfirsth));

		RadioGroup rg = (RadioGroup) findViewById(R.id.settings_grouper_GROUP);

				// Stored values 1 to 3 pick their radio button. Any other value, including the
				// default 4, selects "disabled" and greys out the marker box. GroupModeListener
				// receives both views so it can change that later.
				switch (prefs.getInt("settings__groupys", 4)) {
					case 1:
						rg.check(findViewById(R.id.radioNotify__icogrouper_enabled).getId());
						break;
					case 2:
						rg.check(findViewById(R.id.radioNotify__icogrouper_everybut).getId());
						break;
					case 3:
						rg.check(findViewById(R.id.radioNotify__icogrouper_nonexcpt).getId());
						break;

					default:
						rg.check(findViewById(R.id.radioNotify__icogrouper_disabled).getId());
						checky.setEnabled(false);
				}
		rg.setOnCheckedChangeListener(new GroupModeListener(this,rg,checky));

		if (AndroidUtils.getSdkVersion() < 15)
			rg.setVisibility(View.GONE);

		if (!Constants.dismissOnClick) {
			((RadioButton) findViewById(R.id.radioNotify__icogrouper_everybut)).setVisibility(View.GONE);
			((RadioButton) findViewById(R.id.radioNotify__icogrouper_nonexcpt)).setVisibility(View.GONE);
		}
		// Each checkbox here pairs with an EditText. The box decides whether its field is enabled,
		// and its listener is given that field.
		final CheckBox stati = (CheckBox) findViewById(R.id.checkBox__white_stat),
				colli = (CheckBox) findViewById(R.id.checkBox__white_note),
				peaki = (CheckBox) findViewById(R.id.checkBox__shrink_note),
				fixi = (CheckBox) findViewById(R.id.checkBox__ticker_fix),
				limi = (CheckBox) findViewById(R.id.checkBox__ticker_lim);
		EditText statt = (EditText) findViewById(R.id.editText__white_stat),
				checkt = (EditText) findViewById(R.id.editText__white_note),
				peakt = (EditText) findViewById(R.id.editText__shrink_note),
				fixt = (EditText) findViewById(R.id.editText__ticker_fix),
				limt = (EditText) findViewById(R.id.editText__ticker_lim),
				coltext = (EditText) findViewById(R.id.editText__custtpl_color),
				colform = (EditText) findViewById(R.id.editText__color_circl);
		final CheckBox limitBox = (CheckBox) findViewById(R.id.checkBox__throttle_limit_e);
		final EditText limitc = (EditText) findViewById(R.id.editText__throttle_limit_n),
				limitp = (EditText) findViewById(R.id.editText__throttle_limit_s);
		// Taken before any watcher is attached, so it is the layout's own background. It is shared
		// by all the watchers below.
		Drawable neutralBackground = checkt.getBackground();
		
		// An empty stored colour string means the option is off. Any non-empty string checks the
		// box and enables the field.
		stati.setChecked(!prefs.getString("settings__color_statusbaricon", "").equals(""));
		stati.setOnCheckedChangeListener(new StatusBarIconColorToggleListener(this, statt));
		statt.setText(prefs.getString("settings__color_statusbaricon", ""));
		statt.addTextChangedListener(new StatusBarIconColorWatcher(this, statt, neutralBackground));
		statt.setEnabled(stati.isChecked());

		colli.setChecked(!prefs.getString("settings__color_notifications", "").equals(""));
		colli.setOnCheckedChangeListener(new NotificationColorToggleListener(this, checkt));
		checkt.setText(prefs.getString("settings__color_notifications", ""));
		checkt.addTextChangedListener(new NotificationColorWatcher(this, checkt, neutralBackground));
		checkt.setEnabled(colli.isChecked());

		// Any non-zero value checks the box, but only positive values are shown. A stored -3 gives
		// a checked box with an empty field.
		fixi.setChecked(prefs.getInt("settings__pixel_tickericon", 0) != 0);
		fixi.setOnCheckedChangeListener(new TickerIconToggleListener(this, fixt));
		if (prefs.getInt("settings__pixel_tickericon", 0) > 0)
			fixt.setText(Integer.toString(prefs.getInt("settings__pixel_tickericon", 0))); else
			fixt.setText("");
		fixt.addTextChangedListener(new TickerIconWatcher(this, fixt, neutralBackground));
		fixt.setEnabled(fixi.isChecked());

		limi.setChecked(prefs.getInt("settings__tickerm", 0) != 0);
		limi.setOnCheckedChangeListener(new TickerToggleListener(this, limt));
		if (prefs.getInt("settings__tickerm", 0) > 0)
			limt.setText(Integer.toString(prefs.getInt("settings__tickerm", 0))); else
			limt.setText("");
		limt.addTextChangedListener(new TickerWatcher(this, limt, neutralBackground));
		limt.setEnabled(limi.isChecked());

		peaki.setChecked(prefs.getInt("settings__pixel_notifications", 0) != 0);	// returns 0 for zero or missing pref => default
		peaki.setOnCheckedChangeListener(new PixelNotifyListener(this, peakt));
		// Shrinking is only offered from SDK 11 to 20. The same range hides its layout further
		// down.
		if (AndroidUtils.getSdkVersion() <= 10 || AndroidUtils.getSdkVersion() >= 21)
			peaki.setVisibility(View.GONE);

		if (prefs.getInt("settings__pixel_notifications", 0) > 0)
			peakt.setText(Integer.toString(prefs.getInt("settings__pixel_notifications", 0))); else
			peakt.setText("");
		peakt.addTextChangedListener(new PixelTextWatcher(this, peakt, neutralBackground));
		peakt.setEnabled(peaki.isChecked());
		if (AndroidUtils.getSdkVersion() <= 10 || AndroidUtils.getSdkVersion() >= 21)
			(findViewById(R.id.lLayout__shrink_note)).setVisibility(View.GONE);	

		limitBox.setChecked(prefs.getBoolean("settings__limit_e", false));
		// The limit box controls three views: the count and seconds fields and the limit-logging
		// box. All three start enabled only when it is checked.
		limitBox.setOnCheckedChangeListener(new LimitToggleListener(this, limitc, limitp, limlogg));
		limlogg.setEnabled(limitBox.isChecked());

		// Defaults are 5 for the count and 9 for the seconds.
		limitc.setText(Integer.toString(prefs.getInt("settings__limit_n", 5)));
		limitc.addTextChangedListener(new LimitNumberWatcher(this, limitc, neutralBackground));
		limitc.setEnabled(limitBox.isChecked());
		limitp.setText(Integer.toString(prefs.getInt("settings__limit_s", 9)));
		limitp.addTextChangedListener(new LimitSecondsWatcher(this, limitp, neutralBackground));
		limitp.setEnabled(limitBox.isChecked());
		// The CyanogenMod numbering option only appears on CyanogenMod.
		if (!AndroidUtils.isCyanogenMod(context))
			findViewById(R.id.radioNotify__numbers_CM).setVisibility(View.GONE);

		rg = (RadioGroup) findViewById(R.id.settings_grouper_NUMBERS);

		if (!AndroidUtils.isSupportedDevice())
			rg.setVisibility(View.GONE);

			// Stored values 1 to 6 map to their buttons. Anything else, including the default 0,
			// checks button 0.
			switch (prefs.getInt("settings__numbers", 0)) {
				case 1:
					rg.check(findViewById(R.id.radioNotify__numbers_1).getId());
					break;
				case 2:
					rg.check(findViewById(R.id.radioNotify__numbers_2).getId());
					break;
				case 3:
					rg.check(findViewById(R.id.radioNotify__numbers_3).getId());
					break;
				case 4:
					rg.check(findViewById(R.id.radioNotify__numbers_4).getId());
					break;
				case 5:
					rg.check(findViewById(R.id.radioNotify__numbers_5).getId());
					break;
				case 6:
					rg.check(findViewById(R.id.radioNotify__numbers_6).getId());
					break;
				default:
					rg.check(findViewById(R.id.radioNotify__numbers_0).getId());
			}
		// The listener is attached after the initial check, so restoring the selection saves
		// nothing.
		rg.setOnCheckedChangeListener(new NumbersRadioListener(this, rg));
		
		// The group is hidden for unsupported devices or SDK 10 and below. The earlier check
		// covers only the device test.
		if (!AndroidUtils.isSupportedDevice() || AndroidUtils.getSdkVersion() <= 10)
			rg.setVisibility(View.GONE);

		if (!Constants.dismissOnClick) {
			((RadioButton) findViewById(R.id.radioNotify__numbers_2)).setVisibility(View.GONE);
			((RadioButton) findViewById(R.id.radioNotify__numbers_3)).setVisibility(View.GONE);
			((RadioButton) findViewById(R.id.radioNotify__numbers_5)).setVisibility(View.GONE);
		}
		// Button 4 is always hidden, even though the switch above still checks it for a stored 4.
		findViewById(R.id.radioNotify__numbers_4).setVisibility(View.GONE);

		checky = (CheckBox) findViewById(R.id.checkBox__show_tickers);
		checky.setChecked(prefs.getBoolean("settings__tickers", false));
		checky.setOnCheckedChangeListener(new TickerCheckListener(this));

		// Tickers need a supported device and SDK 20 or later.
		if (!AndroidUtils.isSupportedDevice() || AndroidUtils.getSdkVersion() < 20)
			checky.setVisibility(View.GONE);

		checky = (CheckBox) findViewById(R.id.checkBox__contextmenu);
		// This option defaults to on, unlike most checkboxes here.
		checky.setChecked(prefs.getBoolean("settings__conmenu", true));
		checky.setOnCheckedChangeListener(new ContextMenuCheckListener(this));

		// v16++
		if (AndroidUtils.getSdkVersion() <= 15)
			checky.setVisibility(View.GONE);

		checky = (CheckBox) findViewById(R.id.checkBox__color_lolli);
		checky.setChecked(prefs.getBoolean("settings__cololli", false));
		checky.setOnCheckedChangeListener(new SettingsColorListener(this));

		if (AndroidUtils.getSdkVersion() < 22)
			checky.setVisibility(View.GONE);
			
		checky = (CheckBox) findViewById(R.id.checkBox__divl_hide);
		checky.setChecked(prefs.getBoolean("settings__hidediv", false));
		checky.setOnCheckedChangeListener(new HideDividerCheckListener(this));

		if (AndroidUtils.getSdkVersion() <= 16 || !Constants.dismissOnClick)
			checky.setVisibility(View.GONE);

		checky = (CheckBox) findViewById(R.id.checkBox__dark_note);
		// Checked when a dark-theme value is stored. The template field's enabled state follows
		// this box, and its listener is given that field.
		checky.setChecked(!prefs.getString("settings__darklol", "").equals(""));
		checky.setOnCheckedChangeListener(new DarkThemeCheckListener(this, coltext));

		if (AndroidUtils.getSdkVersion() < 21)
			checky.setVisibility(View.GONE);

		coltext.setText(prefs.getString("settings__custtpl", ""));
		coltext.addTextChangedListener(new CustomTemplateWatcher(this, coltext, neutralBackground));
		coltext.setEnabled(checky.isChecked());

		if (AndroidUtils.getSdkVersion() < 21)
			findViewById(R.id.lLayout__custtpl_color).setVisibility(View.GONE);

		// If nothing is stored, the circle colour field shows "#9E9E9E".
		colform.setText(prefs.getString("settings__circcol", "#9E9E9E"));
		colform.addTextChangedListener(new CircleColorWatcher(this, colform, neutralBackground));

		if (AndroidUtils.getSdkVersion() < 21)
			findViewById(R.id.lLayout__color_circl).setVisibility(View.GONE);
		checky = (CheckBox) findViewById(R.id.checkBox__sonysilly);
		checky.setChecked(!prefs.getString("settings__sonilly", "").equals(""));
		checky.setOnCheckedChangeListener(new SonyThemeCheckListener(this));

		// only v21-22
		if (!AndroidUtils.isSupportedDevice() || AndroidUtils.getSdkVersion() < 21 || AndroidUtils.getSdkVersion() > 22) {
			checky.setVisibility(View.GONE);
			// Stored Sony values are cleared only when the SDK is outside 21 to 22. An unsupported
			// device on 21 or 22 just hides the box and keeps its values. Each commit writes
			// synchronously, and the sync runs after both.
			if (!prefs.getString("settings__sonilly", "").equals("") && (AndroidUtils.getSdkVersion() < 21 || AndroidUtils.getSdkVersion() > 22)) {
				// reset stored values on unsupported versions
				prefs.edit().putString("settings__sonilly", "").commit();
				prefs.edit().putString("settings__sonystb", "").commit();
				AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, context);
			}
		}

		checky = (CheckBox) findViewById(R.id.checkBox_disabled);
		// The original text colours are read before a disabled state turns the text red, so the
		// listener can restore them.
		ColorStateList sceme = checky.getTextColors();

		final boolean disabled = prefs.getBoolean("settings__disable", false);

		if (disabled)
			checky.setTextColor(Color.RED);
		checky.setChecked(disabled);

		checky.setOnCheckedChangeListener(new DisableToggleListener(this, sceme));

		checky = (CheckBox) findViewById(R.id.checkBox__logging_BL);
		checky.setChecked(prefs.getBoolean("settings__logBL", false));
		checky.setOnCheckedChangeListener(new SettingsLogBlListener(this));

		// This box is visible only when the log-DB flag from the default store is set.
		if (!logDbEnabled)
			checky.setVisibility(View.GONE);

		TextView textView = (TextView) findViewById(R.id.textView__logging_note);
		// A long press on the logging note goes to the log-DB listener with the default store. A
		// short press goes to the test-notification listener.
		textView.setOnLongClickListener(new SettingsLogDbLongClickListener(this, pref));
		textView.setOnClickListener(new SettingsTestNotificationClickListener(this));

		// v23+
		if (AndroidUtils.getSdkVersion() >= 23)
			findViewById(R.id.llayout__ticker).setVisibility(View.GONE);
		
		// Called last, once all three boxes it reads hold their stored state.
		updateLoggingNote();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Runs for every menu item, before the item is dispatched.
		VibrationSettings.enableVibrate(context);
		switch (item.getItemId()) {
			// The action-bar home button is handled like the back button, so it only finishes.
			case android.R.id.home:
				onBackPressed();
				
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Cleared before the restart so that a later pause does not start the task again.
		if (pendingMainRestart) {
			pendingMainRestart = false;
			Main.startTask(1);
		}
	}
	
}
