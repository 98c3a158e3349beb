// STAND-IN for Tasker's client helper (no registry serves it); written from TaskerNotifier's calls.
package net.dinglisch.android.tasker;

/**
 * Result of TaskerIntent.b(Context): whether a task can be sent to Tasker now.
 */
public enum b {
	OK, NotInstalled, NoPermission, NoReceiver
}
