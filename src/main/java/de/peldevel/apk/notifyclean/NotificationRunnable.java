/*
 * The whole run holds Main.cacheLock. The reload notice uses id 78 and is cancelled right after it
 * is posted. Level 0, 1, 2, 4 or 6 then broadcasts the text through Main.broadcastPackage. Any
 * throwable in that block, including one from the broadcast after a successful reload, leads to
 * the configuration notice under id 128.
 */
package de.peldevel.apk.notifyclean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.support.theme.AppIcons;

/**
 * Passes the level to the service and briefly posts a notification; if that fails,
 * a notification about the configuration is shown instead.
 */
class NotificationRunnable implements Runnable {
	/**
	 * Passed unchanged to service.reload and also decides whether the text is broadcast.
	 */
	private final int level;
	/**
	 * Only used as the argument to Main.broadcastPackage.
	 */
	private final String text;

	NotificationRunnable( int level, String text ) {
		this.level = level;
		this.text = text;
	}

	@Override
	public void run() {
		// The reload, the notice and the broadcast never overlap with any other block synchronized
		// on the same lock.
		synchronized (Main.cacheLock) {
			try {
				// A null service makes reload throw; that lands in the outer catch and shows the
				// configuration notification instead.
				NotifyCleanService service = ConfigLoader.loadConfig();
				service.reload( level );
				NotificationCompat.Builder nb = new NotificationCompat.Builder( Main.appContext ).
						setContentTitle( Main.appLabel ).
						setContentText( Constants.RELOAD ).
						setContentIntent( PendingIntent.getActivity( Main.appContext, 0, new Intent(), 0 ) ).
						setSmallIcon( AppIcons.getActiveIconRes( Main.appContext ) ).
						setWhen( System.currentTimeMillis() ).
						setAutoCancel( true ).
						setPriority( NotificationCompat.PRIORITY_DEFAULT );
				Notification n = nb.build();
				NotificationManager nm = (NotificationManager)
						Main.appContext.getSystemService( Context.NOTIFICATION_SERVICE );
				// Each NotificationManager call has its own catch, so one failing call neither
				// skips the next nor reaches the outer catch.
				try {
					nm.cancel( 78 );
				} catch (Throwable e) {
				}
				try {
					nm.notify( 78, n );
				} catch (Throwable e) {
				}
				// Cancelling at once after notify keeps the reload notice from staying in the
				// shade.
				try {
					nm.cancel( 78 );
				} catch (Throwable e) {
				}
				// Levels 3, 5 and any value outside these five skip the broadcast.
				if (this.level == 0 ||
						this.level == 1 ||
						this.level == 2 ||
						this.level == 4 ||
						this.level == 6) {
					Main.broadcastPackage( Main.appContext, this.text );
				}
			} catch (Throwable e) {
				// This notice is not cancelled afterwards; with auto-cancel set it stays until the
				// user taps it.
				NotificationCompat.Builder nb = new NotificationCompat.Builder( Main.appContext ).
						setSmallIcon( AppIcons.getActiveIconRes( Main.appContext ) ).
						setWhen( System.currentTimeMillis() ).
						setTicker( "NotifyClean: " + Main.appContext.getString( R.string.settings_config_info ) ).
						setContentTitle( "NotifyClean" ).
						setContentText( Main.appContext.getString( R.string.settings_config_note ) ).
						setContentIntent( PendingIntent.getActivity( Main.appContext, 0, new Intent(), 0 ) ).
						setAutoCancel( true ).
						setPriority( NotificationCompat.PRIORITY_DEFAULT );
				Notification n = nb.build();
				NotificationManager nm = (NotificationManager)
						Main.appContext.getSystemService( Context.NOTIFICATION_SERVICE );
				// Cancelling id 128 first replaces any earlier configuration notice instead of
				// stacking a second one.
				try {
					nm.cancel( 128 );
				} catch (Throwable ee) {
				}
				try {
					nm.notify( 128, n );
				} catch (Throwable ee) {
				}
			}
		}
	}
}
