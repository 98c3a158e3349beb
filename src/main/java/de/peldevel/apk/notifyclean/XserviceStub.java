/*
 * Carries NotifyCleanService calls across processes as Binder transactions. The stub side unpacks
 * each numbered transaction in onTransact, calls the matching interface method on the implementing
 * service and writes the result. The Proxy side packs arguments through one call helper and reads
 * results through small read helpers. Both sides must agree on the DESCRIPTOR token, the
 * transaction number of each method, and the order and wire type of every argument and result, so
 * a change to one side must be made on the other as well.
 */
package de.peldevel.apk.notifyclean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder stub of NotifyCleanService, as AIDL would write it by hand: the service in system_server
 * extends it, and asInterface hands other processes a Proxy that marshals each call. Transaction
 * codes follow the order of the interface methods.
 */
abstract class XserviceStub extends Binder implements NotifyCleanService {
	/**
	 * The Proxy writes this first into every request, and enforceInterface checks it here. A
	 * differing string on either side makes every call fail.
	 */
	static final String DESCRIPTOR = "de.peldevel.apk.notifyclean.NotifyCleanService";

	XserviceStub() {
		// Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
		// finds it, which lets asInterface skip the Proxy there.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * The local object itself when the binder lives in this process, otherwise a Proxy; null for
	 * null.
	 */
	static NotifyCleanService asInterface(IBinder binder) {
		if (binder == null) {
			// A null binder gives null instead of a Proxy, so callers must check the result.
			return null;
		}
		// Returns the object attached under DESCRIPTOR only when the binder lives in this process.
		// A remote binder gives null here and falls through to a Proxy.
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if (local instanceof NotifyCleanService) {
			return (NotifyCleanService) local;
		}
		// A new Proxy is made on each call. It holds only the binder and has no state of its own.
		return new Proxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// INTERFACE_TRANSACTION asks for the descriptor and is answered before the token check, as
		// generated AIDL stubs do.
		if (code == INTERFACE_TRANSACTION) {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		// Offsets 0 to 59 match the cases below. Anything else, for example FIRST_CALL_TRANSACTION
		// + 60, goes to Binder's own handling, which returns false for a code it does not know.
		if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 59) {
			return super.onTransact(code, data, reply, flags);
		}
		// Throws SecurityException when the request does not start with DESCRIPTOR, so no method
		// below runs for a foreign token.
		data.enforceInterface(DESCRIPTOR);
		switch (code) {
			// Each case writes the no-exception header before its result, because Proxy.call runs
			// readException before the result is read. Booleans go out as int 1 or 0 and are read
			// back as nonzero meaning true.
			case FIRST_CALL_TRANSACTION + 0: { boolean r = isVnsLogging(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 1: { boolean r = isLogBlacklist(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 2: { boolean r = isContextMenu(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 3: { String r = getNotificationColor(); reply.writeNoException(); reply.writeString(r); return true; }
			case FIRST_CALL_TRANSACTION + 4: { int r = getTickerMode(); reply.writeNoException(); reply.writeInt(r); return true; }
			case FIRST_CALL_TRANSACTION + 5: { int r = getNotificationPixels(); reply.writeNoException(); reply.writeInt(r); return true; }
			case FIRST_CALL_TRANSACTION + 6: { boolean r = isMarking(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 7: { String r = getStatusBarIconColor(); reply.writeNoException(); reply.writeString(r); return true; }
			// writeStringArray pairs with createStringArray in readStrings; a null array crosses
			// as null.
			case FIRST_CALL_TRANSACTION + 8: { String[] r = getPackageList(); reply.writeNoException(); reply.writeStringArray(r); return true; }
			case FIRST_CALL_TRANSACTION + 9: { int r = getNumbersMode(); reply.writeNoException(); reply.writeInt(r); return true; }
			case FIRST_CALL_TRANSACTION + 10: { boolean r = isTickers(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 11: { String r = getPrivateText(); reply.writeNoException(); reply.writeString(r); return true; }
			case FIRST_CALL_TRANSACTION + 12: { int r = getTickerIconPixels(); reply.writeNoException(); reply.writeInt(r); return true; }
			case FIRST_CALL_TRANSACTION + 13: { boolean r = isColorLollipop(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 14: { String r = getCustomTemplate(); reply.writeNoException(); reply.writeString(r); return true; }
			case FIRST_CALL_TRANSACTION + 15: { boolean r = isLimitLogging(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 16: { boolean r = isPkeysStb(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 17: { String r = getDarkLollipop(); reply.writeNoException(); reply.writeString(r); return true; }
			case FIRST_CALL_TRANSACTION + 18: { boolean r = isHideDivider(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			// Arguments are read in the order the Proxy wrote them, for example packageName,
			// title, text for case 19. Swapping the reads would mix the strings without any error.
			case FIRST_CALL_TRANSACTION + 19: { String r = recordNotification(data.readString(), data.readString(), data.readString()); reply.writeNoException(); reply.writeString(r); return true; }
			// Void methods reply with the header only, and the Proxy recycles that reply through
			// finish.
			case FIRST_CALL_TRANSACTION + 20: reload(data.readInt()); reply.writeNoException(); return true;
			case FIRST_CALL_TRANSACTION + 21: notifyPackage(data.readLong(), data.readString()); reply.writeNoException(); return true;
			// The boolean comes in as an int, and any nonzero value counts as true, matching the
			// Proxy's 'Z' letter.
			case FIRST_CALL_TRANSACTION + 22: sendTaskerEvent(data.readLong(), data.readString(), data.readString(), data.readString(), data.readInt() != 0); reply.writeNoException(); return true;
			case FIRST_CALL_TRANSACTION + 23: logMessage(data.readString()); reply.writeNoException(); return true;
			// createByteArray reads the length-prefixed array that writeByteArray wrote on the
			// Proxy side.
			case FIRST_CALL_TRANSACTION + 24: writeDataFile(data.readString(), data.createByteArray()); reply.writeNoException(); return true;
			case FIRST_CALL_TRANSACTION + 25: setPackageList(data.createStringArray()); reply.writeNoException(); return true;
			case FIRST_CALL_TRANSACTION + 26: { boolean r = isDisabled(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 27: { int r = getHeadViewId(); reply.writeNoException(); reply.writeInt(r); return true; }
			// A 65000 answer passes through unchanged; XposedPriorityScoreHook reads it as no
			// override.
			case FIRST_CALL_TRANSACTION + 28: { int r = getPriorityScore(data.readString()); reply.writeNoException(); reply.writeInt(r); return true; }
			case FIRST_CALL_TRANSACTION + 29: { int r = checkRestriction(data.readString(), data.readString(), data.readString()); reply.writeNoException(); reply.writeInt(r); return true; }
			case FIRST_CALL_TRANSACTION + 30: { String r = getPackageForUid(data.readInt()); reply.writeNoException(); reply.writeString(r); return true; }
			case FIRST_CALL_TRANSACTION + 31: writeTextFile(data.readString(), data.readString()); reply.writeNoException(); return true;
			case FIRST_CALL_TRANSACTION + 32: { int r = getBodyViewId(); reply.writeNoException(); reply.writeInt(r); return true; }
			case FIRST_CALL_TRANSACTION + 33: { String r = getPackageForPid(data.readInt()); reply.writeNoException(); reply.writeString(r); return true; }
			case FIRST_CALL_TRANSACTION + 34: { boolean r = shouldHideIcon(data.readString()); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 35: { boolean r = matchesPattern(data.readString(), data.readString(), data.readString()); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 36: { int r = getExpandedViewId(); reply.writeNoException(); reply.writeInt(r); return true; }
			case FIRST_CALL_TRANSACTION + 37: { boolean r = shouldHideNote(data.readString()); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 38: { int r = getLineViewId(); reply.writeNoException(); reply.writeInt(r); return true; }
			// A null array crosses as null, and createByteArray on the other side returns null for
			// it.
			case FIRST_CALL_TRANSACTION + 39: { byte[] r = readDataFile(data.readString()); reply.writeNoException(); reply.writeByteArray(r); return true; }
			case FIRST_CALL_TRANSACTION + 40: { int r = getExtendedFlags(data.readString()); reply.writeNoException(); reply.writeInt(r); return true; }
			case FIRST_CALL_TRANSACTION + 41: { boolean r = isNewActions(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 42: { int r = getAppIdentifier(data.readString(), data.readString(), data.readString()); reply.writeNoException(); reply.writeInt(r); return true; }
			case FIRST_CALL_TRANSACTION + 43: { String r = getAppLabel(data.readString()); reply.writeNoException(); reply.writeString(r); return true; }
			case FIRST_CALL_TRANSACTION + 44: { boolean r = isLogging(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 45: { boolean r = isAlternate(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 46: { boolean r = isExpanded(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 47: { boolean r = isInitialized(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			// writeList sends the list element by element, and the Proxy rebuilds it with
			// readArrayList, so every element must be a type Parcel can write.
			case FIRST_CALL_TRANSACTION + 48: { List r = getCollectedEntries(); reply.writeNoException(); reply.writeList(r); return true; }
			case FIRST_CALL_TRANSACTION + 49: { boolean r = isGrouped(data.readString()); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 50: { boolean r = checkThrottleV(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 51: { String r = getSignatureHash(data.readString()); reply.writeNoException(); reply.writeString(r); return true; }
			case FIRST_CALL_TRANSACTION + 52: { boolean r = checkThrottleS(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			case FIRST_CALL_TRANSACTION + 53: { byte[] r = readLogTail(); reply.writeNoException(); reply.writeByteArray(r); return true; }
			case FIRST_CALL_TRANSACTION + 54: { long r = getLogSize(); reply.writeNoException(); reply.writeLong(r); return true; }
			case FIRST_CALL_TRANSACTION + 55: clearLog(); reply.writeNoException(); return true;
			case FIRST_CALL_TRANSACTION + 56: { int r = getCircleColor(); reply.writeNoException(); reply.writeInt(r); return true; }
			case FIRST_CALL_TRANSACTION + 57: forceCancelNext(); reply.writeNoException(); return true;
			case FIRST_CALL_TRANSACTION + 58: { boolean r = isColorStatusIcons(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			// Offset 59 is the upper bound of the range check above. A new method needs a case
			// here, a larger bound and a matching Proxy index.
			case FIRST_CALL_TRANSACTION + 59: { boolean r = isGuardStatusbar(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); return true; }
			default:
				return super.onTransact(code, data, reply, flags);
		}
	}

	/**
	 * Client side used in other processes. Each method sends its own transaction number and
	 * returns what the stub wrote, throwing RemoteException when the transaction fails.
	 */
	private static class Proxy implements NotifyCleanService {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			// Returns the wrapped remote binder, so the interface can be passed on over Binder.
			return remote;
		}

		/**
		 * Sends the call with its arguments, written as the types letters say (Z boolean, I int,
		 * J long, S String, A String[], B byte[]), and returns the reply to read from.
		 */
		private Parcel call(int index, String types, Object... args) throws RemoteException {
			// Parcels come from a pool and must go back. The data parcel is always recycled in
			// finally. The reply is recycled here only on failure; otherwise it belongs to the
			// caller, who must hand it to finish or to one of the read helpers.
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				// types must have at least one letter per argument. A shorter string throws
				// StringIndexOutOfBoundsException before anything is sent.
				for (int i = 0; i < args.length; i++) {
					switch (types.charAt(i)) {
						case 'Z': data.writeInt((Boolean) args[i] ? 1 : 0); break;
						case 'I': data.writeInt((Integer) args[i]); break;
						case 'J': data.writeLong((Long) args[i]); break;
						case 'A': data.writeStringArray((String[]) args[i]); break;
						case 'B': data.writeByteArray((byte[]) args[i]); break;
						// Any letter not listed above, 'S' included, writes a String, so a wrong
						// letter for a non-String argument throws ClassCastException.
						default: data.writeString((String) args[i]); break;
					}
				}
				// Flags 0 makes a two-way call that waits for the stub's reply. index is added to
				// FIRST_CALL_TRANSACTION exactly as the stub's cases are numbered.
				remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
				// Reads the header the stub wrote first. When it holds an exception, that
				// exception is thrown here and no result is read.
				reply.readException();
				return reply;
			} catch (RuntimeException | RemoteException e) {
				reply.recycle();
				throw e;
			} finally {
				data.recycle();
			}
		}

		/**
		 * Used by void methods to return the reply to the pool without reading it.
		 */
		private static void finish(Parcel reply) {
			reply.recycle();
		}

		/**
		 * Each read helper takes one value and then recycles the reply, so a reply can be read
		 * only once and must not be touched afterwards.
		 */
		private static boolean readBoolean(Parcel reply) {
			boolean value = reply.readInt() != 0;
			reply.recycle();
			return value;
		}

		private static int readInt(Parcel reply) {
			int value = reply.readInt();
			reply.recycle();
			return value;
		}

		private static long readLong(Parcel reply) {
			long value = reply.readLong();
			reply.recycle();
			return value;
		}

		private static String readString(Parcel reply) {
			String value = reply.readString();
			reply.recycle();
			return value;
		}

		private static String[] readStrings(Parcel reply) {
			String[] value = reply.createStringArray();
			reply.recycle();
			return value;
		}

		private static byte[] readBytes(Parcel reply) {
			byte[] value = reply.createByteArray();
			reply.recycle();
			return value;
		}

		private static List readList(Parcel reply) {
			// The class loader of this class resolves any custom element types while the list is
			// read.
			List value = reply.readArrayList(XserviceStub.class.getClassLoader());
			reply.recycle();
			return value;
		}

		@Override
		public boolean isVnsLogging() throws RemoteException {
			// The index passed here must equal the stub's case offset, for example 0 for
			// isVnsLogging. An empty types string sends only the token.
			return readBoolean(call(0, ""));
		}

		@Override
		public boolean isLogBlacklist() throws RemoteException {
			return readBoolean(call(1, ""));
		}

		@Override
		public boolean isContextMenu() throws RemoteException {
			return readBoolean(call(2, ""));
		}

		@Override
		public String getNotificationColor() throws RemoteException {
			return readString(call(3, ""));
		}

		@Override
		public int getTickerMode() throws RemoteException {
			return readInt(call(4, ""));
		}

		@Override
		public int getNotificationPixels() throws RemoteException {
			return readInt(call(5, ""));
		}

		@Override
		public boolean isMarking() throws RemoteException {
			return readBoolean(call(6, ""));
		}

		@Override
		public String getStatusBarIconColor() throws RemoteException {
			return readString(call(7, ""));
		}

		@Override
		public String[] getPackageList() throws RemoteException {
			return readStrings(call(8, ""));
		}

		@Override
		public int getNumbersMode() throws RemoteException {
			return readInt(call(9, ""));
		}

		@Override
		public boolean isTickers() throws RemoteException {
			return readBoolean(call(10, ""));
		}

		@Override
		public String getPrivateText() throws RemoteException {
			return readString(call(11, ""));
		}

		@Override
		public int getTickerIconPixels() throws RemoteException {
			return readInt(call(12, ""));
		}

		@Override
		public boolean isColorLollipop() throws RemoteException {
			return readBoolean(call(13, ""));
		}

		@Override
		public String getCustomTemplate() throws RemoteException {
			return readString(call(14, ""));
		}

		@Override
		public boolean isLimitLogging() throws RemoteException {
			return readBoolean(call(15, ""));
		}

		@Override
		public boolean isPkeysStb() throws RemoteException {
			return readBoolean(call(16, ""));
		}

		@Override
		public String getDarkLollipop() throws RemoteException {
			return readString(call(17, ""));
		}

		@Override
		public boolean isHideDivider() throws RemoteException {
			return readBoolean(call(18, ""));
		}

		@Override
		public String recordNotification(String packageName, String title, String text) throws RemoteException {
			// Arguments go out as three Strings, in the order the stub reads them back for case
			// 19.
			return readString(call(19, "SSS", packageName, title, text));
		}

		@Override
		public void reload(int mode) throws RemoteException {
			finish(call(20, "I", mode));
		}

		@Override
		public void notifyPackage(long token, String packageName) throws RemoteException {
			finish(call(21, "JS", token, packageName));
		}

		@Override
		public void sendTaskerEvent(long token, String name, String head, String body, boolean mode) throws RemoteException {
			// Written as a long, three Strings and a boolean sent as int 1 or 0, the order in
			// which case 22 reads them.
			finish(call(22, "JSSSZ", token, name, head, body, mode));
		}

		@Override
		public void logMessage(String message) throws RemoteException {
			finish(call(23, "S", message));
		}

		@Override
		public void writeDataFile(String name, byte[] data) throws RemoteException {
			// 'B' writes the byte array with its length, so the stub can rebuild it with
			// createByteArray.
			finish(call(24, "SB", name, data));
		}

		@Override
		public void setPackageList(String[] packageList) throws RemoteException {
			// The cast to Object makes the array a single vararg element. Without it, the String[]
			// would become the args array itself, and its strings would be sent as separate
			// arguments.
			finish(call(25, "A", (Object) packageList));
		}

		@Override
		public boolean isDisabled() throws RemoteException {
			return readBoolean(call(26, ""));
		}

		@Override
		public int getHeadViewId() throws RemoteException {
			return readInt(call(27, ""));
		}

		@Override
		public int getPriorityScore(String packageName) throws RemoteException {
			return readInt(call(28, "S", packageName));
		}

		@Override
		public int checkRestriction(String packageName, String title, String text) throws RemoteException {
			return readInt(call(29, "SSS", packageName, title, text));
		}

		@Override
		public String getPackageForUid(int uid) throws RemoteException {
			return readString(call(30, "I", uid));
		}

		@Override
		public void writeTextFile(String name, String content) throws RemoteException {
			finish(call(31, "SS", name, content));
		}

		@Override
		public int getBodyViewId() throws RemoteException {
			return readInt(call(32, ""));
		}

		@Override
		public String getPackageForPid(int pid) throws RemoteException {
			return readString(call(33, "I", pid));
		}

		@Override
		public boolean shouldHideIcon(String packageName) throws RemoteException {
			return readBoolean(call(34, "S", packageName));
		}

		@Override
		public boolean matchesPattern(String packageName, String title, String text) throws RemoteException {
			return readBoolean(call(35, "SSS", packageName, title, text));
		}

		@Override
		public int getExpandedViewId() throws RemoteException {
			return readInt(call(36, ""));
		}

		@Override
		public boolean shouldHideNote(String packageName) throws RemoteException {
			return readBoolean(call(37, "S", packageName));
		}

		@Override
		public int getLineViewId() throws RemoteException {
			return readInt(call(38, ""));
		}

		@Override
		public byte[] readDataFile(String name) throws RemoteException {
			return readBytes(call(39, "S", name));
		}

		@Override
		public int getExtendedFlags(String packageName) throws RemoteException {
			return readInt(call(40, "S", packageName));
		}

		@Override
		public boolean isNewActions() throws RemoteException {
			return readBoolean(call(41, ""));
		}

		@Override
		public int getAppIdentifier(String name, String type, String packageName) throws RemoteException {
			return readInt(call(42, "SSS", name, type, packageName));
		}

		@Override
		public String getAppLabel(String packageName) throws RemoteException {
			return readString(call(43, "S", packageName));
		}

		@Override
		public boolean isLogging() throws RemoteException {
			return readBoolean(call(44, ""));
		}

		@Override
		public boolean isAlternate() throws RemoteException {
			return readBoolean(call(45, ""));
		}

		@Override
		public boolean isExpanded() throws RemoteException {
			return readBoolean(call(46, ""));
		}

		@Override
		public boolean isInitialized() throws RemoteException {
			return readBoolean(call(47, ""));
		}

		@Override
		public List getCollectedEntries() throws RemoteException {
			// Returns a raw List built by readList; its element types are whatever the stub's list
			// held.
			return readList(call(48, ""));
		}

		@Override
		public boolean isGrouped(String packageName) throws RemoteException {
			return readBoolean(call(49, "S", packageName));
		}

		@Override
		public boolean checkThrottleV() throws RemoteException {
			return readBoolean(call(50, ""));
		}

		@Override
		public String getSignatureHash(String packageName) throws RemoteException {
			return readString(call(51, "S", packageName));
		}

		@Override
		public boolean checkThrottleS() throws RemoteException {
			return readBoolean(call(52, ""));
		}

		@Override
		public byte[] readLogTail() throws RemoteException {
			return readBytes(call(53, ""));
		}

		@Override
		public long getLogSize() throws RemoteException {
			// The only long result; readLong must pair with the stub's writeLong for case 54.
			return readLong(call(54, ""));
		}

		@Override
		public void clearLog() throws RemoteException {
			finish(call(55, ""));
		}

		@Override
		public int getCircleColor() throws RemoteException {
			return readInt(call(56, ""));
		}

		@Override
		public void forceCancelNext() throws RemoteException {
			finish(call(57, ""));
		}

		@Override
		public boolean isColorStatusIcons() throws RemoteException {
			return readBoolean(call(58, ""));
		}

		@Override
		public boolean isGuardStatusbar() throws RemoteException {
			// Index 59 is the highest the stub accepts, so a method added after it needs the
			// stub's range widened too.
			return readBoolean(call(59, ""));
		}
	}
}
