/*
 * Declares the remote interface, an IInterface, through which other code queries and drives the
 * service. It covers feature flags and display settings, per-package lookups, notification
 * recording and pattern checks, log and data-file access, and reload. Every method can throw
 * RemoteException, so each caller must handle a failed call. NotificationRunnable and
 * XposedSkipHook use reload, isDisabled and isColorLollipop.
 */
package de.peldevel.apk.notifyclean;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface NotifyCleanService extends IInterface {
	boolean isVnsLogging() throws RemoteException;

	boolean isLogBlacklist() throws RemoteException;

	boolean isContextMenu() throws RemoteException;

	String getNotificationColor() throws RemoteException;

	int getTickerMode() throws RemoteException;

	int getNotificationPixels() throws RemoteException;

	boolean isMarking() throws RemoteException;

	String getStatusBarIconColor() throws RemoteException;

	String[] getPackageList() throws RemoteException;

	int getNumbersMode() throws RemoteException;

	boolean isTickers() throws RemoteException;

	String getPrivateText() throws RemoteException;

	int getTickerIconPixels() throws RemoteException;

	/**
	 * The hooks skip their methods only while isColorLollipop() is true and isDisabled() is false.
	 */
	boolean isColorLollipop() throws RemoteException;

	String getCustomTemplate() throws RemoteException;

	boolean isLimitLogging() throws RemoteException;

	boolean isPkeysStb() throws RemoteException;

	String getDarkLollipop() throws RemoteException;

	boolean isHideDivider() throws RemoteException;

	/**
	 * recordNotification, checkRestriction and matchesPattern share the argument order
	 * (packageName, title, text); keep callers in that order.
	 */
	String recordNotification( String packageName, String title, String text ) throws RemoteException;

	/**
	 * NotificationRunnable passes its level here before posting its own notice, so a throw from
	 * reload skips that notice.
	 */
	void reload( int mode ) throws RemoteException;

	/**
	 * notifyPackage and sendTaskerEvent both take a long token as their first argument.
	 */
	void notifyPackage( long token, String packageName ) throws RemoteException;

	void sendTaskerEvent( long token, String name, String head, String body, boolean mode ) throws RemoteException;

	void logMessage( String message ) throws RemoteException;

	/**
	 * writeDataFile and readDataFile pair a file name with a raw byte array.
	 */
	void writeDataFile( String name, byte[] data ) throws RemoteException;

	/**
	 * Write side of getPackageList; both use a plain String array.
	 */
	void setPackageList( String[] packageList ) throws RemoteException;

	/**
	 * XposedSkipHook checks this before isColorLollipop; a true result lets the hooked method run
	 * unchanged.
	 */
	boolean isDisabled() throws RemoteException;

	int getHeadViewId() throws RemoteException;

	int getPriorityScore( String packageName ) throws RemoteException;

	int checkRestriction( String packageName, String title, String text ) throws RemoteException;

	String getPackageForUid( int uid ) throws RemoteException;

	/**
	 * Text counterpart of writeDataFile: a name paired with String content instead of bytes.
	 */
	void writeTextFile( String name, String content ) throws RemoteException;

	int getBodyViewId() throws RemoteException;

	String getPackageForPid( int pid ) throws RemoteException;

	boolean shouldHideIcon( String packageName ) throws RemoteException;

	boolean matchesPattern( String packageName, String title, String text ) throws RemoteException;

	int getExpandedViewId() throws RemoteException;

	boolean shouldHideNote( String packageName ) throws RemoteException;

	int getLineViewId() throws RemoteException;

	byte[] readDataFile( String name ) throws RemoteException;

	int getExtendedFlags( String packageName ) throws RemoteException;

	boolean isNewActions() throws RemoteException;

	int getAppIdentifier( String name, String type, String packageName ) throws RemoteException;

	String getAppLabel( String packageName ) throws RemoteException;

	boolean isLogging() throws RemoteException;

	boolean isAlternate() throws RemoteException;

	boolean isExpanded() throws RemoteException;

	boolean isInitialized() throws RemoteException;

	List getCollectedEntries() throws RemoteException;

	boolean isGrouped( String packageName ) throws RemoteException;

	boolean checkThrottleV() throws RemoteException;

	String getSignatureHash( String packageName ) throws RemoteException;

	boolean checkThrottleS() throws RemoteException;

	/**
	 * Returns raw bytes rather than a String, so the caller chooses the decoding.
	 */
	byte[] readLogTail() throws RemoteException;

	long getLogSize() throws RemoteException;

	void clearLog() throws RemoteException;

	int getCircleColor() throws RemoteException;

	void forceCancelNext() throws RemoteException;

	boolean isColorStatusIcons() throws RemoteException;

	boolean isGuardStatusbar() throws RemoteException;
}
