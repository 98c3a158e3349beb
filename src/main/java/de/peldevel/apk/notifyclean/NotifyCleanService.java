package de.peldevel.apk.notifyclean;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Remote service interface. Every method can throw RemoteException; the callers shown catch
 * Throwable around these calls.
 */
public interface NotifyCleanService extends IInterface {
	boolean isNotifyEnabled() throws RemoteException;

	boolean isSoundEnabled() throws RemoteException;

	boolean isVibrateEnabled() throws RemoteException;

	String getLastNotification() throws RemoteException;

	int getCount() throws RemoteException;

	int getVersion() throws RemoteException;

	boolean isLogging() throws RemoteException;

	String getPackageName() throws RemoteException;

	String[] getPackageList() throws RemoteException;

	int getPriority() throws RemoteException;

	boolean isRunning() throws RemoteException;

	String getState() throws RemoteException;

	int getMode() throws RemoteException;

	/**
	 * The hooks skip their methods only while isEnabled() is true and isActive() is false.
	 */
	boolean isEnabled() throws RemoteException;

	String getText() throws RemoteException;

	boolean isFiltering() throws RemoteException;

	boolean isServiceActive() throws RemoteException;

	String getStatus() throws RemoteException;

	boolean isRegistered() throws RemoteException;

	/**
	 * matchPattern, countMatches, containsMatch and computeHash share the argument order (text,
	 * regEx_pattern, name); keep callers in that order.
	 */
	String matchPattern( String text, String regEx_pattern, String name ) throws RemoteException;

	/**
	 * Receives the level from NotificationRunnable, which may then broadcast for levels 0, 1, 2, 4
	 * and 6.
	 */
	void setMode( int modeInt ) throws RemoteException;

	void logEvent( long timeStamp, String packageName ) throws RemoteException;

	void recordNotification( long timeStamp, String packageName, String id, String text, boolean cancel ) throws RemoteException;

	void removePackage( String packageName ) throws RemoteException;

	/**
	 * storeData and readData pair a string key with a raw byte array.
	 */
	void storeData( String key, byte[] blob ) throws RemoteException;

	void setPackages( String[] packeageList ) throws RemoteException;

	boolean isActive() throws RemoteException;

	int getCountTotal() throws RemoteException;

	int getPackageCount( String packageName ) throws RemoteException;

	int countMatches( String text, String regEx_pattern, String name ) throws RemoteException;

	String getLabel( int i ) throws RemoteException;

	/**
	 * Parameter names match the settings__clip_head and settings__clip_text keys written by
	 * NoteLongClickListener.
	 */
	void putPair( String clip_head, String clip_text ) throws RemoteException;

	int getCountTodo() throws RemoteException;

	String getNameAt( int i ) throws RemoteException;

	boolean isBlocked( String packageName ) throws RemoteException;

	boolean containsMatch( String text, String regEx_pattern, String name ) throws RemoteException;

	int getIndex() throws RemoteException;

	boolean isListed( String packageName ) throws RemoteException;

	int getSize() throws RemoteException;

	byte[] readData( String key ) throws RemoteException;

	int getIdFor( String packageName ) throws RemoteException;

	boolean isReady() throws RemoteException;

	int computeHash( String text, String regEx_pattern, String name ) throws RemoteException;

	String getValueFor( String text ) throws RemoteException;

	boolean isPaused() throws RemoteException;

	boolean isSaved() throws RemoteException;

	boolean isBound() throws RemoteException;

	boolean isDirty() throws RemoteException;

	List getEntries() throws RemoteException;

	boolean isAllowed( String packageName ) throws RemoteException;

	boolean isConnected() throws RemoteException;

	String findPackage( String packageName ) throws RemoteException;

	boolean isStarted() throws RemoteException;

	byte[] getBlob() throws RemoteException;

	long getTimestamp() throws RemoteException;

	void reset() throws RemoteException;

	int getFlags() throws RemoteException;

	void clearAll() throws RemoteException;

	boolean isInitialized() throws RemoteException;

	boolean isCompleted() throws RemoteException;
}
