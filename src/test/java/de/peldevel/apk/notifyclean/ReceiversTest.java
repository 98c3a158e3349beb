/*
 * Sends broadcasts to the app's manifest receivers and checks their effects. A record warning
 * posts a notification that opens Main through Launch0, and a notify action starts Main for a
 * package. A task event is forwarded as an ACTION_TASK broadcast to the TASKER package. The
 * licence answer leaves dismissOnClick false. send delivers and idles the main looper so receivers
 * have run before the asserts, and sent picks out recorded broadcasts by action. Since
 * dismissOnClick is static, setUp and tearDown reset it.
 */
package de.peldevel.apk.notifyclean;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.donate.LicenseChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manifest receivers, reached by broadcasts sent the way the hook and the licence flow send them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/**
	 * Intents limited with setPackage(PKG) reach only this app's receivers.
	 */
	static final String PKG = "de.peldevel.apk.notifyclean";
	static final String TASKER = "net.dinglisch.android.taskerm";
	static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_TASK";
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Constants.dismissOnClick = false;
	}

	@After
	public void tearDown() {
		Constants.dismissOnClick = false;
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<Intent>();
		// The recorded list holds the test's own broadcasts as well as those the receivers send,
		// hence the filter by action.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				found.add(i);
		return found;
	}

	/** Tasker installed with its task receiver; enabled or not. */
	private void installTasker(boolean receiverEnabled) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = TASKER;
		PackageInfo pi = new PackageInfo();
		pi.packageName = TASKER;
		pi.applicationInfo = ai;
		shadowOf(app.getPackageManager()).installPackage(pi);
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = TASKER;
		receiver.name = TASKER + ".TaskReceiver";
		receiver.applicationInfo = ai;
		receiver.enabled = receiverEnabled;
		shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(
				new ComponentName(TASKER, receiver.name), new IntentFilter(ACTION_TASK));
	}

	private Intent taskerEvent(String name, String head, String body, boolean mode) {
		// mode goes in as a boolean and comes out in the task broadcast as the string "true" or
		// "false".
		return new Intent().setPackage(PKG).setAction(Constants.ACTION_TASKER).putExtra("name", name)
				.putExtra("head", head).putExtra("body", body).putExtra("mode", mode);
	}

	@Test
	public void recordWarningOpensApp() throws Exception {
		// The value sent under "cunt" shows up in the notification text, so 1000 gives "More than
		// 1000".
		send(new Intent().setAction(Constants.ACTION_WARNING).putExtra("cunt", 1000));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertNotNull(n);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("More than 1000"));
		// Firing the notification's PendingIntent starts the activity it wraps.
		n.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(PKG, PKG + ".Launch0"), opened.getComponent());
		// Launch0 is an alias entry whose targetActivity is Main.
		assertEquals(Main.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.targetActivity);
	}

	@Test
	public void notifyOpensMainOnPackage() {
		send(new Intent().setPackage(PKG).setAction(Constants.ACTION_NOTIFY).putExtra("pkg", "com.example.chat"));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, Main.class), opened.getComponent());
		assertEquals(Constants.ACTION_NOTIFY, opened.getAction());
		// The package from the "pkg" extra arrives under EXTRA_PACKAGE on the started intent.
		assertEquals("com.example.chat", opened.getStringExtra(Constants.EXTRA_PACKAGE));
	}

	@Test
	public void taskerEventRunsTask() {
		installTasker(true);
		// Without this permission no task is sent (see taskerConditions).
		shadowOf(app).grantPermissions("net.dinglisch.android.tasker.PERMISSION_RUN_TASKS");
		send(taskerEvent("com.example.chat", "Anna", "Hello", true));
		List<Intent> tasks = sent(ACTION_TASK);
		assertEquals(1, tasks.size());
		Intent task = tasks.get(0);
		assertEquals("NotifyClean", task.getStringExtra("task_name"));
		assertEquals("com.example.chat", task.getStringExtra("%name"));
		assertEquals("Anna", task.getStringExtra("%head"));
		assertEquals("Hello", task.getStringExtra("%body"));
		// The boolean mode is sent as the string "true".
		assertEquals("true", task.getStringExtra("%mode"));
	}

	/** No task without Tasker, without the permission or with Tasker's receiver off; missing texts go as "". */
	@Test
	public void taskerConditions() {
		String perm = "net.dinglisch.android.tasker.PERMISSION_RUN_TASKS";
		shadowOf(app).grantPermissions(perm);
		// Fails first because the TASKER package is not installed yet.
		assertFalse(TaskerNotifier.sendTaskerNotification(app, "a", "b", "c", true));
		installTasker(false);
		// Installed, but its receiver is disabled.
		assertFalse(TaskerNotifier.sendTaskerNotification(app, "a", "b", "c", true));
		installTasker(true);
		shadowOf(app).denyPermissions(perm);
		assertFalse(TaskerNotifier.sendTaskerNotification(app, "a", "b", "c", true));
		// None of the three failed calls sent a broadcast.
		assertTrue(sent(ACTION_TASK).isEmpty());

		shadowOf(app).grantPermissions(perm);
		// Null texts are accepted: name and body arrive as "", and the call still reports success.
		assertTrue(TaskerNotifier.sendTaskerNotification(app, null, null, null, false));
		Intent task = sent(ACTION_TASK).get(0);
		assertEquals("", task.getStringExtra("%name"));
		assertEquals("", task.getStringExtra("%body"));
		assertEquals("false", task.getStringExtra("%mode"));
	}

	@Test
	public void licenceStaysNotLicensed() {
		// The manifest declares exactly one receiver for the licence action in this package.
		assertEquals(1, app.getPackageManager().queryBroadcastReceivers(
				new Intent("de.peldevel.apk.action.LICENSE").setPackage(PKG), 0).size());
		Constants.dismissOnClick = true;
		new LicenseChecker(app).start();
		// start() alone resets the flag to false.
		assertFalse(Constants.dismissOnClick);
		Intent answer = new Intent("de.peldevel.apk.action.LICENSE").setPackage(PKG)
				.putExtra("pkg", PKG + ".donator").putExtra("ver", 215).putExtra("now", true).putExtra("arl", false);
		send(answer);
		assertFalse(Constants.dismissOnClick);
		// The only recorded broadcast is the answer itself, so neither start() nor the receiver
		// sent one.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}
}
