// STAND-IN for Tasker's client helper (no registry serves it); written from TaskerNotifier's calls.
package net.dinglisch.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Broadcast that asks Tasker to run a task, with the task's local variables as extras.
 */
public class TaskerIntent extends Intent {

	public static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_TASK";
	public static final String PERMISSION_RUN_TASKS = "net.dinglisch.android.tasker.PERMISSION_RUN_TASKS";
	public static final String EXTRA_TASK_NAME = "task_name";
	/** Names of the local variables; each value is the extra under its name. */
	public static final String EXTRA_VAR_NAMES = "varNames";
	static final String[] PACKAGES = { "net.dinglisch.android.taskerm", "net.dinglisch.android.tasker" };

	/** Whether a task can be sent to Tasker now. */
	public enum Status {
		/**
		 * Tasker's own helper also has NotEnabled and AccessBlocked, which this stub never
		 * returns.
		 */
		OK, NotInstalled, NoPermission, NoReceiver
	}

	private final ArrayList<String> varNames = new ArrayList<String>();

	public TaskerIntent(String taskName) {
		super(ACTION_TASK);
		putExtra(EXTRA_TASK_NAME, taskName);
		putStringArrayListExtra(EXTRA_VAR_NAMES, varNames);
	}

	/** Adds the local variable name (e.g. "%name") with its value. */
	public TaskerIntent addLocalVariable(String name, String value) {
		varNames.add(name);
		putStringArrayListExtra(EXTRA_VAR_NAMES, varNames);
		putExtra(name, value);
		return this;
	}

	/** OK when Tasker is installed, this app may run tasks and Tasker takes tasks from outside. */
	public static Status testStatus(Context context) {
		PackageManager pm = context.getPackageManager();
		String installed = null;
		for (String pkg : PACKAGES) {
			try {
				pm.getPackageInfo(pkg, 0);
				installed = pkg;
				break;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		if (installed == null)
			return Status.NotInstalled;
		if (!havePermission(context))
			return Status.NoPermission;
		// external access off: no enabled receiver for task intents
		if (pm.queryBroadcastReceivers(new Intent(ACTION_TASK).setPackage(installed), 0).isEmpty())
			return Status.NoReceiver;
		return Status.OK;
	}

	/** Whether this app holds Tasker's run-tasks permission. */
	public static boolean havePermission(Context context) {
		return context.checkCallingOrSelfPermission(PERMISSION_RUN_TASKS) == PackageManager.PERMISSION_GRANTED;
	}
}
