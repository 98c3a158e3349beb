/*
 * Builds the sorted list of AppEntry rows that Main displays, on a background thread, then shows
 * it and finishes startup work on the UI thread. onPreExecute sets up a fresh progress dialog only
 * when Main.pendingList is null. doInBackground then walks either the packages in Main.recordMap
 * or, with showAllEnabled, every installed application, and publishes progress as it goes. The
 * result is kept in the static Main.pendingList, so a later run finds the list already set and
 * returns it directly. Packages the PackageManager cannot resolve pass to finishLoading through
 * main.failedPackages, guarded by main.settingsLock.
 */
package de.peldevel.apk.notifyclean;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.adapter.AppEntry;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.dialog.ChangelogDialog;
import de.peldevel.apk.notifyclean.pattern.NotifyItem;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PackageLoadTask extends AsyncTask {
	final Main main;
	
	PackageLoadTask(final Main main) {
		super();
		this.main = main;
	}
	

	/**
	* Start loading application data to be shown to the user
	*/
	protected ArrayList loadPackages(Boolean... params) {
		// Loading runs only while pendingList is null; otherwise the existing list is returned
		// unchanged.
		if (Main.pendingList == null) {
			Main.logDebug("[PACKAGES] find");
			final PackageManager pm = main.getPackageManager();
			Iterable packageIterator = null;
			// Without showAllEnabled only packages with recorded notifications are scanned, and
			// the progress maximum is the number of records.
			if (!Main.showAllEnabled) {
				packageIterator = Main.recordMap.keySet();
				main.progressDialog.setMax(Main.recordMap.size());
			} else {
				List<ApplicationInfo> packages = new ArrayList<ApplicationInfo>();
				// If listing the installed applications throws, the scan runs over an empty list
				// and yields an empty result.
				try {
					packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
				} catch (Throwable e) {
					packages = new ArrayList<ApplicationInfo>();
				}
				packageIterator = packages;
				main.progressDialog.setMax(packages.size());
			}
			// Progress is published about every fourteenth of the total. For example, max 280
			// gives step 20, so updates go out at items 21, 42, 63 and so on. Below 14 items
			// step is clamped to 1, so every second item is published.
			int step = main.progressDialog.getMax() / 14;
			if (step < 1) {
				step = 1;
			}
			int			lastPublished = 0, counter = 0;
			String		packageName = null;
			
			main.progressDialog.setProgress(0);
			// setProgressPercentFormat is looked up by reflection and only from SDK 11 on. Any
			// failure leaves the dialog's current format in place.
			if (AndroidUtils.getSdkVersion() >= 11)
				try {
					Method method = main.progressDialog.getClass().getMethod("setProgressPercentFormat", NumberFormat.class);
					try {
						method.invoke(main.progressDialog, NumberFormat.getPercentInstance());
					} catch (Throwable e) {}
				} catch (Throwable e) {}
			try {
				// Switches away from the indeterminate bar set in onPreExecute, now that the
				// maximum is known.
				main.progressDialog.setIndeterminate(false);
			} catch (Throwable e) {}
			publishProgress(new Integer[] {0});
			// The list is created before the loop and filled in place. If it is set back to null
			// meanwhile, the check inside the loop returns an empty list instead.
			Main.pendingList = new ArrayList<AppEntry>();
			ArrayList<String> pendingErrors = null;
			for (Object appInfo : packageIterator) {
				counter++;
				if (step + lastPublished < counter) {
					lastPublished = counter;
					publishProgress(new Integer[] {counter});
				}
				if (!Main.showAllEnabled) {
					packageName = (String)appInfo;
				} else {
					packageName = ((ApplicationInfo)appInfo).packageName;
					if (packageName != null && packageName.length() <= 0) {
						packageName = null;
					}
				}
				PackageInfo packageInfo = null;
				// Any exception from getPackageInfo, such as a package that is not installed,
				// leaves packageInfo null, and the name goes on pendingErrors.
				try {
					packageInfo = pm.getPackageInfo(packageName, 0);
				} catch (Exception e) {
					packageInfo = null;
				}
				if (packageInfo != null) {
					AppEntry entry = new AppEntry();
					entry.packageName = packageName;
					if (entry.packageName != null && entry.packageName.length() > 0) {
						entry.label = (String) main.labelCache.get(entry.packageName);
						// Labels are cached in labelCache, and labelsChanged marks that the cache
						// gained entries. A blank label falls back to "<packageName>".
						if (entry.label == null) {
							entry.label = pm.getApplicationLabel(packageInfo.applicationInfo).toString().trim();
							if (entry.label == null || entry.label.length() <= 0)
								entry.label = "<" + entry.packageName + ">";
							main.labelCache.put(entry.packageName, entry.label);
							main.labelsChanged = true;
						}
						entry.icon = Main.appIcon(main, entry.packageName);
						ArrayList<NotifyItem> notifyItems = Main.recordMap.get(packageName);
						// With showAllEnabled, an app with no records still gets a one-item list
						// holding only clearNotificationKey, so it is listed.
						if (Main.showAllEnabled && (notifyItems == null || notifyItems.size() <= 0)) {
							notifyItems = new ArrayList<NotifyItem>();
							notifyItems.add(new NotifyItem(Constants.clearNotificationKey, ""));
						}
						if (Main.pendingList == null) {
							return new ArrayList<AppEntry>();
						}
						if (notifyItems != null && notifyItems.size() > 0) {
							Main.pendingList.add(entry);
							// notificationCount is set only for real records. For example, three
							// recorded items give 3, while the lone clearNotificationKey
							// placeholder leaves the field untouched.
							if (notifyItems.size() != 1 || !notifyItems.get(0).key.equals(Constants.clearNotificationKey)) {
								entry.notificationCount = notifyItems.size();
							}
						}
					}
				} else {
					if (pendingErrors == null) {
						pendingErrors = new ArrayList<String>();
					}
					pendingErrors.add(packageName);
				}
			}

			// failedPackages is written under settingsLock because finishLoading, on the UI
			// thread, reads and clears it under the same lock.
			synchronized (main.settingsLock) {
				main.failedPackages = pendingErrors;
			}	
			if (Main.pendingList != null) {
				Collections.sort(Main.pendingList, new NameComparator(main));
			}
			// Publishing the maximum fills the bar to the end, even when the last items fell
			// between published steps.
			publishProgress(new Integer[] {main.progressDialog.getMax()});
			if (Main.pendingList != null) {
				Main.logDebug("[PACKAGES] done: " + Main.pendingList.size());
			}
		}
		if (Main.pendingList == null) {
			Main.pendingList = new ArrayList<AppEntry>();
		}
		return Main.pendingList;
	}
	
	
	/**
	* Finish loading application data
	*/
	protected void finishLoading(ArrayList result) {
		// failedPackages is non-null only when at least one lookup failed, because pendingErrors
		// is created on the first failure. Each failed name is removed, and then startTask(2) and
		// refreshDisplay run once.
		synchronized (main.settingsLock) {
			if (main.failedPackages != null) {
				for (String item : (ArrayList<String>)main.failedPackages) {
					Main.logDebug("[PACKAGES] deleted: " + item);
					Main.removePackage(item);
				}
				Main.startTask(2);
				Main.refreshDisplay();
			}
			// Clearing the list keeps a later finish over a cached list from removing the same
			// packages again.
			main.failedPackages = null;
		}
		Main.showList(main, result);
		// needsRefresh is a one-shot flag. It is cleared before one notification with the recorded
		// count is posted.
		if (Main.needsRefresh) {
			Main.needsRefresh = false;
			AndroidUtils.postNotification(Main.appContext, main.getString(R.string.recorded_notify) + ": " + main.recordedCount, 1666);			
		}
		try {
			main.progressDialog.dismiss();
		} catch (Exception e) { /*ignore*/ }
		
		main.checkXposed();
		
		// showTestNotifications runs only after the first completed load.
		if (!main.initialized) {
			main.initialized = true;
			Main.showTestNotifications();
		}

		// The changelog check runs after every load, and the dialog is shown only when
		// isNewVersion reports true.
		ChangelogDialog changelogDialog = new ChangelogDialog(Main.appContext);
		if (changelogDialog.isNewVersion()) {
			changelogDialog.show();
		}
	}
	
	
	/**
	* Update the progress dialog
	*/
	protected void reportProgress(Integer... progress) {
		super.onProgressUpdate(progress);
		try {
			// A failure to update the bar is swallowed so that progress reporting cannot end the
			// task.
			this.main.progressDialog.setProgress(progress[0]);
		} catch (Throwable e) { /*ignore*/ }
	}

	
	/* 
	* The following methods override AsyncTask's default methods. They merely redirect to
	* the corresponding methods above
	*/
	@Override
	protected Object doInBackground(Object... values) {return this.loadPackages((Boolean[])values);}
	@Override
	protected void onPostExecute(Object result) {this.finishLoading((ArrayList)result);}
	@Override
	protected void onPreExecute() {
		Main.syncDrawerState(this.main, null);
		// The dialog is rebuilt only when a fresh load is about to run; with a list already set,
		// the existing dialog is left alone.
		if (Main.pendingList == null) {
			try {
				this.main.progressDialog.dismiss();
			} catch (Exception e) { /*ignore*/ }
			// Any previous dialog is dismissed first. The new one gets a ProgressCancelListener,
			// which ends the process if the dialog is cancelled.
			this.main.progressDialog = new ProgressDialog(Main.appContext);
			this.main.progressDialog.setOnCancelListener(new ProgressCancelListener(this));
			this.main.progressDialog.setMessage(this.main.getString(R.string.loadingapps));
			
			if (AndroidUtils.getSdkVersion() >= 11) {
				try {
					// Passing null to both formats hides the number and percent labels while the
					// bar is indeterminate. loadPackages later sets a percent format again.
					this.main.progressDialog.getClass().getMethod("setProgressNumberFormat", String.class).invoke(this.main.progressDialog, (Object) null);
					this.main.progressDialog.getClass().getMethod("setProgressPercentFormat", NumberFormat.class).invoke(this.main.progressDialog, (Object) null);
				} catch (Throwable t) { /*ignore*/ }
			}
			
			try {
				this.main.progressDialog.setIndeterminate(true);
				this.main.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				this.main.progressDialog.setCancelable(false);
				// When returning from another activity, the dialog is not shown this one time and
				// returnedFromActivity is reset.
				if (!this.main.returnedFromActivity) {
					this.main.progressDialog.show();
				} else {
					this.main.returnedFromActivity = false;
				}
			} catch (Throwable e) { /*ignore*/ }
		}
	}
	@Override
	protected void onProgressUpdate(Object... values) {this.reportProgress((Integer[])values);}
}
