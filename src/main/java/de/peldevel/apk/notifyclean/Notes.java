/*
 * Detail screen for the app that Constants.selectedIndex picks from Main.pendingList. Each
 * onResume and each selection move calls refreshDetails, which rebuilds the layout through
 * setupViews and then fills it from the shared static maps in Main: recordMap, configuredApps,
 * patternMap, extendedMap and dontTrackMap. It also colours the "all notifications" and "pattern"
 * rows from them. moveSelection walks the positions stored in IntBuffer and keeps
 * Constants.selectedPosition, selectedIndex and lastPackage in step. Menu items open confirmation
 * dialogs, the Patterns or Extended activities, or the root restart dialog.
 */
package de.peldevel.apk.notifyclean;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.adapter.AppEntry;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.IntBuffer;
import de.peldevel.apk.notifyclean.config.RootHelper;
import de.peldevel.apk.notifyclean.config.VibrationSettings;
import de.peldevel.apk.notifyclean.support.theme.AppIcons;
import de.peldevel.apk.notifyclean.pattern.NotifyAdapter;
import de.peldevel.apk.notifyclean.pattern.NotifyItem;
import de.peldevel.apk.ui.support.ActionMenuHelper;
import de.peldevel.apk.ui.support.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Detail screen for the app at Constants.selectedIndex in Main.pendingList. It lists its recorded
 * notifications and the pattern/all-notifications selections.
 */
public class Notes extends ListActivity {
	
	Context context;
	/**
	 * Set by refreshDetails from the selected entry, and later used by returnToMain,
	 * restartAppRequest and the map lookups.
	 */
	String packageName="";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppIcons.applyActionBarIcon(Notes.this);
		context=Notes.this;
	}
	
	final int restartId=1;
	final int clearAppsId=2;
	final int clearNoteId=3;
	final int moreId=4;
	
	/**
	 * The first onPrepareOptionsMenu call is skipped, and later ones enable vibration.
	 */
	boolean skipPrepare = true;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		ActionMenuHelper amh = new ActionMenuHelper(AndroidUtils.getSdkVersion());
		MenuItem restart = menu.add(0, restartId, 0, getString(R.string.subview_restart_app_menu));
		amh.setShowAsAction(restart, amh.showIfRoom);
		restart.setIcon(R.drawable.ic_present_to_all_white_24dp);
		MenuItem clearApps=null;
		// The clear-apps item exists only when dismissOnClick is on and Main.showAllEnabled is
		// off, so clearAppsId can only be selected then.
		if (Constants.dismissOnClick&&!Main.showAllEnabled) {
			clearApps = menu.add(0, clearAppsId, 0, getString(R.string.notes_clear_apps_menu));
			amh.setShowAsAction(clearApps, amh.showAlways);
			clearApps.setIcon(R.drawable.ic_delete_forever_white_24dp);
		}
		MenuItem clearNote = menu.add(0, clearNoteId, 0, getString(R.string.notes_clear_note_menu));
		// Pinned to the action bar only when dismissOnClick is on and the screen is not compact.
		// Otherwise it sits in the overflow menu.
		amh.setShowAsAction(clearNote, (!Constants.dismissOnClick || ScreenUtils.isCompact(this))?amh.showNever:amh.showAlways);
		clearNote.setIcon(R.drawable.ic_delete_white_24dp);
		// The extended-options item exists only with dismissOnClick, which matches openExtended
		// being reachable only from this menu.
		if (Constants.dismissOnClick) {
			MenuItem moreOpts = menu.add(0, moreId, 0, getString(R.string.notes_more_extended_short));
			amh.setShowAsAction(moreOpts, amh.showIfRoom|amh.showWithText);
			moreOpts.setIcon(R.drawable.ic_build_white_24dp);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rval=true;
		VibrationSettings.enableVibrate(this.getApplicationContext());
		switch (item.getItemId()) {
		case android.R.id.home: onBackPressed(); break;
		case restartId: restartAppRequest(); break;
		case clearAppsId: confirmClearApps(); break;
		case clearNoteId: confirmClearNotes(); break;
		case moreId: openExtended(); break;
		default: rval=super.onOptionsItemSelected(item);
		}
		return rval;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on resume makes changes made in Patterns or Extended show up when the user
		// comes back.
		refreshDetails();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (skipPrepare) skipPrepare=false; else
			VibrationSettings.enableVibrate(context);
		return true;
	}
	
	GestureDetectorCompat gestureDetector;
	
	private View.OnTouchListener touchListener;
	
	/**
	 * Prunes this package's records before saving them, then starts background task 5 for the same
	 * package, then leaves the screen. needsRefresh tells Main to reload its list.
	 */
	final void returnToMain() {
		Main.needsRefresh=true;
		Main.prunePackageRecords(packageName);
		Main.saveRecorded();
		Main.startBackgroundTask(5,packageName);
		Notes.this.onBackPressed();
	}
	
	/**
	 * Static entry point so helper listener classes can move the selection of a given Notes
	 * instance.
	 */
	static void moveSelection(Notes notes, int direction) { notes.moveSelection(direction); }
	/**
	 * Moves through IntBuffer positions, clamped to 0..size-1. With size 4, old 3 and direction
	 * +1, target clamps back to 3 and nothing changes. selectedPosition holds the position, and
	 * selectedIndex holds the pendingList index stored there.
	 */
	void moveSelection(int direction) {
		VibrationSettings.enableVibrate(context);
		int old = Constants.selectedPosition;
		int target = old+direction;
		if (target<0) target=0;
		if (target>=IntBuffer.size()) target=IntBuffer.size()-1;
		if (target!=old) {
			Constants.selectedIndex=IntBuffer.get(target);
			try{Constants.lastPackage=Main.pendingList.get(Constants.selectedIndex).packageName;} catch(Exception e){Constants.lastPackage=null;}
			Constants.selectedPosition=target;
			// updating stays true until refreshDetails reaches its end. If no app is found at the
			// new index, it stays true.
			updating=true;
			refreshDetails();
		}
	}
	
	/**
	 * Recurses first, so every descendant of v gets touchListener, and then v itself does.
	 */
	private void setTouchListenerRecursive(View v) {
		if (v instanceof ViewGroup) {
			for (int i=0;i<((ViewGroup)v).getChildCount();i++)
				setTouchListenerRecursive(((ViewGroup)v).getChildAt(i));
		}
		v.setOnTouchListener(touchListener);
	}
	
	private void confirmClearNotes() {
		NotesConfirmClickListener confirmListener = new NotesConfirmClickListener(Notes.this);
		NotesCancelListener cancelListener = new NotesCancelListener(Notes.this);
		AlertDialog.Builder adb = new AlertDialog.Builder(Notes.this);
		adb.setTitle(getString(R.string.app_name));
		adb.setMessage(getString(R.string.notes_clear_note_text));
		adb.setPositiveButton(getString(R.string.yes), confirmListener);
		adb.setCancelable(true);
		adb.setOnCancelListener(cancelListener);
		adb.create().show();
	}
	
	private void confirmClearApps() {
		NotesDeleteConfirmListener confirmListener = new NotesDeleteConfirmListener(Notes.this);
		NotesDialogCancelListener cancelListener = new NotesDialogCancelListener(Notes.this);
		AlertDialog.Builder adb = new AlertDialog.Builder(Notes.this);
		adb.setTitle(getString(R.string.app_name));
		adb.setMessage(getString(R.string.notes_clear_apps_text));
		adb.setPositiveButton(getString(R.string.yes), confirmListener);
		adb.setCancelable(true);
		adb.setOnCancelListener(cancelListener);
		adb.create().show();
	}
	
	final void openPatterns() {
		logIfEnabled("[pattEditor] touched '"+Main.pendingList.get(Constants.selectedIndex).label+"' ("+Main.pendingList.get(Constants.selectedIndex).packageName+")", Constants.choiceLogging);
		Intent myIntent = new Intent(getApplicationContext(), Patterns.class);
		// The Patterns activity receives the pendingList index under the "position" extra.
		myIntent.putExtra("position", Constants.selectedIndex);
		startActivity(myIntent);
	}
	
	private void openExtended() {
		logIfEnabled("[moreOptions] for '"+Main.pendingList.get(Constants.selectedIndex).label+"' ("+Main.pendingList.get(Constants.selectedIndex).packageName+")", Constants.choiceLogging);
		startActivity(new Intent(getApplicationContext(), Extended.class));
	}
	
	String appLabel="";
	
	Boolean inversedLogic=false;
	
	ArrayList<NotifyItem> appNotifications;
	
	boolean updating=false;
	
	/**
	 * Rebuilds the whole layout first. When no app is found at selectedIndex, only the fresh empty
	 * layout remains.
	 */
	private void refreshDetails() {
		// The content view is replaced on every call, so every listener and colour below has to be
		// set up again.
		setupViews();
		AppEntry app=null;
		try{app=Main.pendingList.get(Constants.selectedIndex);} catch (Exception e) {}
		
		if (app==null) {
			System.out.println("[NotifyClean] app is null !!!");
		} else {
		
		packageName=app.packageName;
		appLabel = app.label;
		
		TextView text = (TextView)findViewById(R.id.heeeader);
		text.setText(appLabel);
		// The icon is copied from its constant state and mutated before setBounds, so sizing it to
		// 69x69 does not change the drawable shared through app.icon.
		Drawable icon = app.icon.getConstantState().newDrawable();
		icon.mutate().setBounds(0, 0, 69, 69);
		text.setCompoundDrawables(icon, null, null, null);
		
		logIfEnabled("[DETAILS] app: "+app.packageName,Constants.detailsLogging);
		
		// A null entry is replaced by an empty list below. That list is not stored back into
		// Main.recordMap.
		appNotifications = Main.recordMap.get(packageName);
		// True only when the package's extended entry contains "inversed_logic". A missing entry
		// throws, and the flag falls back to false.
		try{inversedLogic=Main.extendedMap.get(packageName).contains("inversed_logic");}catch(Throwable ign){inversedLogic=false;}
		
		// Sorting and the adapter below both need a list, so a package without records shows an
		// empty one.
		if (appNotifications==null) {
			appNotifications = new ArrayList<>();
		}
		
		// warn at the limit unless a ".nolimit" marker file exists, else show the count for longer lists
		if (appNotifications.size()>=35&&!new File(context.getFilesDir()+File.separator+Main.appLabel+".nolimit").exists()) {AndroidUtils.showToast(context,String.format(getString(R.string.notify_limit),35));} else
		if (appNotifications.size()>9) {AndroidUtils.showToast(context, getString(R.string.notify_count)+": "+appNotifications.size(),1666);}
		// Sorts in place the list obtained from Main.recordMap.
		Collections.sort(appNotifications, new NotesComparator(this));
		// Only logs the current selection, and only when detailsLogging is set.
		if (Constants.detailsLogging) {
		if (appNotifications!=null&&appNotifications.size()>0) {
			boolean everything=false;
			if (Main.configuredApps.get(packageName)!=null) {
				// everything becomes true when any configured item of the package carries
				// everyNotificationKey.
				for (NotifyItem entry : Main.configuredApps.get(packageName)) if (entry.key.equals(Constants.everyNotificationKey)) everything=true;
			}
			if (everything) logIfEnabled("[DETAILS] select: all", Constants.detailsLogging); else
				for (NotifyItem item : appNotifications) {
					logIfEnabled("[DETAILS] select: own "+item.key+" -- "+item.label, Constants.detailsLogging);
				}
		} else {
			logIfEnabled("[DETAILS] select: not", Constants.detailsLogging);
		}}
		
		setListAdapter(new NotifyAdapter(context,R.layout.packg_items,appNotifications,packageName));
		
		ListView listView = (ListView) findViewById(android.R.id.list);
		
		// enable text filtering
		listView.setTextFilterEnabled(true);
		
		listView.setOnTouchListener(touchListener);
		// When the only entry is the clear-notification placeholder, the list is hidden, leaving
		// just the selection rows.
		if (appNotifications!=null && appNotifications.size()==1 && appNotifications.get(0).key.equals(Constants.clearNotificationKey)) {
			listView.setVisibility(ListView.GONE);
		}
				listView.setOnItemClickListener(new ChoiceItemClickListener(this));
				listView.setOnItemLongClickListener(new NoteLongClickListener(this));
			
			((TextView)findViewById(R.id.pattern)).setOnClickListener(new NotesPatternsClickListener(this));
			((TextView)findViewById(R.id.anynote)).setOnClickListener(new NoteHighlightClickListener(this));
		
			// When the package has a pattern, the pattern row is highlighted, in teal if inverse
			// logic is on and red otherwise. If "all notifications" was also selected, that
			// selection is replaced by an empty list and a refresh is requested, so the two
			// selections never stay active together.
			if (Main.patternMap.containsKey(app.packageName)) {
				((TextView)findViewById(R.id.pattern)).setBackgroundColor(inversedLogic?getResources().getColor(R.color.teal):Color.RED);
				boolean everything=false;
				if (Main.configuredApps.get(packageName)!=null) for (NotifyItem entry : Main.configuredApps.get(packageName)) if (entry.key.equals(Constants.everyNotificationKey)) everything=true;
				if (everything) {
					Main.configuredApps.put(packageName, new ArrayList<NotifyItem>());
					Main.requestRefresh(packageName);
				}
			} else {
				((TextView)findViewById(R.id.pattern)).setBackgroundColor(Color.TRANSPARENT);
				((TextView)findViewById(R.id.pattern)).setBackgroundDrawable(Main.itemBackgroundAlt);
				((TextView)findViewById(R.id.pattern)).setPadding(8, 22, 8, 23);
			}
			// Recomputed after the possible reset above, so the all-notifications row is not
			// highlighted once a pattern has cleared that selection.
			boolean everything=false;
			if (Main.configuredApps.get(packageName)!=null) for (NotifyItem entry : Main.configuredApps.get(packageName)) if (entry.key.equals(Constants.everyNotificationKey)) everything=true;
			if (everything) {
				((TextView)findViewById(R.id.anynote)).setBackgroundColor(inversedLogic?getResources().getColor(R.color.teal):Color.RED);
			}
			else {
				((TextView)findViewById(R.id.anynote)).setBackgroundColor(Color.TRANSPARENT);
				((TextView)findViewById(R.id.anynote)).setBackgroundDrawable(Main.itemBackground);
				((TextView)findViewById(R.id.anynote)).setPadding(8, 22, 8, 23);
			}
			
			// setChecked runs on the freshly inflated checkbox before its listener is attached, so
			// setting the initial state does not trigger NotesDontTrackListener.
			CheckBox dont = (CheckBox)findViewById(R.id.checkBoxDNT);
			dont.setChecked(Main.dontTrackMap.contains(packageName));
			dont.setOnCheckedChangeListener(new NotesDontTrackListener(this));
			
			updating=false;
			
		}

	}
	
	private void setupViews() {
		// Inflates the layout fresh and creates the gesture detector and touch listener that
		// refreshDetails and onTouchEvent use.
		setContentView(R.layout.packg);
		gestureDetector = new GestureDetectorCompat(this, new NotesFlingListener(this));// Add the gesture detector.
		touchListener = new NotesTouchListener(this);
		((TextView)findViewById(R.id.heeeader)).setOnClickListener(new NotesIncrementClickListener(this));
		((TextView)findViewById(R.id.heeeader)).setOnLongClickListener(new NotesDecrementLongClickListener(this));
		// The touch listener is attached to the whole R.id.up subtree, so gestures are caught
		// wherever they start there.
		setTouchListenerRecursive(findViewById(R.id.up));
		((TextView)findViewById(R.id.anynote)).setText("<"+context.getText(R.string.details_allnotifs)+">");
		((TextView)findViewById(R.id.pattern)).setText("<"+context.getText(R.string.details_patterned)+">");
		((TextView)findViewById(R.id.anynote)).setPadding(8, 22, 8, 23);
		((TextView)findViewById(R.id.pattern)).setPadding(8, 22, 8, 23);
		// Without dismissOnClick, the pattern row and its separator are hidden. This matches the
		// menu, which offers no extended options in that mode.
		if (!Constants.dismissOnClick) {
			findViewById(R.id.patternSEP).setVisibility(LinearLayout.GONE);
			((TextView)findViewById(R.id.pattern)).setVisibility(LinearLayout.GONE);
		} else {
			findViewById(R.id.patternSEP).setVisibility(LinearLayout.VISIBLE);
			((TextView)findViewById(R.id.pattern)).setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	private void restartAppRequest() {
			RootHelper.showConfirmDialog(context, packageName, appLabel);
	}
	
	void logIfEnabled(String s,Boolean enabled) {
		// The log tag is the app name, and messages go out only when the given flag is true.
		if (enabled) Log.v(getString(R.string.app_name), s); 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every event before the default handling runs, and its result
		// does not change the return value.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

}
