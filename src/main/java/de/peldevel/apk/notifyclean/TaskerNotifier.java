/*
 * Forwards a notification event to Tasker as a broadcast TaskerIntent with four local variables,
 * and reports whether the broadcast was sent.
 */
package de.peldevel.apk.notifyclean;

import android.content.Context;

import de.peldevel.apk.common.util.AndroidUtils;

import net.dinglisch.android.tasker.TaskerIntent;

public class TaskerNotifier {

    /**
     * Returns true only when the context is non-null, testStatus reports OK, permission is granted
     * and sendBroadcast returns without throwing; any exception yields false.
     */
    public static boolean sendTaskerNotification(Context context, String _pName, String _cTitle, String _cText, boolean _cIsCleared) {
        boolean hasSent = false;
        if (context != null) {
            try {
                if (TaskerIntent.testStatus(context).equals(TaskerIntent.Status.OK)) {
                    if (TaskerIntent.havePermission(context)) {
                        String pName = "";
                        String cTitle = "";
                        String cText = "";
                        String cIsCleared = "";
                        // Null texts become empty strings, so every variable gets a value.
                        if (_pName != null) {
                            pName = _pName;
                        }
                        if (_cTitle != null) {
                            cTitle = _cTitle;
                        }
                        if (_cText != null) {
                            cText = _cText;
                        }
                        // The cleared flag is passed as the text "true" or "false".
                        if (_cIsCleared == false) {
                            cIsCleared = "false";
                        } else {
                            cIsCleared = "true";
                        }
                        // The intent names the task given by AndroidUtils.getTaskName and sets
                        // %name, %head, %body and %mode from the package, title, text and cleared
                        // flag.
                        context.sendBroadcast(
                                (new TaskerIntent(AndroidUtils.getTaskName(context)))
                                .addLocalVariable("%name", pName)
                                .addLocalVariable("%head", cTitle)
                                .addLocalVariable("%body", cText)
                                .addLocalVariable("%mode", cIsCleared)
                              );
                        hasSent = true;
                    }
                }
            } catch (Exception e) { }
        }
        return hasSent;
    }

}
