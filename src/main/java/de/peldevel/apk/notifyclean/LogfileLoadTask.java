/*
 * Loads the log file off the UI thread and shows it as HTML in the Logfile screen's tv1 view.
 * onPreExecute sets Logfile.reloadPending and shows a progress dialog. doInBackground reads,
 * cleans and colours each line into one StringBuilder. onPostExecute sets the text, dismisses the
 * dialog and clears reloadPending. Build info comes first in the output, then the collected log
 * HTML if that setting is on, then the log lines in reverse file order.
 */
package de.peldevel.apk.notifyclean;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import de.peldevel.apk.common.util.AndroidUtils;
import de.peldevel.apk.notifyclean.config.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;

class LogfileLoadTask extends AsyncTask<Void, Void, StringBuilder> {
    final Logfile logfile;

    LogfileLoadTask(Logfile logfile) {
        this.logfile = logfile;
    }

    // lines are collected reversed, so the whole text comes out newest first
    protected StringBuilder loadLogText(Void... params) {
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder content = new StringBuilder();
        // Lines that begin with "[logName]" after their leading spaces lose that prefix, so only
        // the message text is kept.
        String tag = "[" + logfile.logName + "]";
        int taglen = tag.length();
        try {
            isr = new InputStreamReader(logfile.openLogStream());
            br = new BufferedReader(isr);
            String line;
            String text;
            while ((line = br.readLine()) != null) {
                text = line;
                while (text.startsWith(" ")) text = text.substring(1);
                if (text.startsWith(tag)) text = text.substring(taglen);
                // Blank lines are skipped. Each kept line gets its markers swapped for coloured
                // HTML labels and a trailing <br>, then is reversed. For example, lines A and B
                // give ">rb<A>rb<B", which the final reverse turns into "B<br>A<br>".
                if (text.trim().length() > 0)
                    content.append(new StringBuilder(
                        text.replace("CLEANER: handles all ", " <font color='#EF0000'>denies: </font>")
                            .replace("CLEANER: handles own ", " <font color='#EF0000'>denies: </font>")
                            .replace("CLEANER: handles rex ", " <font color='#EF0000'>denies: </font>")
                            .replace("CLEANER: handles inv ", " <font color='#EF0000'>denies: </font>")
                            .replace("CLEANER: handles not ", " <font color='#00AF00'>allows: </font>")
                            .replace("NOTRACK: for package ", "  ignore:  ")
                            .replace("VIBRA: allows ", " <font color='#5050FF'>VIBRA:</font><font color='#00AF00'> allows </font>")
                            .replace("VIBRA: denies ", " <font color='#5050FF'>VIBRA:</font><font color='#EF0000'> denies </font>")
                            .replace("VIBRA: blocks ", " <font color='#5050FF'>VIBRA:</font><font color='#E0E000'> blocks </font>")
                            .replace("SOUND: allows ", " <font color='#5050FF'>SOUND:</font><font color='#00AF00'> allows </font>")
                            .replace("SOUND: denies ", " <font color='#5050FF'>SOUND:</font><font color='#EF0000'> denies </font>")
                            .replace("SOUND: blocks ", " <font color='#5050FF'>SOUND:</font><font color='#E0E000'> blocks </font>")
                            + "<br>").reverse());
            }
        } catch (Exception e) {
        } finally {
            // The two streams are closed in separate try blocks, so a failure closing br still
            // lets isr be closed.
            try {
                br.close();
            } catch (Exception e) {
            }
            try {
                isr.close();
            } catch (Exception e) {
            }
        }

        // A nonzero settings__collecd appends buildLogHtml reversed. After the final reverse it
        // reads forward and sits above the file lines.
        SharedPreferences prefs = AndroidUtils.getPreferences(Constants.PREFERENCES_NAME, logfile.context);
        AndroidUtils.syncPreferences(Constants.PREFERENCES_NAME, logfile.context);
        if (prefs.getInt("settings__collecd", 0) != 0) content.append(logfile.buildLogHtml().reverse());

        // The build info line is appended last, so the final reverse puts it at the very top,
        // followed by the log HTML and the file lines.
        return content.append((new StringBuilder(AndroidUtils.getBuildInfo(logfile.context) + "<br>")).reverse()).reverse();
    }

    protected void showLogText(StringBuilder content) {
        TextView tv = (TextView) logfile.findViewById(R.id.tv1);
        // Empty content sets an empty string and is not passed to Html.fromHtml.
        if (content.length() > 0) {
            tv.setText(Html.fromHtml(content.toString()));
        } else {
            tv.setText("");
        }
        // Only after the text is set are the dialog dismissed and reloadPending cleared, which
        // pairs with onPreExecute.
        logfile.dismissProgress();
        logfile.reloadPending = false;
    }

    @Override
    protected StringBuilder doInBackground(Void... params) {
        return loadLogText(params);
    }

    @Override
    protected void onPostExecute(StringBuilder result) {
        showLogText(result);
    }

    @Override
    protected void onPreExecute() {
        // reloadPending is set before the background work starts and is cleared again in
        // showLogText.
        logfile.reloadPending = true;
        try {
            // The progress dialog is indeterminate and cannot be cancelled. If showing it throws,
            // the load still goes ahead without it.
            logfile.pd = ProgressDialog.show(logfile.context, "", logfile.getString(R.string.loading_data), true, false);
        } catch (Exception e) {
        }
    }
}
