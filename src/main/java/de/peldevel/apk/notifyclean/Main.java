/*
 * Runs the main screen: it loads the stored per-package data (records, don't-track set,
 * priorities, extended flags, patterns, configured apps, label cache) into static maps, lists the
 * recorded apps through an adapter, and hosts two side menus and an optional search field. The
 * static maps and static helpers are shared with the helper listeners, runnables and tasks, which
 * reach private instance methods through the static accessors. onCreate loads the persistent files
 * and builds the views. onResume re-reads the recorded notifications on every return and starts an
 * asynchronous package load that shows the list. Each change is written back through the matching
 * save method.
 */
package de.peldevel.apk.notifyclean;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.adapter.AppEntry;
import de.peldevel.apk.notifyclean.adapter.AppListAdapter;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.config.VibrationSettings;
import de.peldevel.apk.notifyclean.support.theme.AppIcons;
import de.peldevel.apk.notifyclean.donate.LicenseChecker;
import de.peldevel.apk.notifyclean.pattern.NotifyItem;
import de.peldevel.apk.receiver.bean.ReceiverState;
import de.peldevel.apk.ui.support.ScreenUtils;
import de.peldevel.apk.sidemenu.ui.SideMenuAdapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * Main activity: lists the apps with recorded notifications and hosts the side menus
 */

public class Main extends ListActivity {

	// -------------------------
	// Fields
	// -------------------------

	// command to update the display
	static Runnable refreshCommand;

	/**
	 * Set to this activity in onCreate; the static helpers use it for strings, files and system
	 * services, so none of them may run before onCreate.
	 */
	static Context appContext;

	/**
	 * Label of the app from its label resource; it prefixes every data file name (".dontrack",
	 * ".patterns", ".log" and so on), so changing it makes earlier files unreadable.
	 */
	public static String appLabel;

	/**
	 * Package name of this app, used to build the data directory path in fixFilePermissions.
	 */
	public static String packageName;

	// default background
	static Drawable itemBackground = null;
	/**
	 * Read from the same theme attribute as itemBackground, but through a second
	 * obtainStyledAttributes call, so the two are separate drawable objects taken from the theme.
	 */
	static Drawable itemBackgroundAlt = null;

	// option - show all apps
	public static boolean showAllEnabled = false;

	// flag - restart of display requested
	public static boolean needsRefresh = false;

	// default image for don't track
	public static Drawable dontTrackIcon = null;

	// empty image
	public static Drawable emptyIcon = null;

	static Object cacheLock = new Object();

	/**
	 * Becomes true only inside checkXposed once the hook answers as enabled with a high enough
	 * version; it is static and never reset, so later checks return at once, and background tasks
	 * and the restart dialog are gated on it.
	 */
	private static boolean xposedOK = false;

	/**
	 * A list waiting to be shown; onResume treats a non-null value as a return from another screen
	 * and clears it.
	 */
	static ArrayList<AppEntry> pendingList = null;

	// flag to block repeating paint
	static boolean refreshBlocked = false;

	/**
	 * Package name to the configured NotifyItem entries (key plus label), read from the
	 * ".packages" file; prunePackageRecords keeps only recorded items that match an entry here.
	 */
	public static HashMap<String, ArrayList<NotifyItem>> configuredApps = new HashMap<String, ArrayList<NotifyItem>>();

	// package handed to the refresh command
	static String pendingPackageName = null;

	/**
	 * Package name to its recorded notifications, rebuilt by loadRecorded on every resume; a
	 * package with nothing left holds a single placeholder item whose key is
	 * Constants.clearNotificationKey.
	 */
	public static HashMap<String, ArrayList<NotifyItem>> recordMap = new HashMap<String, ArrayList<NotifyItem>>();

	// dont track requests
	public static HashSet dontTrackMap = new HashSet();

	// list of patterns per package
	public static HashMap<String, ArrayList<NotifyItem>> patternMap = new HashMap<String, ArrayList<NotifyItem>>();

	// list of extended flags per package
	public static HashMap<String, HashSet<String>> extendedMap = new HashMap<String, HashSet<String>>();

	// list of priorities per package
	public static HashMap priorityMap = new HashMap();

	/**
	 * Dismissed in onDestroy inside a catch-all, so a null or unattached dialog there does no
	 * harm.
	 */
	ProgressDialog progressDialog;

	private Intent aboutIntent;
	private Intent settingsIntent;
	private Intent logfileIntent;

	ListActivity activity;

	final int startMode = 1;
	final int endMode = 8;

	// search field of the action bar
	EditText myFilterEdit = null;

	/**
	 * Each opened* flag is set when this screen starts a sub-screen or dialog; onPause skips
	 * saving and refreshing while one is set, and onResume clears them all.
	 */
	boolean openedAbout = false;
	boolean openedSettings = false;
	boolean openedLogfile = false;
	boolean openedDialog = false;
	boolean openedRestore = false;
	boolean returnedFromActivity = false;
	/**
	 * Starts true so the first onPrepareOptionsMenu call, made while the menu is built, does not
	 * vibrate.
	 */
	boolean skipMenuVibration = true;
	boolean initialized = false;
	Object settingsLock = new Object();

	ArrayList failedPackages = null;

	// package name passed as extra by notification
	// kept in this field until list displayed and then nulled
	String pendingNotify = null;

	/**
	 * List position to restore: -1 means none; onPause stores the current position and updateList
	 * applies it with setSelection.
	 */
	int scrollPosition = -1;

	Drawable emptyDrawable = null;
	/**
	 * Counts icon decodes and writes; on every 17th (17, 34, 51, ...) loadAppIcon calls System.gc.
	 */
	int cacheCalled = 0;
	/**
	 * First cache level for icons, package name to Drawable, held for the life of the activity.
	 */
	Map drawableCache = new HashMap();

	/**
	 * When true, onPause writes labelCache back to the cache directory and clears the flag.
	 */
	boolean labelsChanged = false;
	/**
	 * Package name to label, serialised to appLabel + ".label" in the cache directory rather than
	 * the files directory.
	 */
	Map labelCache = new HashMap();

	/**
	 * Number of recorded items, not counting packages that hold only the placeholder; set by
	 * loadRecorded.
	 */
	int recordedCount = 0;

	// side menu entries
	private int[] menuTitles = new int[] { R.string.menu_cleanup, R.string.menu_showall, R.string.menu_help,
			R.string.menu_logfile, R.string.menu_settings, R.string.menu_reload, R.string.menu_about,
			R.string.menu_exit };
	/**
	 * Parallel to menuTitles and menuIds: index i of all three arrays describes the same side menu
	 * entry, and removeMenuItem keeps them aligned.
	 */
	private int[] menuIcons = new int[] { R.drawable.ic_delete_white_24dp, R.drawable.ic_developer_board_white_24dp,
			R.drawable.ic_help_white_24dp, R.drawable.ic_bug_report_white_24dp, R.drawable.ic_settings_white_24dp,
			R.drawable.ic_refresh_white_24dp, R.drawable.ic_info_white_24dp, R.drawable.ic_backspace_white_24dp };
	/**
	 * Action ids handed to the side menu click handling, in the same order as menuTitles (cleanup
	 * is 5, exit is 1).
	 */
	int[] menuIds = new int[] { 5, 4, 7, 8, 3, 2, 6, 1 };

	private ActionBarDrawerToggle drawerToggle = null;

	/**
	 * Stays null when ListActivity has no public invalidateOptionsMenu method, because the lookup
	 * failure is swallowed in setupSideMenu.
	 */
	Method invalidateOptionsMenuMethod = null;

	DrawerLayout drawerLayout = null;
	ListView leftMenuList = null;
	ListView rightMenuList = null;
	/**
	 * Filled lazily by getMainListView from R.id.list and reused afterwards.
	 */
	private ListView listView = null;

	// -------------------------
	// Constructor
	// -------------------------

	public Main() {
		super();

	}

	// ---------------------
	// HELPER
	// ---------------------

	private boolean closeDrawer() {

		// Returns true only on a phone layout where a drawer was open and has now been closed, so
		// onBackPressed uses the back press to close the drawer instead of leaving.
		boolean drawerOpen;

		// On the tablet layout the drawers are never treated as open here, so back always falls
		// through.
		if (!ScreenUtils.usesTabletLayout(this)
				&& (drawerLayout.isDrawerOpen(Gravity.LEFT) || drawerLayout.isDrawerOpen(Gravity.RIGHT))) {
			drawerLayout.closeDrawers();
			drawerOpen = true;
		} else {
			drawerOpen = false;
		}

		return drawerOpen;

	}

	private void setupSideMenu() {

		try {
			// Looked up by reflection so the call can be made where the method exists; on older
			// platforms it throws and the field stays null.
			invalidateOptionsMenuMethod = ListActivity.class.getMethod("invalidateOptionsMenu");
		} catch (Throwable thr) {
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.sidemenu_drawer);
		// The toggle is registered as the drawer listener so that opening and closing update the
		// action bar indicator.
		drawerToggle = new DrawerToggle(this, this, drawerLayout, R.string.sidemenu_open, R.string.sidemenu_close);
		drawerLayout.setDrawerListener(drawerToggle);

		leftMenuList = (ListView) findViewById(R.id.sidemenu_left);
		rightMenuList = (ListView) findViewById(R.id.sidemenu_right);

		// Headers and footers are added with isSelectable false, so they take no clicks; they must
		// be added before setAdapter on these older list views.
		leftMenuList.addHeaderView(getLayoutInflater().inflate(R.layout.sidemenu_header, leftMenuList, false), null,
				false);
		rightMenuList.addHeaderView(getLayoutInflater().inflate(R.layout.sidemenu_header, rightMenuList, false), null,
				false);
		leftMenuList.addFooterView(getLayoutInflater().inflate(R.layout.sidemenu_footer, leftMenuList, false), null,
				false);
		rightMenuList.addFooterView(getLayoutInflater().inflate(R.layout.sidemenu_footer, rightMenuList, false), null,
				false);

		// drop entries that do not apply
		if (!Constants.dismissOnClick) {
			// Without dismiss-on-click the entry at 0 is removed twice, which drops the first two
			// entries (cleanup and show all), because every removal shifts the rest left by one.
			removeMenuItem(0);
			removeMenuItem(0);
		} else if (PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("settings__showall_enabled",
				false)) {
			// With show-all already on, only entry 1 (show all) goes; with dismiss-on-click off,
			// that entry was already removed above.
			removeMenuItem(1);
		}

		// Titles are resolved only after the removals, so the string array lines up with the
		// trimmed menuIcons and menuIds.
		String[] titles = new String[menuTitles.length];
		for (int index = 0; index < menuTitles.length; index++) {
			titles[index] = getString(menuTitles[index]);
		}

		leftMenuList.setAdapter(new SideMenuAdapter(this, android.R.layout.simple_list_item_1, titles, menuIcons, true));
		rightMenuList.setAdapter(new SideMenuAdapter(this, android.R.layout.simple_list_item_1, titles, menuIcons,
				false));

		SideMenuClickListener menuListener = new SideMenuClickListener(this);
		leftMenuList.setOnItemClickListener(menuListener);
		rightMenuList.setOnItemClickListener(menuListener);

		// Sets the scrim and indicator for the current screen; a null configuration leaves the
		// tablet check to ScreenUtils.
		updateDrawerScrim(null);

	}

	private ListView getMainListView() {
		if (listView == null) {
			// Looked up by R.id.list and not via getListView, because setSideMenuContent puts the
			// list inside a stub-inflated layout.
			listView = (ListView) findViewById(R.id.list);
		}
		return listView;
	}

	final ListAdapter currentAdapter() {
		return getMainListView().getAdapter();
	}

	// HELP dialog on top
	final void openHelp() {

		logDebug("[openHelp]");

		// The confirm listener gets this activity, so a tap on OK can act on the screen.
		ConfirmClickListener listenerOk = new ConfirmClickListener(this);
		CancelDismissListener listenerCancel = new CancelDismissListener(this);

		// build and show
		AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
		// Built on appContext, which is this activity, so the dialog has a window token.
		dialog.setTitle(appContext.getString(R.string.app_name));
		dialog.setMessage(appContext.getString(R.string.help_head)
				+ "\n" +
				appContext.getString(R.string.help_text)
				+ "\n");
		dialog.setPositiveButton(appContext.getString(R.string.ok), listenerOk);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(listenerCancel);
		// Any failure to show, for example while the activity is finishing, is swallowed and no
		// help is shown.
		try {
			dialog.create().show();
		} catch (Throwable thr) {
		}

	}

	// accessors for the helper classes
	static Drawable appIcon(Main main, String givenPackageName) {
		// Static bridges that let the helper classes call the private instance methods of a given
		// Main instance.
		return main.loadAppIcon(givenPackageName);
	}

	static void applyListAdapter(Main main, ListAdapter listAdapter) {
		main.setAdapterOnList(listAdapter);
	}

	static void clearFiles(Main main, File fileOrDirectory) {
		main.deleteRecursive(fileOrDirectory);
	}

	static void showList(Main main, ArrayList list) {
		main.updateList(list);
	}

	static void syncDrawerState(Main main, Bundle savedInstanceState) {
		main.syncDrawerState(savedInstanceState);
	}

	// make the files readable for everyone
	static void fixFilePermissions() {

		// find directory
		String dataDirPath = Environment.getDataDirectory()
				+ File.separator + "data" + File.separator + packageName;
		// Path is the platform data directory plus "data" and the package name, which gives
		// /data/data/<package>/files.
		File filesDir = null;
		try {
			filesDir = new File(dataDirPath, "files");
		} catch (Exception xc) {
		}

		// listFiles returns null when the directory is missing or unreadable; that case is checked
		// so nothing is done.
		if (filesDir != null && filesDir.listFiles() != null) {
			for (File file : filesDir.listFiles()) {
				try {
					// setReadable(true, false) grants read to all users, not only the owner, and a
					// failure on one file does not stop the rest.
					file.setReadable(true, false);
				} catch (Exception e) {
				}
			}
		}

	}

	// post and cancel a notification of the given kind
	static void showNotification(int mode) {

		// No content intent, so tapping the notification does nothing; only the body differs by
		// mode.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext)
				.setSmallIcon(AppIcons.getActiveIconRes(appContext)).setWhen(System.currentTimeMillis()).setContentIntent(null);

		// Mode 0 sets the head and body markers, 1 a big-text marker, 2 a one-line inbox marker;
		// any other mode posts a notification with only the icon and time.
		switch (mode) {
		case 0:
			notificationBuilder.setContentTitle(Constants.HEAD_MARKER).setContentText(Constants.BODY_MARKER);
			break;
		case 1:
			notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Constants.EXPA_MARKER));
			break;
		case 2:
			notificationBuilder.setStyle(new NotificationCompat.InboxStyle().addLine(Constants.LINE_MARKER));
			break;
		default:
			break;
		}

		// Each mode gets its own id: mode 0 gives 900, 1 gives 901, 2 gives 902.
		int notificationId = 900 + mode;
		try {
			NotificationManager notificationManager = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// It is posted and cancelled at once, so the notification goes through the
			// notification system but does not stay in the shade.
			notificationManager.notify(notificationId, notificationBuilder.build());
			notificationManager.cancel(notificationId);
		} catch (Throwable thr) {
		}

	}

	// start background task
	static void startBackgroundTask(int mode, String data) {

		// File permissions are opened up first, so data written before the task runs can be read.
		fixFilePermissions();

		if (!xposedOK) {
			logIfEnabled("[XPOSED] not well hooked - can't reload settings", false);
		} else {
			// NotificationRunnable runs on a new thread so the work does not block the UI; without
			// a working hook, nothing starts and only a log line is written, with logging off.
			new Thread(new NotificationRunnable(mode, data)).start();
		}

	}

	static void showRestartSystemUiDialog(Context context) {

		// The dialog is shown only when the hook check passed; otherwise nothing happens.
		if (!xposedOK) {
			return;
		}

		RootCommandClickListener listenerOk = new RootCommandClickListener();
		// Given a null activity, unlike the other dialogs, because this static method may be
		// called from another screen's context.
		CancelDismissListener listenerCancel = new CancelDismissListener(null);

		// build and show
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(appContext.getString(R.string.app_name));
		dialog.setMessage(appContext.getString(R.string.settings_restart_systemui));
		dialog.setPositiveButton(appContext.getString(R.string.yes), listenerOk);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(listenerCancel);

		dialog.create().show();

	}

	// ---------------------
	// Broadcast to Service
	// ---------------------
	static void broadcastPackage(Context context, String givenPackageName) {

		// A null package name still sends the refresh broadcast, with an "app" extra that is null.
		context.sendBroadcast(new Intent().setAction(Constants.ACTION_REFRESH).putExtra("app", givenPackageName));

	}

	private void applyConfiguration(Configuration config) {
		// The scrim and lists are re-evaluated for the new configuration before the toggle syncs
		// with it.
		updateDrawerScrim(config);
		drawerToggle.onConfigurationChanged(config);
	}

	private void syncDrawerState(Bundle savedInstanceState) {
		// The saved state is not read; the toggle only syncs its indicator with the drawer.
		drawerToggle.syncState();
	}

	private void setAdapterOnList(ListAdapter listAdapter) {
		getMainListView().setAdapter(listAdapter);
	}

	private void deleteRecursive(File fileOrDirectory) {

		// Depth-first: children are deleted before their directory, because File.delete fails on a
		// directory that is not empty.
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}

		// do not delete log
		if (!fileOrDirectory.getName().equals(appLabel + ".log")) {
			fileOrDirectory.delete();
		}

	}

	static void logDebug(String message) {
		logIfEnabled(message, false);
	}

	/**
	 * Writes a verbose log line tagged with the app name only when enabled is true.
	 */
	static void logIfEnabled(String message, Boolean enabled) {
		if (enabled) {
			Log.v(appContext.getString(R.string.app_name), message);
		}
	}

	// ---------------------
	// Draw Main ListActivity
	// ---------------------

	private void updateList(ArrayList list) {

		// A null list leaves the current adapter as it is; an empty list is replaced by one
		// warning row.
		if (list == null) {
			return;
		}

		if (list.size() <= 0) {

			// show a warning entry
			ArrayList warningList = new ArrayList();
			AppEntry warning = new AppEntry();
			// The warning row gets a package name no real app has, so the listeners can tell it
			// apart from a real entry.
			warning.packageName = "de.peldevel.apk.warning-no_notifications";
			warning.label = getString(R.string.no_notifications);
			try {
				warning.icon = appContext.getResources().getDrawable(R.drawable.warning);
			} catch (Throwable thr) {
			}
			warningList.add(warning);
			setAdapterOnList(new AppListAdapter(appContext, R.layout.main_items, warningList));

		} else {

			// mark the package passed by the notification
			String markPackage = Constants.initialPackage;
			if (pendingNotify != null) {
				markPackage = pendingNotify;
			}

			if (markPackage != null) {
				int row = 0;
				for (Iterator it = list.iterator(); it.hasNext();) {
					AppEntry entry = (AppEntry) it.next();
					// row counts the entries before the match, which is the match's index in the
					// list.
					if (!entry.packageName.equals(markPackage)) {
						row++;
						continue;
					}
					logIfEnabled("[INITIAL] marked r" + row + ": " + entry.label + " (" + entry.packageName + ")",
							Constants.debugLogging);
					// The position is moved back up to two rows so the marked entry is not at the
					// very top: row 5 gives 3, row 1 gives 0, row 0 stays 0.
					scrollPosition = row;
					if (scrollPosition > 0) {
						scrollPosition--;
					}
					if (scrollPosition > 0) {
						scrollPosition--;
					}
					// The row is marked for highlighting only when the package came from a
					// notification, not from the initial package.
					if (pendingNotify != null) {
						Constants.markedRow = row;
					}
					break;
				}
				// Both sources are cleared after one use, even when no entry matched, so a later
				// refresh does not scroll or mark again.
				pendingNotify = null;
				Constants.initialPackage = null;
			}

			setAdapterOnList(new AppListAdapter(appContext, R.layout.main_items, list));

			// Read back from the list so the filters below work on the adapter that was just set.
			AppListAdapter adapter = (AppListAdapter) currentAdapter();

			// The action-bar search field may not exist (null before the menu is built), so its
			// use is guarded.
			try {
				if (myFilterEdit.getText().length() > 0) {
					adapter.filter(myFilterEdit.getText().toString().toLowerCase(Locale.getDefault()));
					adapter.notifyDataSetChanged();
				}
			} catch (Throwable thr) {
			}

			EditText searchEdit = (EditText) findViewById(R.id.search_edittext);
			// The inline search field, from the layout, filters the same adapter, lower-cased with
			// the default locale.
			if (searchEdit.getText().length() > 0) {
				adapter.filter(searchEdit.getText().toString().toLowerCase(Locale.getDefault()));
				adapter.notifyDataSetChanged();
			}

			ListView view = getMainListView();
			view.setFastScrollEnabled(true);
			// If setSelection fails at the stored position, it is tried one and then two rows
			// higher; -1 from onPause is passed through unchanged.
			try {
				view.setSelection(scrollPosition);
			} catch (Exception e) {
				try {
					view.setSelection(scrollPosition - 1);
				} catch (Exception e1) {
					try {
						view.setSelection(scrollPosition - 2);
					} catch (Exception e2) {
					}
				}
			}

			view.setLongClickable(true);
			// The listeners get the unfiltered list, not the adapter contents.
			view.setOnItemLongClickListener(new ItemLongClickListener(this, list));
			view.setOnScrollListener(new MainScrollListener(this));
			view.setOnItemClickListener(new MainItemClickListener(this, list));

		}

	}

	private boolean handleDrawerItem(MenuItem item) {

		// On the tablet layout, drawer handling is skipped and the item goes on to the normal menu
		// handling.
		if (!ScreenUtils.usesTabletLayout(this)) {
			// A tap on any item while a drawer is open only closes the drawers and consumes the
			// event.
			if (drawerLayout.isDrawerOpen(Gravity.LEFT) || drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawers();
				return true;
			}
			if (drawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		}

		return false;

	}

	static void showTestNotifications() {
		fixFilePermissions();
		showNotification(0);
		// The big-text and inbox variants, modes 1 and 2, are posted only on SDK 16 and above.
		if (AndroidUtils.getSdkVersion() >= 16) {
			showNotification(1);
			showNotification(2);
		}
	}

	public static void startTask(int mode) {
		startBackgroundTask(mode, null);
	}

	private void updateDrawerScrim(final Configuration config) {

		// Decided per configuration, so a rotation can switch between the overlapping tablet style
		// and the mobile style.
		boolean allowDrawerOverlap = ScreenUtils.isTablet(this, config);

		if (allowDrawerOverlap) {
			drawerLayout.setScrimColor(getResources().getColor(R.color.sidemenu_scrim_tablet));
			// After 250 ms the tablet style shows the menu lists and the mobile style resets them,
			// which lets the layout settle first.
			new Handler().postDelayed(new ShowListsRunnable(this), 250L);
		} else {
			drawerLayout.setScrimColor(getResources().getColor(R.color.sidemenu_scrim_mobile));
			new Handler().postDelayed(new ResetListsRunnable(this), 250L);
		}

		// The hamburger indicator is shown only when the drawers do not overlap the content.
		drawerToggle.setDrawerIndicatorEnabled(!allowDrawerOverlap);
		drawerToggle.syncState();

	}

	// keep only recorded entries that are configured
	static void prunePackageRecords(String packageName) {

		ArrayList keptItems = null;
		try {
			// A clone is pruned while the original is read; a package without records throws here
			// and the method returns with no change.
			keptItems = (ArrayList) recordMap.get(packageName).clone();
		} catch (Exception ex) {
			return;
		}

		// Walks from the end so that removing index i from the clone never shifts the indices
		// still to be visited; both lists start with the same order.
		for (int i = recordMap.get(packageName).size() - 1; i >= 0; i--) {

			NotifyItem recordedItem = recordMap.get(packageName)
					.get(i);

			boolean configured = false;

			// check config
			if (configuredApps.get(packageName) != null) {

				for (Iterator iter = configuredApps.get(packageName).iterator(); iter
						.hasNext();) {

					NotifyItem configuredItem = (NotifyItem) iter.next();

					// An item counts as configured only when both key and label match one
					// configured entry.
					if (configuredItem.key.equals(recordedItem.key)
							&& configuredItem.label.equals(recordedItem.label)) {

						configured = true;
						break;

					}

				}

			}

			// drop element
			if (!configured) {
				keptItems.remove(i);
			}

		}

		// An empty result keeps the package in the map as the placeholder item with an empty
		// label, matching what loadRecorded does.
		if (keptItems.size() <= 0) {

			keptItems.add(new NotifyItem(Constants.clearNotificationKey, ""));

		}

		// Replaces the value of an existing key, which is not a structural change to the HashMap,
		// so reloadAll can call this while iterating keySet.
		recordMap.put(packageName, keptItems);

	}

	// flush client
	static void flushClient() {

		try {

			// Any failure to get the service client or to reload it is swallowed.
			ConfigLoader.loadConfig().reload(4);

		} catch (Throwable thr) {
		}

	}

	private void removeMenuItem(int position) {

		// An out-of-range position leaves all three arrays unchanged.
		if (position < 0 || position >= menuTitles.length) {
			return;
		}

		// Each array is rebuilt one shorter, copying every index but position, so the three arrays
		// stay parallel.
		int[] titles = new int[menuTitles.length - 1];
		int next = 0;
		for (int index = 0; index < menuTitles.length; index++) {
			if (index != position) {
				titles[next] = menuTitles[index];
				next++;
			}
		}
		menuTitles = titles;

		int[] icons = new int[menuIcons.length - 1];
		next = 0;
		for (int index = 0; index < menuIcons.length; index++) {
			if (index != position) {
				icons[next] = menuIcons[index];
				next++;
			}
		}
		menuIcons = icons;

		int[] ids = new int[menuIds.length - 1];
		next = 0;
		for (int index = 0; index < menuIds.length; index++) {
			if (index != position) {
				ids[next] = menuIds[index];
				next++;
			}
		}
		menuIds = ids;

	}

	// forget all stored data of a package
	static void removePackage(String packageName) {

		// The display is marked for refresh before the stores change.
		needsRefresh = true;
		recordMap.remove(packageName);
		// Records, don't-track, extended flags and priorities are written to storage at once;
		// patternMap and configuredApps are changed only in memory.
		saveRecorded();
		dontTrackMap.remove(packageName);
		saveDontTrack();
		extendedMap.remove(packageName);
		saveExtended();
		priorityMap.remove(packageName);
		savePriorities();
		patternMap.remove(packageName);
		configuredApps.remove(packageName);

	}

	// replaced at runtime by the Xposed module
	private Boolean checkXposedHook_enabled() {
		return false;
	}

	// replaced at runtime by the Xposed module
	private Integer checkXposedHook_version() {
		return 0;
	}

	// ---------------------
	// load icon resource
	// from package
	// ---------------------

	private Drawable loadAppIcon(String givenPackageName) {

		Drawable icon;

		// First level is the in-memory map; only non-null icons are found here, since a null value
		// counts as a miss.
		if (drawableCache.get(givenPackageName) != null) {

			logIfEnabled("[CACHE] Level 1", Constants.cacheLogging);
			icon = (Drawable) drawableCache.get(givenPackageName);

		} else {

			// Second level is a per-package file from AndroidUtils.getIconPath; a file of length 0
			// records that the package has no usable icon.
			String filePath = AndroidUtils.getIconPath(appContext, givenPackageName);
			File iconFile = new File(filePath);

			if (emptyDrawable == null) {

				// create image
				try {
					emptyDrawable = getApplicationContext().getResources().getDrawable(R.drawable.empty);
					emptyDrawable.setAlpha(0x00);
				} catch (Throwable thr) {
				}

			}

			if (iconFile.exists()) {

				// empty file marks a missing icon
				if (iconFile.length() == 0) {
					icon = emptyDrawable;
				} else {
					icon = null;
					try {
						icon = Drawable.createFromPath(filePath);
					} catch (Throwable thr) {
					}

					// Counted only when a file was decoded, not for the empty marker.
					if ((++cacheCalled % 17) == 0) {
						System.gc();
					}
				}

				// A file that cannot be decoded falls through to loading from the package, which
				// rewrites the file.
				if (icon != null) {

					// save to cache
					logIfEnabled("[CACHE] Level 2", Constants.cacheLogging);
					drawableCache.put(givenPackageName, icon);
					return icon;

				}

				logIfEnabled("[CACHE] can not load file", Constants.cacheLogging);

			}

			// Third level is the package's own resources; an unknown package or a zero icon id
			// leaves icon null.
			PackageManager packageManager = getPackageManager();

			int resourceId = 0;
			Resources resources = null;

			try {

				resources = packageManager.getResourcesForApplication(givenPackageName);

				resourceId = packageManager.getApplicationInfo(givenPackageName, 0).icon;
				if (resourceId != 0) {
					icon = resources.getDrawable(resourceId);
				} else {
					icon = null;
				}

			} catch (Throwable thr) {
				icon = null;
			}

			if (icon == null) {

				logIfEnabled("[CACHE] !! missing image: " + givenPackageName, Constants.cacheLogging);

				try {
					// An empty file is created so later loads take the empty-file path and skip
					// the package lookup.
					iconFile.createNewFile();
				} catch (Exception exi) {
				}

				icon = emptyDrawable;

			} else {

				logIfEnabled("[CACHE] !! adding new image : " + givenPackageName, Constants.cacheLogging);

				OutputStream ostream = null;
				try {

					ostream = new FileOutputStream(iconFile);
					// decodeResource returns null for a non-bitmap drawable, so compress then
					// throws and the catch below runs.
					BitmapFactory.decodeResource(resources, resourceId).compress(Bitmap.CompressFormat.PNG, 100,
							ostream);
					ostream.flush();
					ostream.close();

				} catch (Throwable thr) {
					// an icon that is no bitmap (vector, adaptive) gets no file: an empty one marks it missing
					try {
						ostream.close();
					} catch (Throwable thr1) {
					}
					// The partly written file is deleted, so the next cold load tries the package
					// again.
					iconFile.delete();
				}

				if ((++cacheCalled % 17) == 0) {
					System.gc();
				}

			}

			logIfEnabled("[CACHE] read from package", Constants.cacheLogging);
			drawableCache.put(givenPackageName, icon);

		}

		return icon;

	}

	static void refreshDisplay() {
		// Passing null asks the refresh command to refresh without a specific package.
		requestRefresh(null);
	}

	private void setSideMenuContent(int layoutId) {

		// The tablet and mobile layouts both contain the stub, so the activity content always goes
		// into it.
		if (ScreenUtils.usesTabletLayout(this)) {
			setContentView(R.layout.sidemenu_layout_tablet);
		} else {
			setContentView(R.layout.sidemenu_layout_mobile);
		}

		ViewStub stub = (ViewStub) findViewById(R.id.sidemenu_stub);
		stub.setLayoutResource(layoutId);
		// The stub must be inflated before findViewById is used for content views, which is why
		// onCreate calls this first.
		stub.inflate();

	}

	// ---------------------
	// write dont track
	// ---------------------

	static void saveDontTrack() {

		OutputStream outp = null;
		try {
			// The whole set is written with Java serialisation, replacing the file on each save.
			outp = new FileOutputStream(appContext.getFilesDir().getAbsolutePath()
					+ File.separator + appLabel + ".dontrack");
			ObjectOutputStream oos = new ObjectOutputStream(outp);
			oos.writeObject(dontTrackMap);
			outp.close();
		} catch (Exception ex) {
		}
		try {
			outp.close();
		} catch (Exception ex1) {
		}

	}

	static void requestRefresh(String givenPackageName) {
		// Skipped while refreshBlocked is set or before onCreate has set the command; the package
		// is stored in the static field because the runnable takes no arguments.
		if (!refreshBlocked && refreshCommand != null) {
			pendingPackageName = givenPackageName;
			refreshCommand.run();
		}
	}

	// ---------------------
	// write patterns
	// ---------------------

	static void savePatterns() {

		logIfEnabled("[patterns] save", false);

		OutputStream outp = null;
		try {
			// patternMap is serialised to appLabel + ".patterns" in the files directory;
			// loadPatterns reads it back with the same stream format.
			outp = new FileOutputStream(appContext.getFilesDir().getAbsolutePath()
					+ File.separator + appLabel + ".patterns");
			ObjectOutputStream oos = new ObjectOutputStream(outp);
			oos.writeObject(patternMap);
			outp.close();
		} catch (Exception ex) {
			try {
				outp.close();
			} catch (Exception ex1) {
			}
		}

	}

	// ---------------------
	// write extended flags
	// ---------------------

	static void saveExtended() {

		logIfEnabled("[extended] save", false);

		OutputStream outp = null;
		try {
			// Serialised whole to appLabel + ".extended"; the file is replaced on each save.
			outp = new FileOutputStream(appContext.getFilesDir().getAbsolutePath()
					+ File.separator + appLabel + ".extended");
			ObjectOutputStream oos = new ObjectOutputStream(outp);
			oos.writeObject(extendedMap);
			outp.close();
		} catch (Exception ex) {
			try {
				outp.close();
			} catch (Exception ex1) {
			}
		}

	}

	// ---------------------
	// write priorities
	// ---------------------

	static void savePriorities() {

		logIfEnabled("[prioscor] save", false);

		OutputStream outp = null;
		try {
			// Serialised whole to appLabel + ".prioscor"; the file is replaced on each save.
			outp = new FileOutputStream(appContext.getFilesDir().getAbsolutePath()
					+ File.separator + appLabel + ".prioscor");
			ObjectOutputStream oos = new ObjectOutputStream(outp);
			oos.writeObject(priorityMap);
			outp.close();
		} catch (Exception ex) {
			try {
				outp.close();
			} catch (Exception ex1) {
			}
		}

	}

	// ---------------------
	// write recorded
	// notifications
	// ---------------------

	static void saveRecorded() {

		// Records are built in memory and handed to the service as one byte array instead of being
		// written to a file here.
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(ostream));
		} catch (Exception e) {
		}

		try {
			for (Iterator it = recordMap.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				for (Iterator items = recordMap.get(key).iterator(); items.hasNext();) {
					NotifyItem item = (NotifyItem) items.next();
					// Each item becomes three lines, TEXT then HEAD then PACK; for example key "k"
					// with label "Hi" in package p gives "TEXT:Hi", "HEAD:k", "PACK:p".
					// loadRecorded treats the PACK line as the end of an entry.
					writer.append("TEXT:" + item.label);
					writer.newLine();
					writer.append("HEAD:" + item.key);
					writer.newLine();
					writer.append("PACK:" + key);
					writer.newLine();
				}
			}
			writer.close();
		} catch (Exception e) {
		}

		try {
			writer.close();
		} catch (Exception e) {
		}

		try {
			// The data goes to the service under the name "recorded", the same name loadRecorded
			// reads.
			ConfigLoader.loadConfig().writeDataFile("recorded", ostream.toByteArray());
		} catch (Exception e) {
		}

	}

	// ----------------------------------------------
	// menu handling
	// ----------------------------------------------

	final void showLogfile() {

		logDebug("[showLogfile]");

		// The flag stops onPause from saving and refreshing while the log screen is in front.
		openedLogfile = true;

		if (logfileIntent == null) {
			// The intent is created once and reused for later openings.
			logfileIntent = new Intent(getApplicationContext(), Logfile.class);
		}
		startActivity(logfileIntent);

	}

	// menu handler
	final void confirmReload() {

		// Both outcomes are handled by dedicated listeners that take this activity.
		MainReloadClickListener listenerOk = new MainReloadClickListener(this);
		MainReloadCancelListener listenerCancel = new MainReloadCancelListener(this);

		// build and show
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(getString(R.string.reload_msg));
		dialog.setPositiveButton(getString(R.string.yes), listenerOk);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(listenerCancel);

		dialog.create().show();

	}

	/**
	 * Opens settings
	 */
	final void openSettings() {

		logDebug("[openSettings]");

		// A new intent is built on each call, unlike the log file intent.
		openedSettings = true;

		settingsIntent = new Intent(getApplicationContext(), Settings.class);
		startActivity(settingsIntent);

	}

	// menu handler
	final void confirmClose() {

		// A confirm tap goes to ClearDialogClickListener; a cancel is handled by the dismiss
		// listener.
		ClearDialogClickListener listenerOk = new ClearDialogClickListener(this);
		DismissOnCancelListener listenerCancel = new DismissOnCancelListener(this);

		// build and show
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(getString(R.string.close_question));
		dialog.setPositiveButton(getString(R.string.yes), listenerOk);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(listenerCancel);

		dialog.create().show();

	}

	// ----------------------------------------------
	// about dialog
	// ----------------------------------------------
	final void openAbout() {

		logDebug("[openAbout]");

		openedAbout = true;

		aboutIntent = new Intent(getApplicationContext(), About.class);
		startActivity(aboutIntent);

	}

	final void confirmAllApps() {

		// A confirm tap goes to EnableShowAllClickListener.
		EnableShowAllClickListener listenerOk = new EnableShowAllClickListener(this);
		CancelDismissListener listenerCancel = new CancelDismissListener(this);

		// build and show
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(getString(R.string.settings_all_apps_info));
		dialog.setPositiveButton(getString(R.string.yes), listenerOk);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(listenerCancel);

		dialog.create().show();

	}

	final void confirmClearNotes() {

		// A confirm tap goes to RefreshClickListener.
		RefreshClickListener listenerOk = new RefreshClickListener(this);
		CancelDismissListener listenerCancel = new CancelDismissListener(this);

		// build and show
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(getString(R.string.notes_clear_all_notes));
		dialog.setPositiveButton(getString(R.string.yes), listenerOk);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(listenerCancel);

		dialog.create().show();

	}

	// ----------------------------------------------
	// clear all
	// ----------------------------------------------

	// no logger messages to prevent output list
	final void reloadAll() {

		// Every recorded package is cut down to its configured items before one save writes all of
		// them.
		for (Iterator it = recordMap.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			prunePackageRecords(key);
		}
		saveRecorded();

		// restart service now
		startTask(5);

		// reload image cache in service
		AndroidUtils.refresh(appContext);

	}

	// ---------------------
	// check installed
	// Xposed framework
	// ---------------------

	final void checkXposed() {

		// Once the check has passed, it is not repeated for the rest of the process.
		if (xposedOK) {
			return;
		}

		xposedOK = false;

		String installerVersion = "";
		boolean versionOK = false;
		boolean installed = false;

		try {
			// Installed means the first installer package is found; the version test is a separate
			// minimum on its versionCode (25).
			installed = appContext.getPackageManager().getPackageInfo("de.robv.android.xposed.installer", 0).packageName
					.equals("de.robv.android.xposed.installer");
			versionOK = getPackageManager().getPackageInfo("de.robv.android.xposed.installer", 0).versionCode >= 25;
			installerVersion = appContext.getPackageManager().getPackageInfo("de.robv.android.xposed.installer",
					0).versionName;
		} catch (Exception e) {
		}

		// The second installer package is tried only when the first is missing, with its own
		// minimum versionCode (212).
		if (!installed) {
			try {
				if (appContext.getPackageManager().getPackageInfo("pro.burgerz.wsm.manager", 0).packageName
						.equals("pro.burgerz.wsm.manager")) {
					installed = true;
				}
				if (getPackageManager().getPackageInfo("pro.burgerz.wsm.manager", 0).versionCode >= 212) {
					versionOK = true;
				}
				installerVersion = appContext.getPackageManager().getPackageInfo("pro.burgerz.wsm.manager",
						0).versionName;
			} catch (Exception e) {
			}
		}

		if (installed && versionOK) {

			NotifyCleanService client = null;
			try {
				client = ConfigLoader.loadConfig();
			} catch (Throwable thr) {
				logIfEnabled("empty client", true);
			}

			// Both hook methods return false and 0 unless the module replaces them; the hook
			// counts as active when enabled and either the service client loaded or the reported
			// version is not exactly 310.
			if (checkXposedHook_enabled() && (client != null || checkXposedHook_version().intValue() != 310)) {

				// An active hook that reports below 310 gets the old-module dialog, and xposedOK
				// stays false.
				if (checkXposedHook_version().intValue() < 310) {

					logDebug("[XPOSED] abandon hook");

					ConfirmClickListener listenerOk = new ConfirmClickListener(this);
					CancelDismissListener listenerCancel = new CancelDismissListener(this);

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.app_name));
					builder.setMessage(getString(R.string.xposed_oldmod));
					builder.setPositiveButton(getString(R.string.ok), listenerOk);
					builder.setCancelable(true);
					builder.setOnCancelListener(listenerCancel);

					Dialog dialog = builder.create();
					// The size is applied after show, because the dialog window only takes the new
					// attributes once it is shown.
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.copyFrom(dialog.getWindow().getAttributes());
					params.width = WindowManager.LayoutParams.WRAP_CONTENT;
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					try {
						dialog.show();
						dialog.getWindow().setAttributes(params);
					} catch (Exception e) {
					}

				} else {

					logDebug("[XPOSED] hooking well done");
					xposedOK = true;

				}

			} else {

				// Reached when the installer is present but the hook does not answer, for example
				// with the module inactive.
				logDebug("[XPOSED] hooking required");

				ConfirmClickListener listenerOk = new ConfirmClickListener(this);
				CancelDismissListener listenerCancel = new CancelDismissListener(this);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.app_name));
				builder.setMessage(getString(R.string.xposed_module));
				builder.setPositiveButton(getString(R.string.ok), listenerOk);
				builder.setCancelable(true);
				builder.setOnCancelListener(listenerCancel);

				Dialog dialog = builder.create();
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.copyFrom(dialog.getWindow().getAttributes());
				params.width = WindowManager.LayoutParams.WRAP_CONTENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				try {
					dialog.show();
					dialog.getWindow().setAttributes(params);
				} catch (Exception e) {
				}

			}

		} else {

			logDebug("[XPOSED] version required: " + installerVersion);

			ConfirmClickListener listenerOk = new ConfirmClickListener(this);
			CancelDismissListener listenerCancel = new CancelDismissListener(this);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			// The message names the minimum installer version given as the format argument.
			builder.setMessage(String.format(getString(R.string.xposed_missed), "2.4.1"));
			builder.setPositiveButton(getString(R.string.ok), listenerOk);
			builder.setCancelable(true);
			builder.setOnCancelListener(listenerCancel);

			Dialog dialog = builder.create();
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(dialog.getWindow().getAttributes());
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			try {
				dialog.show();
				dialog.getWindow().setAttributes(params);
			} catch (Exception e) {
			}

		}

	}

	// ---------------------
	// load info about
	// configured packages
	// ---------------------

	private void loadConfiguredApps() {

		InputStream inp = null;
		try {

			inp = new FileInputStream(appContext.getFilesDir().getAbsolutePath() + File.separator + appLabel + ".packages");

			ObjectInputStream iois = new ObjectInputStream(inp);
			// Replaces the whole map on success; a missing or unreadable file leaves the earlier
			// map in place.
			configuredApps = (HashMap) iois.readObject();
			iois.close();

		} catch (Exception exu) {
			try {
				inp.close();
			} catch (Exception ex) {
			}
		}

		// ---------------------
		// drop data of removed apps
		// ---------------------

		List installedApps;
		try {
			// If the installed list cannot be read, the method returns before any pruning, so
			// nothing is dropped by mistake.
			installedApps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		} catch (Throwable thr) {
			return;
		}

		ArrayList installedPackages = new ArrayList();

		Iterator iterator = installedApps.iterator();
		while (iterator.hasNext()) {
			ApplicationInfo appInfo = (ApplicationInfo) iterator.next();
			installedPackages.add(appInfo.packageName);
		}

		// Names are gathered first and removed after the loop, because removing from a HashMap
		// while iterating its key set would throw ConcurrentModificationException.
		ArrayList trash = new ArrayList();

		// patterns
		for (Iterator iter = patternMap.keySet().iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			if (!installedPackages.contains(name)) {
				trash.add(name);
			}
		}
		for (Iterator iter = trash.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			patternMap.remove(name);
		}
		// Each store is written back only when at least one uninstalled package was removed from
		// it.
		if (trash.size() > 0) {
			savePatterns();
		}

		// prioscor
		trash = new ArrayList();
		for (Iterator iter = priorityMap.keySet().iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			if (!installedPackages.contains(name)) {
				trash.add(name);
			}
		}
		for (Iterator iter = trash.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			priorityMap.remove(name);
		}
		if (trash.size() > 0) {
			savePriorities();
		}

		// extended
		trash = new ArrayList();
		for (Iterator iter = extendedMap.keySet().iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			if (!installedPackages.contains(name)) {
				trash.add(name);
			}
		}
		for (Iterator iter = trash.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			extendedMap.remove(name);
		}
		if (trash.size() > 0) {
			saveExtended();
		}

		// dontrack
		trash = new ArrayList();
		for (Iterator iter = dontTrackMap.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			if (!installedPackages.contains(name)) {
				trash.add(name);
			}
		}
		for (Iterator iter = trash.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			dontTrackMap.remove(name);
		}
		if (trash.size() > 0) {
			saveDontTrack();
		}

		// configured filter
		trash = new ArrayList();
		// Configured entries of removed apps are dropped only in memory; no save follows.
		for (Iterator iter = configuredApps.keySet().iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			if (!installedPackages.contains(name)) {
				trash.add(name);
			}
		}
		for (Iterator iter = trash.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			configuredApps.remove(name);
		}

		int appCount = 0;
		int itemCount = 0;
		// Null or empty lists are left out of both counts, which only feed the debug log.
		for (Iterator iter = configuredApps.values().iterator(); iter.hasNext();) {
			ArrayList data = (ArrayList) iter.next();
			if (data != null && data.size() > 0) {
				appCount++;
				itemCount += data.size();
			}
		}

		logDebug("[configed] apps: " + appCount);
		logDebug("[configed] data: " + itemCount);

	}

	// ---------------------
	// save map package
	// label
	// ---------------------

	private void saveLabels() {

		logDebug("[PKGlabel] save");

		OutputStream outp = null;
		try {
			// Stored in the cache directory, so the system may clear it; loadLabels then keeps the
			// empty map.
			outp = new FileOutputStream(appContext.getCacheDir().getAbsolutePath() + File.separator + appLabel + ".label");
			ObjectOutputStream oos = new ObjectOutputStream(outp);
			oos.writeObject(labelCache);
			outp.close();
		} catch (Exception ex) {
			try {
				outp.close();
			} catch (Exception ex1) {
			}
		}

	}

	// ---------------------
	// load map package
	// label
	// ---------------------

	private void loadLabels() {

		logDebug("[PKGlabel] load");

		InputStream inp = null;
		try {

			inp = new FileInputStream(appContext.getCacheDir().getAbsolutePath() + File.separator + appLabel + ".label");

			ObjectInputStream iois = new ObjectInputStream(inp);
			// A failed read leaves the current labelCache as it is.
			labelCache = (Map) iois.readObject();

			iois.close();

		} catch (Exception exu) {

			try {
				inp.close();
			} catch (Exception ex) {
			}

		}

	}

	// ---------------------
	// load recorded
	// notifications
	// ---------------------

	private void loadRecorded() {

		// owner contains list of notifications
		HashMap localRecord = new HashMap();

		BufferedReader br = null;

		try {

			// The data comes from the service as bytes; any failure leaves localRecord empty, so
			// recordMap becomes empty too.
			ByteArrayInputStream istream = new ByteArrayInputStream(ConfigLoader.loadConfig().readDataFile(
					"recorded"));

			br = new BufferedReader(new InputStreamReader(istream));

			String line = br.readLine();

			String intext = "";
			String inhead = "";

			while (line != null) {

				// length > 5 skips a bare prefix such as "TEXT:"; the value then stays at "",
				// which gives the same result as an empty label.
				if (line.length() > 5 && line.startsWith("HEAD:")) {
					inhead = line.substring(5);
				}

				if (line.length() > 5 && line.startsWith("TEXT:")) {
					intext = line.substring(5);
				}

				// the package line closes an entry
				if (line.length() > 5 && line.startsWith("PACK:")) {

					String owner = line.substring(5);

					ArrayList rowArray = (ArrayList) localRecord.get(owner);
					if (rowArray == null) {
						rowArray = new ArrayList();
					}

					// An entry with the same key and label as one already stored for the owner is
					// dropped, so duplicate lines load once.
					boolean found = false;
					for (Iterator iter = rowArray.iterator(); iter.hasNext() && !found;) {
						NotifyItem existing = (NotifyItem) iter.next();
						found = existing.key.equals(inhead) && existing.label.equals(intext);
					}

					if (!found) {
						rowArray.add(new NotifyItem(inhead, intext));
					}

					localRecord.put(owner, rowArray);

					// Both values are reset after each PACK line, so a missing HEAD or TEXT in the
					// next entry becomes "" rather than the earlier value.
					inhead = "";
					intext = "";

				}

				line = br.readLine();

			}

		} catch (Exception exu) {
		}

		try {
			br.close();
		} catch (Exception xex) {
		}

		// clear all clear messages until no other notifications
		HashMap recordFilteredMap = new HashMap();
		ArrayList filteredArray;
		Iterator items;
		NotifyItem item;

		for (Iterator it = localRecord.keySet().iterator(); it.hasNext();) {

			String key = (String) it.next();
			filteredArray = new ArrayList();

			for (items = ((ArrayList) localRecord.get(key)).iterator(); items.hasNext();) {
				item = (NotifyItem) items.next();
				// All placeholder items are removed first, so a placeholder written next to real
				// items disappears.
				if (!item.key.equals(Constants.clearNotificationKey)) {
					filteredArray.add(item);
				}
			}

			// A package left with no real items gets a single placeholder back, so it stays in the
			// map.
			if (filteredArray.size() <= 0) {
				filteredArray.add(new NotifyItem(Constants.clearNotificationKey, ""));
			}
			recordFilteredMap.put(key, filteredArray);

		}

		// The map is swapped for the new one in a single assignment rather than changed in place.
		recordMap = recordFilteredMap;

		logDebug("[recorded] apps: " + recordMap.size());

		int itemCount = 0;
		ArrayList data;
		for (Iterator iter = recordMap.values().iterator(); iter.hasNext();) {
			data = (ArrayList) iter.next();
			// A list whose first item is the placeholder holds only that item, so it adds nothing
			// to the count.
			if (data != null && data.size() > 0 && !((NotifyItem) data.get(0)).key.equals(Constants.clearNotificationKey)) {
				itemCount += data.size();
			}
		}

		recordedCount = itemCount;
		logDebug("[recorded] data: " + recordedCount);

	}

	// ---------------------
	// load dont track
	// ---------------------

	private void loadDontTrack() {

		InputStream inp = null;
		try {

			inp = new FileInputStream(appContext.getFilesDir().getAbsolutePath() + File.separator + appLabel + ".dontrack");
			ObjectInputStream iois = new ObjectInputStream(inp);
			// Replaces the whole set on success; on failure the earlier set stays and only its
			// size is logged.
			dontTrackMap = (HashSet) iois.readObject();
			iois.close();

		} catch (Exception exu) {
		}
		try {
			inp.close();
		} catch (Exception ex) {
		}

		logDebug("[dontrack] apps: " + dontTrackMap.size());

	}

	// ---------------------
	// load patterns
	// ---------------------

	private void loadPatterns() {

		InputStream inp = null;
		try {

			inp = new FileInputStream(appContext.getFilesDir().getAbsolutePath() + File.separator + appLabel + ".patterns");
			ObjectInputStream iois = new ObjectInputStream(inp);
			// Replaces the map on success; the count below sums the lengths of all pattern lists,
			// leaving out null and empty ones.
			patternMap = (HashMap) iois.readObject();
			iois.close();

		} catch (Exception exu) {
			try {
				inp.close();
			} catch (Exception ex) {
			}
		}

		// count
		int itemCount = 0;
		for (Iterator iter = patternMap.values().iterator(); iter.hasNext();) {
			ArrayList dataItems = (ArrayList) iter.next();
			if (dataItems != null && dataItems.size() > 0) {
				itemCount += dataItems.size();
			}
		}

		logDebug("[patterns] size: " + itemCount);

	}

	// ---------------------
	// load extended flags
	// ---------------------

	private void loadExtended() {

		InputStream inp = null;
		try {

			inp = new FileInputStream(appContext.getFilesDir().getAbsolutePath() + File.separator + appLabel + ".extended");
			ObjectInputStream iois = new ObjectInputStream(inp);
			// Replaces the map on success; the log gives the number of packages with flags.
			extendedMap = (HashMap) iois.readObject();
			iois.close();

		} catch (Exception exu) {
			try {
				inp.close();
			} catch (Exception ex) {
			}

		}

		logDebug("[extended] size: " + extendedMap.size());

	}

	// ---------------------
	// load priorities
	// ---------------------

	private void loadPriorities() {

		InputStream inp = null;
		try {

			inp = new FileInputStream(appContext.getFilesDir().getAbsolutePath() + File.separator + appLabel + ".prioscor");
			ObjectInputStream iois = new ObjectInputStream(inp);
			// Replaces the map on success; the log gives the number of packages with a priority.
			priorityMap = (HashMap) iois.readObject();
			iois.close();

		} catch (Exception exu) {
			try {
				inp.close();
			} catch (Exception ex) {
			}

		}

		logDebug("[prioscor] size: " + priorityMap.size());

	}

	protected void initMenu() {
		// Must run after setSideMenuContent, because it looks up the drawer views of the inflated
		// layout.
		setupSideMenu();
	}

	// ----------------------------------------
	// Activity lifecycle
	// ----------------------------------------

	@Override
	public void onBackPressed() {

		// Back first closes an open drawer; it leaves the activity only when no drawer was open.
		if (!closeDrawer()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Passes the new configuration on so the drawer style and the toggle follow rotation and
		// size changes.
		applyConfiguration(newConfig);
	}

	@Override
	@SuppressLint("WorldReadableFiles")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppIcons.applyActionBarIcon(this);
		// The content must be set before any findViewById below, because every view comes from the
		// stub-inflated layout.
		setSideMenuContent(R.layout.main);

		// From SDK 14 the in-layout header is hidden; below that it stays and shows the active app
		// icon.
		if (AndroidUtils.getSdkVersion() >= 14) {
			findViewById(R.id.heeeader).setVisibility(View.GONE);
		} else {
			TextView caption = (TextView) findViewById(R.id.heeeader);
			caption.setCompoundDrawablesWithIntrinsicBounds(AppIcons.getActiveIconRes(this), 0, 0, 0);
		}

		activity = this;

		// The static context and appLabel are set before any load call, because every file name
		// below depends on appLabel.
		appContext = this;

		// initial app context
		appLabel = appContext.getString(appContext.getApplicationInfo().labelRes);
		packageName = appContext.getPackageName();

		AndroidUtils.initApp(appContext);

		if (AndroidUtils.getSdkVersion() >= 11) {

			// set default background
			int[] attrs = new int[] { android.R.attr.selectableItemBackground };
			TypedArray theme = obtainStyledAttributes(attrs);
			itemBackground = theme.getDrawable(0);
			theme.recycle();

			attrs = new int[] { android.R.attr.selectableItemBackground };
			theme = obtainStyledAttributes(attrs);
			itemBackgroundAlt = theme.getDrawable(0);
			theme.recycle();

		}

		pendingList = null;

		needsRefresh = true;

		// validate license
		new LicenseChecker(appContext).start();

		logDebug("[BUILD] " + AndroidUtils.getBuildInfo(appContext));

		// default image for don't track patterns
		// and empty icon for background
		try {
			dontTrackIcon = appContext.getResources().getDrawable(R.drawable.dontrack);
			emptyIcon = appContext.getResources().getDrawable(R.drawable.empty);
			// Alpha 0 makes the empty icon fully transparent, so it takes up space without showing
			// anything.
			emptyIcon.setAlpha(0x00);
		} catch (Throwable thr) {
		}

		// make files readable for everyone
		fixFilePermissions();

		// load user preferences
		AndroidUtils.getPreferences(Constants.PREFERENCES_NAME, appContext);

		// read stored data
		loadLabels();
		// All stores are read before loadConfiguredApps, because it prunes these maps against the
		// installed apps and saves them.
		loadDontTrack();
		loadPriorities();
		loadExtended();
		loadPatterns();
		loadConfiguredApps();

		// read and remove global settings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		showAllEnabled = prefs.getBoolean("settings__showall_enabled", false);
		// The two old clip settings are removed from the default preferences on every start.
		prefs.edit().remove("settings__clip_head").remove("settings__clip_text").commit();

		// From here on requestRefresh and refreshDisplay have a command to run.
		refreshCommand = new MainSavePackagesRunnable(this);

		// no action in drop mode
		if (Constants.dismissOnClick) {
			findViewById(R.id.add_txt).setVisibility(View.GONE);
		} else {
			findViewById(R.id.add_txt).setOnClickListener(new ToggleClickListener(this));
			findViewById(R.id.add_txt).setOnLongClickListener(new ToggleLongClickListener(this));
		}
		// In dismiss-on-click mode the view stays gone; otherwise it is made visible.
		if (findViewById(R.id.add_txt).getVisibility() != View.GONE) {
			findViewById(R.id.add_txt).setVisibility(View.VISIBLE);
		}

		EditText searchEdit = (EditText) findViewById(R.id.search_edittext);

		searchEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		ImageButton clearButton = (ImageButton) findViewById(R.id.search_ibutton);
		clearButton.setOnClickListener(new ClearSearchClickListener(this, searchEdit));

		searchEdit.setOnClickListener(new ShowCursorClickListener(this, searchEdit));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this, searchEdit));

		// The inline search row is shown only when the "settings__searchr" preference is on;
		// otherwise onCreateOptionsMenu adds the search field to the action bar.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("settings__searchr", false)) {
			findViewById(R.id.search_llayout).setVisibility(View.GONE);
		}

		TextView header = (TextView) findViewById(R.id.heeeader);
		header.setOnClickListener(new MainHeaderClickListener(this));

		initMenu();

	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The action-bar search needs SDK 11 or above and is added only when the inline search row
		// is off, so only one of the two search fields is in use.
		if (AndroidUtils.getSdkVersion() > 10 && !prefs.getBoolean("settings__searchr", false)) {
			MenuItem item = menu.add(0, -1, 0, getString(R.string.searcher_menu));
			try {
				item.setIcon(R.drawable.ic_search_white_24dp);
				MenuItemCompat.setActionView(item, R.layout.searcher);
				// Always shown as an action and collapsible into its icon; failures on old support
				// setups are swallowed.
				MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
				MenuItemCompat.setOnActionExpandListener(item, new SearchMenuListener(this));
			} catch (Throwable thr) {
			}

			View menuView = null;
			try {
				menuView = MenuItemCompat.getActionView(item);
			} catch (Throwable thr) {
			}

			// set search function
			myFilterEdit = (EditText) menuView.findViewById(R.id.saction_edittext);

			ImageButton clearButton = (ImageButton) menuView.findViewById(R.id.saction_ibutton);
			clearButton.setOnClickListener(new ClearSearchMenuClickListener(this, item));

			myFilterEdit.addTextChangedListener(new MainSearchTextWatcher(this));

			myFilterEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

			// Above density 4.0 the hint text is cleared; otherwise the extra label view in the
			// action layout is hidden.
			if (AndroidUtils.getDensity(this) > 4.0f) {
				myFilterEdit.setHint("");
			} else {
				TextView text = (TextView) menuView.findViewById(R.id.saction_textview);
				text.setVisibility(View.GONE);
			}

		}

		// Returns true on every path so the menu is always shown.
		return true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			progressDialog.dismiss();
		} catch (Throwable thr) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled;

		// The menu key is taken only while the left drawer is unlocked; MenuKeyRunnable is posted
		// to run after this key event instead of during it.
		if (keyCode == KeyEvent.KEYCODE_MENU && drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
			new Handler().post(new MenuKeyRunnable(this));
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so onResume reads the notification extras from it and not from the
		// intent that started the activity.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;

		// Every item selection gives the vibration feedback, including drawer toggles.
		VibrationSettings.apply(appContext);

		if (!handleDrawerItem(item)) {
			switch (item.getItemId()) {
			// The home button broadcasts a refresh with no package and opens the about screen.
			case android.R.id.home:
				broadcastPackage(appContext, null);
				openAbout();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
			}
		}

		return handled;

	}

	@Override
	protected void onPause() {

		super.onPause();

		// remember list position
		scrollPosition = -1;
		// If the list is scrolled to the end, the last visible row is kept; otherwise the first.
		// For example, with 20 rows showing 15 to 19, it keeps 19.
		try {
			ListView view = getMainListView();
			if (view.getLastVisiblePosition() != view.getCount() - 1) {
				scrollPosition = view.getFirstVisiblePosition();
			} else {
				scrollPosition = view.getLastVisiblePosition();
			}
		} catch (Exception e) {
		}

		// Saving labels and refreshing are skipped when this screen is only being covered by one
		// of its own sub-screens or dialogs.
		if (!openedRestore && !openedDialog && !openedAbout && !openedSettings && !openedLogfile) {
			if (labelsChanged) {
				labelsChanged = false;
				saveLabels();
			}
			refreshDisplay();
		}

	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		// The toggle is synced after onCreate has finished so the indicator matches the restored
		// drawer state.
		syncDrawerState(savedInstanceState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// skip the first call
		if (skipMenuVibration) {
			skipMenuVibration = false;
		} else {
			// Vibrates every time the menu is prepared except the first time.
			VibrationSettings.apply(appContext);
		}

		return true;

	}

	// ---------------------------------------------
	// application becomes visible
	// ---------------------------------------------
	@Override
	protected void onResume() {

		super.onResume();
		Intent intent = getIntent();
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();

		// check for package name extra passed by notification
		if (bundle != null && action != null && action.equals(Constants.ACTION_NOTIFY)) {
			// The package is read only from an intent with the notify action and extras.
			pendingNotify = bundle.getString(Constants.EXTRA_PACKAGE);
			if (pendingNotify != null) {
				try {
					// The extra is removed so a later resume with the same intent does not mark
					// the package again.
					intent.removeExtra(Constants.EXTRA_PACKAGE);

					int notificationId = pendingNotify.hashCode();
					logIfEnabled("[RECEIVER] package '" + pendingNotify + "' (notification=" + notificationId + ")",
							Constants.debugLogging);

					// store in bean
					ReceiverState state = ReceiverState.getInstance();
					// The action, extra name and package are copied into the shared ReceiverState
					// instance for later use.
					state.action = Constants.ACTION_NOTIFY;
					state.extraName = Constants.EXTRA_PACKAGE;
					state.packageName = pendingNotify;
				} catch (Exception e) {
				}
			}
		}

		// read records again
		loadRecorded();

		// check return state
		if (openedRestore || openedDialog || openedSettings || openedLogfile || openedAbout || pendingList != null) {
			// Returning from any sub-screen or dialog, or with a pending list, sets
			// returnedFromActivity before the flags below are cleared.
			returnedFromActivity = true;
		}
		openedRestore = false;
		openedDialog = false;
		openedSettings = false;
		openedLogfile = false;
		openedAbout = false;
		pendingList = null;

		// show notification list
		if (pendingList != null) {

			updateList(pendingList);

		} else {

			// async load
			new PackageLoadTask(this).execute(new Boolean[0]);

		}

	}
}
