/*
 * Filters and reshapes notifications from an Xposed hook that runs before the system's
 * notification-enqueue method, where args[0] holds "package:tag" and the Notification sits at
 * Xposed.notificationArgIndex. Control moves in order through these steps: load the config lazily,
 * learn view ids from a marker notification sent by the system UI package, extract head and body
 * text, record it, then decide blocking through restriction, pattern, ongoing and invert checks. A
 * blocked notification is dropped by setting a null result; any other one has its sound,
 * vibration, ticker, flags, views and icons changed according to per-package flag bits. State is
 * shared through static fields of Xposed, namely the config and lazily cached resource ids, which
 * persist across calls.
 */
package de.peldevel.apk.notifyclean;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import de.peldevel.apk.hook.util.HookBase;
import de.peldevel.apk.hook.util.Reflect;
import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;
import de.peldevel.apk.notifyclean.model.NotificationIds;
import de.peldevel.apk.notifyclean.model.PrefsEntry;
import de.robv.android.xposed.XC_MethodHook;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

/**
 * Hook callback whose beforeHookedMethod does all the work, while the private helpers read
 * RemoteViews actions by reflection and write logs through the shared config.
 */
class NotificationCleaner extends HookBase {

	/**
	 * Used only to reach drawableParametersMethod for the icon colour step; every other piece of
	 * shared state comes from static fields of Xposed.
	 */
	final Xposed xposedHook;
	
	NotificationCleaner(Xposed xposedHook) {
		this.xposedHook = xposedHook;
	}
	
	/**
	 * Walks the reflective action list of either the normal or the big content view. For each
	 * action that carries a type, a view id and a value, with type 9 or 10, it records the view id
	 * under whichever marker string the value equals. Ids already in ni are kept when nothing
	 * matches, so a normal pass followed by an extended pass merges both results. Any reflective
	 * failure returns ni as filled so far.
	 */
	private NotificationIds readNotificationIds(Notification notif, NotificationIds ni, boolean extended) {
		try {
			RemoteViews rv = null;
			if (!extended) { rv = notif.contentView; }
			else { Field notifBigContentViews = notif.getClass().getField(Xposed.bigContentViewField); rv = (RemoteViews)notifBigContentViews.get(notif); }
			if (rv == null) { return ni; }
			// The action list is a declared field and needs setAccessible before it can be read.
			final Field rvActions = rv.getClass().getDeclaredField(Xposed.actionsField);
			rvActions.setAccessible(true);
			@SuppressWarnings("unchecked")
			final ArrayList<Object> rvActionsArray = (ArrayList<Object>)rvActions.get(rv);
			for (final Object action : rvActionsArray) {
				int uiType = -1;
				int viewId = -1;
				String valueText = null;
				// Fields are searched first on the action's own class and then on its direct
				// superclass, because type, view id and value may be declared on either. The
				// superclass loop runs second, so a superclass field with the same name overrides
				// what the first loop found.
				for (final Field f : action.getClass().getDeclaredFields()) {
					if (f != null) {
						f.setAccessible(true);
						if (f.getName().equals(Xposed.typeField)) { try { uiType = f.getInt(action); } catch (final Throwable ignore) { } }
						else if (f.getName().equals(Xposed.viewIdField)) { try { viewId = f.getInt(action); } catch (final Throwable ignore) { } }
						else if (f.getName().equals(Xposed.valueField)) { try { valueText = f.get(action).toString(); } catch (final Throwable ignore) { } }
					}
				}
				for (final Field f : action.getClass().getSuperclass().getDeclaredFields()) {
					if (f != null) {
						f.setAccessible(true);
						if (f.getName().equals(Xposed.typeField)) { try { uiType = f.getInt(action); } catch (final Throwable ignore) { } }
						else if (f.getName().equals(Xposed.viewIdField)) { try { viewId = f.getInt(action); } catch (final Throwable ignore) { } }
						else if (f.getName().equals(Xposed.valueField)) { try { valueText = f.get(action).toString(); } catch (final Throwable ignore) { } }
					}
				}
				if ((uiType != -1) && (viewId != -1) && (valueText != null)) {
					// only use actions with type, view id and value
					if ((uiType == 9) || (uiType == 10)) {
						// Each marker is compared on its own, so when several actions carry the
						// same marker, the one last in list order sets the id.
						if (valueText.equals(Constants.HEAD_MARKER)) { ni.headId = viewId; }
						if (valueText.equals(Constants.BODY_MARKER)) { ni.bodyId = viewId; }
						if (valueText.equals(Constants.EXPA_MARKER)) { ni.expaId = viewId; }
						if (valueText.equals(Constants.LINE_MARKER)) { ni.lineId = viewId; }
					}
				}
			}
		}
		catch (final Throwable ignore) { }
		return ni;
	}

	/**
	 * Copies the text of actions whose view id matches headId or bodyId into pe. In extended mode
	 * it also copies the configured expanded id and up to seven consecutive line ids, starting at
	 * the configured line id, joined with " -- ". For example, with lineId 100 and actions for ids
	 * 100, 101 and 102 in that order, line becomes "a -- b -- c". The base id assigns rather than
	 * appends, so it must come first in the list. Any failure returns pe as filled so far.
	 */
	private PrefsEntry readNotificationText(final Notification notif, final boolean extended, final PrefsEntry pe, final int headId, final int bodyId) {
		RemoteViews rv = null;
		int expaId = 0;
		int lineId = 0;
		try {
			if (!extended) { rv = notif.contentView; }
			// When the normal view is missing, the method falls back to the big view even in
			// non-extended mode and loads the expanded and line ids. Because extended stays false,
			// those ids are then never used below.
			if (extended || (rv == null)) {
				final Field notifBigContentViews = notif.getClass().getField(Xposed.bigContentViewField);
				rv = (RemoteViews)notifBigContentViews.get(notif);
				expaId = Xposed.config.getExpandedViewId();
				lineId = Xposed.config.getLineViewId();
			}
			if (rv == null) { return pe; }
		}
		catch (final Throwable ignore) { return pe; }

		try {
			Field rvActions = null;
			// A missing actions field is tolerated here and simply yields no text.
			try { rvActions = rv.getClass().getDeclaredField(Xposed.actionsField); }
			catch (Throwable ignore) { }
			if (rvActions != null) {
				rvActions.setAccessible(true);
				@SuppressWarnings("unchecked")
				final ArrayList<Object> rvActionsArray = (ArrayList<Object>)rvActions.get(rv);
				if (rvActionsArray != null) {
					for (final Object action : rvActionsArray) {
						int uiType = -1;
						int viewId = -1;
						String valueText = null;
						for (final Field f : action.getClass().getDeclaredFields()) {
							if (f != null) {
								f.setAccessible(true);
								if (f.getName().equals(Xposed.typeField)) { try { uiType = f.getInt(action); } catch (final Throwable ignore) { } }
								else if (f.getName().equals(Xposed.viewIdField)) { try { viewId = f.getInt(action); } catch (final Throwable ignore) { } }
								else if (f.getName().equals(Xposed.valueField)) { try { valueText = f.get(action).toString(); } catch (final Throwable ignore) { } }
							}
						}
						for (final Field f : action.getClass().getSuperclass().getDeclaredFields()) {
							if (f != null) {
								f.setAccessible(true);
								if (f.getName().equals(Xposed.typeField)) { try { uiType = f.getInt(action); } catch (final Throwable ignore) { } }
								else if (f.getName().equals(Xposed.viewIdField)) { try { viewId = f.getInt(action); } catch (final Throwable ignore) { } }
								else if (f.getName().equals(Xposed.valueField)) { try { valueText = f.get(action).toString(); } catch (final Throwable ignore) { } }
							}
						}
						// The extra viewId > 0 test keeps id 0 from ever matching, so head, body,
						// expanded or line ids left at 0 collect nothing.
						if ((uiType != -1) && (viewId != -1) && (valueText != null) && (viewId > 0)) {
							// only use actions with type, view id and value
							if ((uiType == 9) || (uiType == 10)) {
								if (viewId == headId) { pe.head = valueText; } // Head
								if (viewId == bodyId) { pe.body = valueText; } // Body
								if (extended) {
									if (viewId == expaId) { pe.expa = valueText; } // Expa
									if (viewId == lineId) { pe.line = valueText; } // Line
									if (viewId == (lineId+1)) { pe.line += " -- " + valueText; } // Line
									if (viewId == (lineId+2)) { pe.line += " -- " + valueText; } // Line
									if (viewId == (lineId+3)) { pe.line += " -- " + valueText; } // Line
									if (viewId == (lineId+4)) { pe.line += " -- " + valueText; } // Line
									if (viewId == (lineId+5)) { pe.line += " -- " + valueText; } // Line
									if (viewId == (lineId+6)) { pe.line += " -- " + valueText; } // Line
								}
							}
						}
					}
				}
			}
		}
		catch (final Throwable ignore) { }
		return pe;
	}

	/**
	 * Only ids that differ and are positive get logged and written. reload(7) still fires
	 * whenever any id differs, even if nothing was written.
	 */
	private void updateNotificationIds(NotificationIds ni) throws RemoteException {
		// Old ids come from the loaded config and new ids from the marker scan. A new id that is
		// not positive is never written, so a marker missing from the notification keeps the
		// stored id.
		final int headIdOld = Xposed.config.getHeadViewId();
		final int bodyIdOld = Xposed.config.getBodyViewId();
		final int expaIdOld = Xposed.config.getExpandedViewId();
		final int lineIdOld = Xposed.config.getLineViewId();
		final int headIdNew = ni.headId;
		final int bodyIdNew = ni.bodyId;
		final int expaIdNew = ni.expaId;
		final int lineIdNew = ni.lineId;
		if (((headIdOld != headIdNew) || (bodyIdOld != bodyIdNew) || (expaIdOld != expaIdNew) || (lineIdOld != lineIdNew))) {
			if (headIdOld != headIdNew && headIdNew > 0) {
				Xposed.config.logMessage("Updated HeadID: " + headIdOld + " => " + headIdNew);
				// Each id is stored as decimal text in its own named file. A failed write is
				// swallowed and does not stop the other ids or the reload.
				try { Xposed.config.writeTextFile("id-head", "" + headIdNew); } catch (final Throwable ignore) { }
			}
			if (bodyIdOld != bodyIdNew && bodyIdNew > 0) {
				Xposed.config.logMessage("Updated BodyID: " + bodyIdOld + " => " + bodyIdNew);
				try { Xposed.config.writeTextFile("id-body", "" + bodyIdNew); } catch (final Throwable ignore) { }
			}
			if (expaIdOld != expaIdNew && expaIdNew > 0) {
				Xposed.config.logMessage("Updated ExpaID: " + expaIdOld + " => " + expaIdNew);
				try { Xposed.config.writeTextFile("id-expa", "" + expaIdNew); } catch (final Throwable ignore) { }
			}
			if (lineIdOld != lineIdNew && lineIdNew > 0) {
				Xposed.config.logMessage("Updated LineID: " + lineIdOld + " => " + lineIdNew);
				try { Xposed.config.writeTextFile("id-line", "" + lineIdNew); } catch (final Throwable ignore) { }
			}
			// Runs once after all writes, and only when at least one id differed.
			Xposed.config.reload(7);
		}
	}

	/**
	 * Produces output only when limit logging and vns logging are both enabled, because
	 * logFormatted checks the second flag again.
	 */
	private void logIfVerbose(final String name, final String pck) throws RemoteException {
		if (Xposed.config.isLimitLogging()) { logFormatted(name, pck); }
	}

	/**
	 * Since logFormatted repeats this same check, this is a plain guarded call.
	 */
	private void logIfDebug(final String name, final String pck) throws RemoteException {
		if (Xposed.config.isVnsLogging()) { logFormatted(name, pck); }
	}

	/**
	 * Puts the app label in front of the package when the label is not empty. For example, prefix
	 * "SOUND: denies " with label "Mail" gives "SOUND: denies Mail (com.example.mail)", and an
	 * empty label leaves just the package name.
	 */
	private void logFormatted(final String prefix, final String pck) throws RemoteException {
		if (Xposed.config.isVnsLogging()) {
			final String appLabel = Xposed.config.getAppLabel(pck);
			String logPck = pck;
			if (appLabel.length() > 0) { logPck = appLabel + " (" + pck + ")"; }
			Xposed.config.logMessage(prefix + logPck);
		}
	}

	/**
	 * Runs before the hooked method for every posted notification. All the work sits inside one
	 * try, so any exception leaves the original call untouched.
	 */
	@Override
	protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) {
		try {
			// The config is loaded on the first hooked call and cached in a static field. If
			// loading yields null, the hook returns and tries again on the next call.
			if (Xposed.config == null)						{ Xposed.config = ConfigLoader.loadConfig(); }
			if (Xposed.config == null)						{ return; }
			if (Xposed.config.isDisabled())					{ return; }

			String pckColon = "";
			// The package is the part of args[0] before the first colon, so "com.app:42" gives
			// "com.app", and a value with no colon is taken whole. A missing or non-String
			// argument ends the hook.
			try { pckColon = (String)param.args[0]; } catch (final Throwable ignore) { } // package:tag
			if (pckColon.length() <= 0)							{ return; }
			final int colon = pckColon.indexOf(":");
			String pck = pckColon; // package
			if (colon >= 0) { pck = pckColon.substring(0, colon); }

			Notification notif = null; try { notif = (Notification)param.args[Xposed.notificationArgIndex]; } catch (final Throwable ignore) { }		
			if (notif == null) { return; }

			// The context comes from a field of the hooked object and may stay null. Later steps
			// that need it then fail inside their own try blocks.
			Context context = null;
			try { context = (Context)Reflect.getField(param.thisObject, Xposed.contextFieldName); } catch (final Throwable ignore) { }

			boolean changedIds = false;
			boolean themed = false;
			// A notification from the package named by systemUiPackage serves as a template: its
			// marker values show which view ids hold head, body, expanded text and lines.
			if (pck.equals(Xposed.systemUiPackage)) {
				themed = true;
				NotificationIds ni = new NotificationIds();
				ni = readNotificationIds(notif, ni, false);
				// The extended scan only runs above SDK 15, the versions where a big content view
				// can exist.
				if (Xposed.sdkVersion > 15) { ni = readNotificationIds(notif, ni, true); }
				// changedIds is set whenever any marker id was found, not only when an id actually
				// differed. Below, it counts as blocked and skips recording.
				if ((ni.headId != -1) || (ni.bodyId != -1) || (ni.expaId != -1) || (ni.lineId != -1)) {
					updateNotificationIds(ni);
					changedIds = true;
				}
			}
			String head = Constants.EMPTY_HEAD;
			String body = "";
			String expa = "";
			String line = "";
			boolean extended = Xposed.config.isExpanded();
			// special use case: custom ids given, so don't use automatic detection method
			if (Xposed.config.isAlternate()) {
				// Alternate mode reads text straight from the RemoteViews actions using the
				// configured ids, and it is the only branch that fills expa and line.
				final int idHead = Xposed.config.getHeadViewId();
				final int idBody = Xposed.config.getBodyViewId();
				PrefsEntry pe = new PrefsEntry();
				pe = readNotificationText(notif, false, pe, idHead, idBody);
				if (extended) { pe = readNotificationText(notif, true, pe, idHead, idBody); }
				head = pe.head;
				body = pe.body;
				expa = pe.expa;
				line = pe.line;
			}

			// normal use case: try to get text of notification using android framework
			else if (Xposed.sdkVersion > 15) {
				// From SDK 16 the layout is inflated into a real view tree and the stored actions
				// are reapplied, so the head and body TextViews can be read by id. A reapply
				// failure still leaves the inflated tree in place.
				ViewGroup contentView = null;
				try {
					RemoteViews rv = notif.contentView;
					if (rv == null) {
						final Field notifBigContentViews = notif.getClass().getField(Xposed.bigContentViewField);
						rv = (RemoteViews)notifBigContentViews.get(notif);
					}
					final int contentViewLayoutId = rv.getLayoutId();
					contentView = (ViewGroup)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(contentViewLayoutId, null);
					try { rv.reapply(context, contentView); }
					catch (final Throwable ignore) { }
				}
				catch (final Throwable ignore) { }
				// A null context or tree, a missing id or a non-TextView makes this throw, which
				// resets head to the empty-head constant. Body handles the same cases the same way
				// with an empty string.
				try {
					final int idHead = Xposed.config.getHeadViewId();
					final TextView textHead = (TextView)contentView.findViewById(idHead);
					head = textHead.getText().toString();
				}
				catch (final Throwable ignore) { head = Constants.EMPTY_HEAD; }
				try {
					final int idBody = Xposed.config.getBodyViewId();
					final TextView textBody = (TextView)contentView.findViewById(idBody);
					body = textBody.getText().toString();
				}
				catch (final Throwable ignore) { body = ""; }
			}

			else {
				// On SDK 15 and below, fields are read only from the action's own class, and the
				// value field is read before the view id. A missing value field aborts the whole
				// scan but keeps any text already found.
				try {
					RemoteViews rv = notif.contentView;
					final int idHead = Xposed.config.getHeadViewId();
					final int idBody = Xposed.config.getBodyViewId();
					final Field rvActions = rv.getClass().getDeclaredField(Xposed.actionsField);
					rvActions.setAccessible(true);
					@SuppressWarnings("unchecked")
					final ArrayList<Object> rvActionsArray = (ArrayList<Object>)rvActions.get(rv);
					for (final Object action : rvActionsArray) {
						int uiType = -1;
						try {
							final Field uiField = action.getClass().getDeclaredField(Xposed.typeField);
							uiField.setAccessible(true);
							uiType = uiField.getInt(action);
						}
						catch (final Throwable ignore) { }

						if ((uiType == 9) || (uiType == 10)) {
							final Field textField = action.getClass().getDeclaredField(Xposed.valueField);
							textField.setAccessible(true);
							final String text = textField.get(action).toString();
							if (text != null) {
								int viewId = -1;
								try {
									final Field rvActionsViewId = action.getClass().getDeclaredField(Xposed.viewIdField);
									rvActionsViewId.setAccessible(true);
									viewId = rvActionsViewId.getInt(action);
								}
								catch (final Throwable ignore) { }
								if (viewId != -1) {
									if (viewId == idHead) { head = text; }
									if (viewId == idBody) { body = text; }
								}
							}
						}
					}
				}
				catch (final Throwable ignore) { }
			}

			// extended detection prefers the expanded text and the lines
			if (extended) {
				// Worked cases: extended with expa "A" and an empty line gives body "A". Extended
				// with line "x -- y" gives body "x -- y" whatever expa holds.
				if (expa.length() > 0)								{ body = expa; }
				if (line.length() <= 0)								{ line = body; }
			}
			else {
				line = body;
			}
			body = line.replace("\n", " -- "); // new line
			head = head.replace("\n", " -- "); // the record file keeps each field on one line

			final boolean debug = Xposed.config.isLogging();

			// A system UI notification stays themed only when its body equals the marker text.
			// Themed ones skip recording and every blocking check but still pass through the
			// non-blocked branch.
			if (themed && !body.equals(Constants.MARKER_TEXT))			{ themed = false; }
			if (!changedIds && !themed) {
				// A returned message that starts with "r" is logged when new-action logging is on.
				// Any other non-empty message is logged only in debug mode.
				final String matchAction = Xposed.config.recordNotification(pck, head, body);
				if (matchAction.length() > 0) {
					if (matchAction.startsWith("r")) {
						if (Xposed.config.isNewActions())	{ Xposed.config.logMessage(matchAction); }
					}
					else {
						if (debug)							{ Xposed.config.logMessage(matchAction); }
					}
				}
			}
			String app = "";
			if (debug) {
				String padded = pck;
				// Pads the package to 45 characters so log columns line up; a 20-character package
				// gets 25 spaces.
				while (padded.length() < 45)							{ padded += " "; } // only when debugging
				String extra = "";
				if (!head.equals(Constants.EMPTY_HEAD))					{ extra = " -/- " + body; }
				app = padded + head + extra;
			}

			// flags is a per-package bit set, and each constant tested below is a single bit. For
			// example, 524288 is 1<<19 and turns on inversion.
			final int flags = Xposed.config.getExtendedFlags(pck);
			boolean invert = false;
			// The flags > 0 guard means a negative value never enables inversion.
			if ((flags > 0) && (AndroidUtils.hasFlag(flags, 524288)))	{ invert = true; }

			// updated ids count as already handled
			boolean blocked = changedIds;
			// The restriction check runs first, and any non-zero limit blocks. The codes 1, 2 and
			// 3 only choose the log message, and nothing is logged while inverted.
			if (!blocked && !themed) {
				final int limit = Xposed.config.checkRestriction(pck, head, body);
				if (limit != 0) {
					blocked = true;
					if (!invert) {
						if (debug) {
							if (limit == 1) { Xposed.config.logMessage("CLEANER: handles all " + app); }
							if (limit == 2) { Xposed.config.logMessage("CLEANER: handles own " + app); }
						}
						if (limit == 3)	{ logIfVerbose("LIMIT: exceed ", pck); }
					}
				}
			}

			if (!blocked && !themed) {
				// The pattern check is consulted only when the restriction check did not block.
				if (Xposed.config.matchesPattern(pck, head, body)) {
					blocked = true;
					if (!invert) {
						if (debug) { Xposed.config.logMessage("CLEANER: handles rex " + app); }
					}
				}
			}

			if (!blocked && !themed) {
				// When bit 2097152 is set, a notification with any one of the foreground, ongoing
				// or no-clear bits is blocked. This works by masking with the OR of the three bits
				// and testing for a result above zero.
				if (AndroidUtils.hasFlag(flags, 2097152)) {
					if ((notif.flags & (Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR)) > 0) {
						blocked = true;
						if (!invert) {
							if (debug) { Xposed.config.logMessage("CLEANER: handles ong " + app); }
						}
					}
				}
			}

			// Inversion flips the combined result after all three checks. With invert on, a
			// notification that matched nothing is dropped, and one that matched, including a
			// marker update, is shown.
			if (invert && !themed) {
				blocked = !blocked;
				if (blocked) {
					if (debug) { Xposed.config.logMessage("CLEANER: handles inv " + app); }
				}
			}

			if (blocked && !themed) {
				// A null result makes Xposed skip the hooked method, so the notification is never
				// posted.
				param.setResult(null);
				if (flags > 0) {
					if (AndroidUtils.hasFlag(flags, 2048)) { Xposed.config.sendTaskerEvent(Xposed.startTime, pck, head, body, blocked); }
					if (AndroidUtils.hasFlag(flags, 512)) {
						try {
							// Argument positions shift with the SDK: the id sits at index 4, or at
							// 5 from SDK 18, with the package just before it. The user id sits at
							// index 7 on SDK 17 and at 8 above that.
							int idIndex = 4; if (Xposed.sdkVersion >= 18) { idIndex = 5; }
							final String tag = (String)param.args[0];
							final String packageName = (String)param.args[idIndex - 1];
							final int id = (Integer)param.args[idIndex];
							if (Xposed.sdkVersion <= 16) {
								// Up to SDK 16, cancel is called on the hooked object without a
								// user. SDK 17 to 20 pass the user id as well. From SDK 21 the
								// call goes to the object held in serviceField.
								Reflect.callMethod(param.thisObject, Xposed.cancelMethod, Xposed.cancelArgTypes, tag, packageName, id);
							}
							else {
								int userIdIndex = 8; if (Xposed.sdkVersion == 17) { userIdIndex = 7; }
								final int userId = (Integer)param.args[userIdIndex];
								if (Xposed.sdkVersion < 21) {
									Reflect.callMethod(param.thisObject, Xposed.cancelMethod, Xposed.cancelArgTypesWithUser, tag, packageName, id, userId);
								}
								else {
									final IBinder service = (IBinder)Reflect.getField(param.thisObject, Xposed.serviceField);
									Reflect.callMethod(service, Xposed.cancelMethod, Xposed.cancelArgTypesWithUser, tag, packageName, id, userId);
								}
							}
						}
						catch (final Throwable ignore) { }
					}
				}
			}
			else {
				if (debug && !themed) { Xposed.config.logMessage("CLEANER: handles not " + app); }
				// With bit 128 set, vibration is only logged here and is removed in the flag
				// section below. Otherwise it is throttled: when checkThrottleV returns false,
				// both the default bit and the pattern are cleared.
				if (((notif.vibrate != null) && (notif.vibrate.length > 0)) || ((notif.defaults & Notification.DEFAULT_VIBRATE) != 0)) {
					if (AndroidUtils.hasFlag(flags, 128)) { logIfDebug("VIBRA: blocks ", pck); }
					else {
						if (!Xposed.config.checkThrottleV()) {
							notif.defaults &= ~Notification.DEFAULT_VIBRATE;
							// An empty array keeps vibrate non-null, so the SDK 19 step just below
							// still sees it.
							notif.vibrate = new long[0];
							logIfDebug("VIBRA: denies ", pck);
						}
						else { logIfDebug("VIBRA: allows ", pck); }
					}
				}

				if (Xposed.sdkVersion >= 19) {
					// Bit 4194304, which also disables heads-up further down, strips every kind of
					// vibration from SDK 19 onwards.
					if (((notif.vibrate != null) || ((notif.defaults & Notification.DEFAULT_VIBRATE) != 0)) && AndroidUtils.hasFlag(flags, 4194304)) {
						notif.defaults &= ~Notification.DEFAULT_VIBRATE;
						notif.vibrate = null;
					}
				}

				// Sound follows the same pattern: bit 256 leaves removal to the flag section, and
				// otherwise a false checkThrottleS clears both the default bit and the sound URI.
				if ((notif.sound != null) || ((notif.defaults & Notification.DEFAULT_SOUND) != 0)) {
					if (AndroidUtils.hasFlag(flags, 256)) { logIfDebug("SOUND: blocks ", pck); }
					else {
						if (!Xposed.config.checkThrottleS()) {
							notif.defaults &= ~Notification.DEFAULT_SOUND;
							notif.sound = null;
							logIfDebug("SOUND: denies ", pck);
						}
						else { logIfDebug("SOUND: allows ", pck); }
					}
				}

				// Below SDK 23, the ticker is cut to tickerMode characters plus "...". For
				// example, a limit of 10 on a 25-character ticker keeps 10 characters and appends
				// the ellipsis. A limit of 0 or less disables cutting, and bit 4 skips this step
				// because that bit removes the ticker later.
				if ((Xposed.sdkVersion < 23) && ((notif.tickerText != null) && (notif.tickerText.length() > 0))) {
					if (!AndroidUtils.hasFlag(flags, 4)) {
						final int tickerLimit = Xposed.config.getTickerMode();
						if (tickerLimit > 0) {
							if (notif.tickerText.length() > tickerLimit) {
								try { notif.tickerText = notif.tickerText.subSequence(0, tickerLimit) + "..."; }
								catch (final Throwable ignore) { }
							}
						}
					}
				}

				// These steps are independent and run in a fixed order, so combined bits stack.
				// For example, bits 8 and 32 together first clear ongoing and then set it again.
				if (flags > 0) {
					// disable heads-up
					if (AndroidUtils.hasFlag(flags, 4194304)) {
						// Writes 0 under "headsup". The force step below writes 2 to the same key,
						// so when both bits are set, 2 wins.
						Bundle bundle = (Bundle)Reflect.getField(notif, "extras");
						if (bundle == null)					{ bundle = new Bundle(); }
						bundle.putInt("headsup", 0);
						Reflect.setField(notif, "extras", bundle);
					}

					// new random notification id
					if (AndroidUtils.hasFlag(flags, 33554432)) {
						int idIndex = 4; if (Xposed.sdkVersion >= 18) { idIndex = 5; }
						// A fresh random id makes each post a separate notification instead of an
						// update of an earlier one with the same id.
						final int id = new Random().nextInt();
						param.args[idIndex] = id;
					}

					// no full screen intent
					if (AndroidUtils.hasFlag(flags, 2)) {
						notif.fullScreenIntent = null;
					}
					// no ticker
					if (Xposed.sdkVersion < 23) {
						if (AndroidUtils.hasFlag(flags, 4)) {
							notif.tickerText = null;
						}
					}
					// change ongoing and no clear flags
					if (AndroidUtils.hasFlag(flags, 8)) {
						notif.flags &= ~(Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
					}
					// Bit 16 turns an ongoing or foreground notification into one that is not
					// ongoing but still cannot be cleared.
					if (AndroidUtils.hasFlag(flags, 16)) {
						notif.flags &= ~(Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONGOING_EVENT);
						notif.flags |= Notification.FLAG_NO_CLEAR;
					}
					if (AndroidUtils.hasFlag(flags, 32)) {
						notif.flags |= Notification.FLAG_ONGOING_EVENT;
					}
					// disable lights, vibration and sound without blocking
					if (AndroidUtils.hasFlag(flags, 64)) {
						notif.defaults &= ~Notification.DEFAULT_LIGHTS;
						notif.flags &= ~Notification.FLAG_SHOW_LIGHTS;
					}
					if (AndroidUtils.hasFlag(flags, 128)) {
						notif.defaults &= ~Notification.DEFAULT_VIBRATE;
						notif.vibrate = null;
					}
					if (AndroidUtils.hasFlag(flags, 256)) {
						notif.defaults &= ~Notification.DEFAULT_SOUND;
						notif.sound = null;
					}
					// force heads-up
					if (AndroidUtils.hasFlag(flags, 268435456)) {
						Bundle bundle = (Bundle)Reflect.getField(notif, "extras");
						if (bundle == null)					{ bundle = new Bundle(); }
						bundle.putInt("headsup", 2);
						Reflect.setField(notif, "extras", bundle);
						if ((notif.vibrate == null) && ((notif.defaults & ~Notification.DEFAULT_VIBRATE) != 1)) { notif.defaults |= Notification.DEFAULT_VIBRATE; }
					}
					// hide the action buttons and the time view
					if (AndroidUtils.hasFlag(flags, 67108864)) {
						// Resource ids are looked up once and cached in static fields of Xposed.
						// getIdentifier returns 0 when a name is not found, so a missing resource
						// is looked up again on later calls.
						if (Xposed.actionsViewId == 0) { try { Xposed.actionsViewId = Resources.getSystem().getIdentifier(Xposed.actionsResName, Xposed.idType, Xposed.androidPackage); } catch (final Throwable ignore) { } }
						if (Xposed.timeViewId == 0) { try { Xposed.timeViewId = Resources.getSystem().getIdentifier(Xposed.timeResName, Xposed.idType, Xposed.androidPackage); } catch (final Throwable ignore) { } }
						try {
							final RemoteViews bigView = (RemoteViews)(notif.getClass().getField(Xposed.bigContentViewField).get(notif));
							// A null big view skips the hiding. The clearing step after it still
							// runs inside the same try.
							if (bigView != null) { if (Xposed.actionsViewId >= 0) { bigView.setViewVisibility(Xposed.actionsViewId, View.GONE); } }
							if (bigView != null) { if (Xposed.timeViewId >= 0) { bigView.setViewVisibility(Xposed.timeViewId, View.GONE); } }
							notif.getClass().getField(Xposed.actionsResName).set(notif, null);
						}
						catch (final Throwable ignore) { }
					}
					// hide extra notification content
					if (AndroidUtils.hasFlag(flags, 134217728)) {
						// Uses the same lazy lookup and caching for the extra content view and its
						// divider.
						if (Xposed.extraViewId == 0) { try { Xposed.extraViewId = Resources.getSystem().getIdentifier(Xposed.extraResName, Xposed.idType, Xposed.androidPackage); } catch (final Throwable ignore) { } }
						if (Xposed.extraDividerViewId == 0) { try { Xposed.extraDividerViewId = Resources.getSystem().getIdentifier(Xposed.extraDividerResName, Xposed.idType, Xposed.androidPackage); } catch (final Throwable ignore) { } }
						try {
							final RemoteViews bigView = (RemoteViews)(notif.getClass().getField(Xposed.bigContentViewField).get(notif));
							if (bigView != null) { if (Xposed.extraViewId >= 0) { bigView.setViewVisibility(Xposed.extraViewId, View.GONE); } }
							if (bigView != null) { if (Xposed.extraDividerViewId >= 0) { bigView.setViewVisibility(Xposed.extraDividerViewId, View.GONE); } }
						}
						catch (final Throwable ignore) { }
					}
					// These hold the icons across setLatestEventInfo so they can be put back after
					// the content is rebuilt with the app label and the private text.
					Bitmap iconOld = null;
					Bitmap iconMine = null;
					Icon savedLargeIcon = null;
					Icon savedSmallIcon = null;
					// tray icon replacement, keeping flags and icons
					if (AndroidUtils.hasFlag(flags, 16384)) {
						final int flagsOld = notif.flags;

						if (Xposed.sdkVersion > 11) {
							if (Xposed.sdkVersion < 20) {
								iconOld = (Bitmap)Reflect.getField(notif, Xposed.largeIconField);
								// Before SDK 20, the large bitmap is copied as a mutable bitmap
								// before the rebuild, and that copy is restored afterwards.
								if (iconOld != null) { iconMine = iconOld.copy(iconOld.getConfig(), true); }
							}
							if (Xposed.sdkVersion >= 23) {
								savedLargeIcon = (Icon)Reflect.getField(notif, Xposed.largeIconIconField);
								savedSmallIcon = (Icon)Reflect.getField(notif, Xposed.smallIconIconField);
							}
						}

						Reflect.callMethod(notif, "setLatestEventInfo", context, Xposed.config.getAppLabel(pck), Xposed.config.getPrivateText(), notif.contentIntent);
						notif.tickerText = null;

						// The flags saved before the rebuild are written back unchanged.
						notif.flags = flagsOld;

						if (Xposed.sdkVersion > 11) {
							if (Xposed.sdkVersion < 20) {
								Reflect.setField(notif, Xposed.largeIconField, iconMine);
							}
							if (Xposed.sdkVersion >= 23) {
								Reflect.setField(notif, Xposed.largeIconIconField, savedLargeIcon);
								Reflect.setField(notif, Xposed.smallIconIconField, savedSmallIcon);
							}
						}

						// Clears the big, heads-up and heads-up big views so only the rebuilt
						// content remains; each is gated by the SDK version that has it.
						try {
							if (Xposed.sdkVersion >= 16) {
								Reflect.setField(notif, Xposed.bigContentViewField, null);
							}
							if (Xposed.sdkVersion > 20) {
								Reflect.setField(notif, Xposed.headsUpContentField, null);
							}
							if (Xposed.sdkVersion > 20) {
								Reflect.setField(notif, Xposed.headsUpBigField, null);
							}
						}
						catch (final Throwable ignore) { }
					}
					// notification icon
					boolean setIcon = AndroidUtils.hasFlag(flags, 1);
					// Bit 32768 uses the notification's own small icon resource, but only when a
					// large icon exists; outside SDK 11 to 22 a large icon is assumed. Bit 1 uses
					// the application icon, and does so whenever the first rule yields 0.
					boolean removeIcon = AndroidUtils.hasFlag(flags, 32768);
					if (setIcon || removeIcon) {
						Bitmap smallIcon = null;
						try {
							final PackageManager packageManager = context.getPackageManager();
							int iconResource = 0;
							if (removeIcon) {
								boolean hasLargeIcon = true;
								if ((Xposed.sdkVersion > 10) && (Xposed.sdkVersion < 23)) {
									try {
										hasLargeIcon = ((Bitmap)Reflect.getField(notif, Xposed.largeIconField) != null);
									}
									catch (Throwable ignore) { }
								}
								if (hasLargeIcon) {
									iconResource = notif.icon;
								}
							}
							if (setIcon && (iconResource == 0) && (smallIcon == null)) {
								iconResource = packageManager.getApplicationInfo(pck, 0).icon;
							}
							if (iconResource > 0) {
								// Resources are loaded from the posting package, because the icon
								// id belongs to that app.
								smallIcon = BitmapFactory.decodeResource(packageManager.getResourcesForApplication(pck), iconResource);
							}
						}
						catch (final Throwable ignore) { }
						if (smallIcon != null) {
							if (Xposed.sdkVersion > 10) {
								try { Reflect.setField(notif, Xposed.largeIconField, smallIcon); } catch (final Throwable ignore) { }
							}
							if (Xposed.iconViewId == 0) { try { Xposed.iconViewId = Resources.getSystem().getIdentifier(Xposed.iconResName, Xposed.idType, Xposed.androidPackage); } catch (final Throwable ignore) { } }
							// android.R.id.icon is the fallback when the named resource is not
							// found.
							if (Xposed.iconViewId == 0) { Xposed.iconViewId = android.R.id.icon; }
							try {
								notif.contentView.setImageViewBitmap(Xposed.iconViewId, smallIcon);
								// From SDK 21 the icon also gets a background and padding, both
								// resolved by name from system resources. Each is skipped when its
								// lookup returns 0, and the ids are cached once found.
								if (Xposed.sdkVersion > 20) {
									// set icon background
									if (Xposed.iconInsetId == 0) { Xposed.iconInsetId = Resources.getSystem().getIdentifier(Xposed.iconInsetResName, Xposed.iconInsetType, Xposed.androidPackage); }
									if (Xposed.iconInsetId != 0) { notif.contentView.setInt(Xposed.iconViewId, Xposed.setIntMethod, Xposed.iconInsetId); }
									// add padding around icon
									if (Xposed.iconPaddingId == 0) { Xposed.iconPaddingId = Resources.getSystem().getIdentifier(Xposed.iconPaddingResName, Xposed.iconPaddingType, Xposed.androidPackage); }
									if (Xposed.iconPaddingId != 0) {
										final int padding = context.getResources().getDimensionPixelSize(Xposed.iconPaddingId);
										notif.contentView.setViewPadding(Xposed.iconViewId, padding, padding, padding, padding);
									}
								}
								if (Xposed.sdkVersion > 15) {
									RemoteViews bigView = null;
									try { bigView = (RemoteViews)(Reflect.getField(notif, Xposed.bigContentViewField)); } catch (final Throwable ignore) { }
									if (bigView != null) {
										Reflect.callMethod(bigView, Xposed.setBitmapMethod, Xposed.setBitmapTypes, Xposed.iconViewId, smallIcon);
									}
								}
							}
							catch(final Throwable ignore) { }
						}
					}
					// set icon color
					if (AndroidUtils.hasFlag(flags, 8388608)) {
						if (Xposed.sdkVersion > 20) {
							try {
								// The same colour call is made on the normal, big and heads-up
								// views in that order. A failure on one, such as a null big view,
								// skips the rest.
								final int color = Xposed.config.getCircleColor();
								Reflect.callMethod(notif.contentView, xposedHook.drawableParametersMethod, Xposed.iconViewId, true, 0xFFFFFFFF, color, PorterDuff.Mode.SRC_ATOP, 0xFFFFFFFF);
								Reflect.callMethod(Reflect.getField(notif, Xposed.bigContentViewField), xposedHook.drawableParametersMethod, Xposed.iconViewId, true, 0xFFFFFFFF, color, PorterDuff.Mode.SRC_ATOP, 0xFFFFFFFF);
								Reflect.callMethod(Reflect.getField(notif, Xposed.headsUpContentField), xposedHook.drawableParametersMethod, Xposed.iconViewId, true, 0xFFFFFFFF, color, PorterDuff.Mode.SRC_ATOP, 0xFFFFFFFF);
							}
							catch (final Throwable ignore) { }
						}
					}
					// remove blocks from notification
					if (AndroidUtils.hasFlag(flags, 1048576)) {
						if (Xposed.sdkVersion >= 16) {
							try {
								// The id is resolved on every call here rather than cached, and
								// the same view is hidden in both the normal and the big view.
								final int resId = Resources.getSystem().getIdentifier(Xposed.hideResName, Xposed.idType, Xposed.androidPackage);
								notif.contentView.setViewVisibility(resId, View.GONE);
								RemoteViews bigView = null;
								try { bigView = (RemoteViews)(Reflect.getField(notif, Xposed.bigContentViewField)); } catch (final Throwable ignore) { }
								if (bigView != null) {
									Reflect.callMethod(bigView, Xposed.setVisibilityMethod, Xposed.setVisibilityTypes, resId, View.GONE);
								}
							}
							catch (final Throwable ignore) { }
						}
					}
					// logging
					if (AndroidUtils.hasFlag(flags, 1024)) { Xposed.config.sendTaskerEvent(Xposed.startTime, pck, head, body, blocked); }
				}
				// A non-empty template is parsed by Color.parseColor. An unparsable string throws
				// inside the try blocks and leaves the views unchanged.
				String textColor = Xposed.config.getCustomTemplate();
				boolean textDefault = false; // the service has no setting for a text colour reset
				RemoteViews bigView = null;
				// The big view and the time and extra ids are fetched only when a colour is to be
				// applied.
				if ((textColor.length() > 0) || textDefault) {
					try { bigView = (RemoteViews)(notif.getClass().getField(Xposed.bigContentViewField).get(notif)); } catch (final Throwable ignore) { }
					if (Xposed.timeViewId == 0) { try { Xposed.timeViewId = Resources.getSystem().getIdentifier(Xposed.timeResName, Xposed.idType, Xposed.androidPackage); } catch (final Throwable ignore) { } }
					if (Xposed.extraViewId == 0) { try { Xposed.extraViewId = Resources.getSystem().getIdentifier(Xposed.extraResName, Xposed.idType, Xposed.androidPackage); } catch (final Throwable ignore) { } }
				}
				if (textColor.length() > 0) {
					// For this package, the text is read back from an inflated copy and written as
					// plain strings before recolouring. Converting with toString drops any spans
					// the text carried.
					if (pck.equals("com.google.android.gm")) {
						final int lineId = Xposed.config.getLineViewId();
						final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						try {
							final int gmailResId = Resources.getSystem().getIdentifier(Xposed.gmailTextResName, Xposed.idType, Xposed.androidPackage);
							final RemoteViews rv = notif.contentView;
							final ViewGroup view = (ViewGroup)inflater.inflate(rv.getLayoutId(), null);
							rv.reapply(context, view);
							final View gmailView = view.findViewById(gmailResId);
							if (gmailView instanceof TextView) {
								final CharSequence gmailString = ((TextView)gmailView).getText();
								if (gmailString != null) {
									rv.setTextViewText(gmailResId, gmailString.toString());
								}
								rv.setTextColor(gmailResId, Color.parseColor(textColor));
							}
						}
						catch (Throwable ignore) { }

						try {
							// A null big view throws here and skips the whole block.
							final ViewGroup view = (ViewGroup)inflater.inflate(bigView.getLayoutId(), null);
							bigView.reapply(context, view);
							final int gmailBigTextResId = Resources.getSystem().getIdentifier(Xposed.gmailBigTextResName, Xposed.idType, Xposed.androidPackage);
							final View gmailBigTextView = view.findViewById(gmailBigTextResId);
							if (gmailBigTextView instanceof TextView) {
								final CharSequence gmailBigText = ((TextView)gmailBigTextView).getText();
								if (gmailBigText != null) {
									bigView.setTextViewText(gmailBigTextResId, gmailBigText.toString());
								}
								bigView.setTextColor(gmailBigTextResId, Color.parseColor(textColor));
							}
							
							// Rewrites nine consecutive ids from the line id as plain text, two
							// more than readNotificationText collects.
							for (int i = 0; i < 9; i++) {
								final View lineView = view.findViewById(lineId + i);
								if (lineView instanceof TextView) {
									final CharSequence lineString = ((TextView)lineView).getText();
									if (lineString != null) {
										bigView.setTextViewText(lineId + i, lineString.toString());
									}
								}
							}
						}
						catch (Throwable ignore) { }
					}
					try {
						// Time and extra text are recoloured only in the big view, and only when
						// their ids were resolved.
						if ((bigView != null) && (Xposed.timeViewId >= 0)) { bigView.setInt(Xposed.timeViewId, Xposed.setTextColorMethod, Color.parseColor(textColor)); }
						if ((bigView != null) && (Xposed.extraViewId >= 0)) { bigView.setInt(Xposed.extraViewId, Xposed.setTextColorMethod, Color.parseColor(textColor)); }
					}
					catch (final Throwable ignore) { }
				}
				if (textDefault) {
					try {
						if ((bigView != null) && (Xposed.timeViewId >= 0)) { bigView.setInt(Xposed.timeViewId, Xposed.setTextColorMethod, Color.TRANSPARENT); }
						if ((bigView != null) && (Xposed.extraViewId >= 0)) { bigView.setInt(Xposed.extraViewId, Xposed.setTextColorMethod, Color.TRANSPARENT); }
					}
					catch (final Throwable ignore) { }
				}
				// Tinting and resizing run only above SDK 10. From SDK 21 resizing is turned off
				// by forcing a size of 0.
				if (Xposed.sdkVersion > 10) {
					final String iconTint = Xposed.config.getNotificationColor();
					final boolean doIconTint = (!iconTint.equals(""));
					final int iconSize = (Xposed.sdkVersion >= 21) ? 0 : Xposed.config.getNotificationPixels();
					final boolean resizeIcon = (iconSize != 0);
					if (doIconTint || resizeIcon) {
						Bitmap smallIcon = null;
						PackageManager pm = null;
						// The large icon is preferred. Without one, the small icon resource is
						// decoded from the posting app.
						try { smallIcon = (Bitmap)Reflect.getField(notif, Xposed.largeIconField); } catch (final Throwable ignore) { }
						try {
							if (smallIcon == null) {
								pm = context.getPackageManager();
								smallIcon = BitmapFactory.decodeResource(pm.getResourcesForApplication(pck), notif.icon);
							}
							if (smallIcon != null) {
								if (doIconTint) {
									if (pm == null)				{ pm = context.getPackageManager(); }
									// Tinting draws the bitmap through a SRC_ATOP colour filter
									// into a new ARGB_8888 bitmap of the drawable's intrinsic
									// size. This keeps the icon's alpha shape and replaces its
									// colour.
									Drawable drawable = new BitmapDrawable(pm.getResourcesForApplication(pck), smallIcon).mutate();
									drawable.setColorFilter(Color.parseColor(iconTint), PorterDuff.Mode.SRC_ATOP);
									smallIcon = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
									final Canvas canvas = new Canvas(smallIcon); 
									drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
									drawable.draw(canvas);
								}
								if (resizeIcon) {
									final int width = smallIcon.getWidth();
									final int height = smallIcon.getHeight();
									final int minSize = height > width ? width : height;
									final int maxSize = height > width ? height : width;
									if ((minSize >= iconSize) && (maxSize <= iconSize) && (width == height)) {
										// don't resize
									}
									else {
										// Scales without filtering to a square of iconSize by
										// iconSize; for example, a 96x72 icon with size 48 becomes
										// 48x48.
										smallIcon = Bitmap.createScaledBitmap(smallIcon, iconSize, iconSize, false);
									}
								}
								// Uses the same cached icon id lookup and android.R.id.icon
								// fallback as the icon step above.
								if (Xposed.iconViewId == 0) { try { Xposed.iconViewId = Resources.getSystem().getIdentifier(Xposed.iconResName, Xposed.idType, Xposed.androidPackage); } catch (final Throwable ignore) { } }
								if (Xposed.iconViewId == 0) { Xposed.iconViewId = android.R.id.icon; }
								notif.contentView.setImageViewBitmap(Xposed.iconViewId, smallIcon);
								RemoteViews bigIconView = null;
								// The big view is only looked for from SDK 16, and the bitmap
								// setter is called by reflection on it.
								if (Xposed.sdkVersion > 15) { try { bigIconView = (RemoteViews)(Reflect.getField(notif, Xposed.bigContentViewField)); } catch (final Throwable ignore) { } }
								if (bigIconView != null) {
									Reflect.callMethod(bigIconView, Xposed.setBitmapMethod, Xposed.setBitmapTypes, Xposed.iconViewId, smallIcon);
								}
							}
						}
						catch (final Throwable ignore) { }
					}
				}
			}
		} // try
		catch (final Throwable ignore) { }
	} // before
}
