/*
 * Shows the app's collected log and lets the user reload, share or clear it. onCreate sets the
 * layout and the log name, wires the swipe-to-refresh listener, and starts the first
 * LogfileLoadTask through reload(). The menu sends share, clear and reload requests to shareLog,
 * confirmClear and reload. Log data comes from one NotifyCleanService that is loaded lazily and
 * cached in logService. Every service call swallows its exceptions and falls back to null, an
 * empty list or a -2 size.
 */
package de.peldevel.apk.notifyclean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.VibrationSettings;
import de.peldevel.apk.notifyclean.support.theme.AppIcons;
import de.peldevel.apk.ui.support.ActionMenuHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Logfile extends Activity{

	Context context;
	/**
	 * Holds the running load task so reload() can cancel it before starting the next one.
	 */
	LogfileLoadTask reloadTask=null;
	boolean reloadPending=false;
	String logName;
	
	ProgressDialog pd;
	
	final void dismissProgress() {
		try{
			if (pd!=null && pd.isShowing()) {
				pd.dismiss();
			}
		} catch (Exception ign) {}
	}	
	
	/**
	 * The cancel throws on the first call from onCreate, while reloadTask is still null, and that
	 * exception is ignored, so a fresh LogfileLoadTask is always started afterwards.
	 */
	final void reload() {
		if (!reloadPending) {
			try{
				reloadPending=false;
				reloadTask.cancel(true);
			} catch (Exception e) {}
			reloadTask=new LogfileLoadTask(this);
			reloadTask.execute();
		}
	}
	
	/**
	 * Prefers the external cache dir and falls back to the internal one when it is null. logName
	 * is set in onCreate, so the file becomes "<cache>/<app label>.log".
	 */
	private void shareLog() {
		String extfolder = getExternalCacheDir()!=null?getExternalCacheDir().getAbsolutePath():getCacheDir().getAbsolutePath();
		String filename=extfolder+File.separator+logName+".log";
		// The log tail is written to a real file first, because the send intent passes a file Uri
		// rather than the bytes.
		AndroidUtils.writeStreamToFile(openLogStream(),filename,AndroidUtils.getFileMode(context));
		Intent email = new Intent();
		email.setAction(Intent.ACTION_SEND);
		email.setType("application/html");
		email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filename)));
		context.startActivity(Intent.createChooser(email,context.getString(context.getApplicationInfo().labelRes)));
	}
	
	/**
	 * getLogSize returns -2 when the service or its call fails, so a failed lookup shows no
	 * dialog.
	 */
	private void confirmClear() {
		try {
			// nothing to clear when the log size is not available
			if (getLogSize() < 0) return;
		} catch (Throwable thr) {
			return;
		}
		// Only the positive button has a listener, and cancelling goes to DialogCancelListener.
		LogfileDialogClickListener confirmListener = new LogfileDialogClickListener(Logfile.this);
		DialogCancelListener cancelListener = new DialogCancelListener(Logfile.this);
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(getString(R.string.app_name));
		adb.setMessage(getString(R.string.logfile__clearit));
		adb.setPositiveButton(getString(R.string.yes), confirmListener);
		adb.setCancelable(true);
		adb.setOnCancelListener(cancelListener);
		adb.create().show();
	}
	
	/**
	 * Appends "<br>" after each non-empty entry, so entries "a", "" and "b" give "a<br>b<br>". A
	 * failed load yields an empty builder.
	 */
	final StringBuilder buildLogHtml() {
		StringBuilder rval=new StringBuilder();
		List<String> log;
		try {
			log = ConfigLoader.loadConfig().getCollectedEntries();
		} catch (Throwable e) {
			log=new ArrayList<>();
		}
		for (String l : log) if (l.length()>0) rval.append(l+"<br>");
		return rval;
	}
	
	private NotifyCleanService logService=null;
	/**
	 * Caches only a successful load. A failure leaves null, so the next call tries again.
	 */
	private NotifyCleanService getLogService() {
		if (logService==null) try{
			logService=ConfigLoader.loadConfig();
		} catch (Exception ign) {}
		return logService;
	}
	
	/**
	 * Returns null when the service is null or readLogTail throws.
	 */
	final InputStream openLogStream() {
		InputStream is=null;
		try {
			is=new ByteArrayInputStream(getLogService().readLogTail());
		} catch (Exception e) {}
		return is;
	}
	
	/**
	 * The service's size is narrowed to int and then widened back to long. Any failure keeps the
	 * -2 sentinel.
	 */
	private long getLogSize() {
		int size=-2;
		try {
			size=(int)getLogService().getLogSize();
		} catch (Exception e) {}
		return size;
	}
	
	final void clearLog() {
		try {
			getLogService().clearLog();
		} catch (Exception e) {}
	}
	
	// the menu items
	final int shareItemId=1;
	final int clearItemId=2;
	final int reloadItemId=3;
	
	MenuItem shareItem=null;
	MenuItem clearItem=null;
	/**
	 * The first onPrepareOptionsMenu call only clears this flag, and later calls enable vibration.
	 */
	boolean firstPrepare=true;
	
	private void setupSwipeRefresh() {
		try{
			// Failures such as a missing srl_Reload view are ignored, and the screen then simply
			// has no pull-to-refresh.
			final SwipeRefreshLayout srl=(SwipeRefreshLayout)findViewById(R.id.srl_Reload);
			srl.setOnRefreshListener(new LogfileRefreshListener(Logfile.this,srl));
		} catch (Throwable thr) {}
	}
	
	protected void initViews() {
		setupSwipeRefresh();
	}
	
	@Override
	public void onBackPressed() {
		dismissProgress();
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppIcons.applyActionBarIcon(Logfile.this);
		setContentView(R.layout.logfile);
		context = Logfile.this;
		logName = context.getString(context.getApplicationInfo().labelRes);
		initViews();
		// Runs after initViews, so the refresh listener is already attached when loading begins.
		reload();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		ActionMenuHelper amh = new ActionMenuHelper(AndroidUtils.getSdkVersion());
		
		MenuItem reload = menu.add(0, reloadItemId, 0, getString(R.string.logfile__reload));
		amh.setShowAsAction(reload, amh.showIfRoom|amh.showWithText);
		reload.setIcon(R.drawable.ic_refresh_white_24dp);
		
		shareItem = menu.add(0, shareItemId, 0, getString(R.string.logfile__share));
		amh.setShowAsAction(shareItem, amh.showNever);
		shareItem.setIcon(R.drawable.ic_share_white_24dp);

		clearItem = menu.add(0, clearItemId, 0, getString(R.string.logfile__clear));
		amh.setShowAsAction(clearItem, amh.showNever);
		clearItem.setIcon(R.drawable.ic_delete_white_24dp);
		
		return true;
	}
	
	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Vibration is enabled before any item is handled, including ones passed on to super.
		VibrationSettings.enableVibrate(context);
		switch (item.getItemId()) {
		case shareItemId:
			shareLog();
			return true;
		case clearItemId:
			confirmClear();
			return true;
		case reloadItemId:
			reload();
			return true;
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (firstPrepare) {firstPrepare=false;} else
			VibrationSettings.enableVibrate(context);
		return true;
	}
}
