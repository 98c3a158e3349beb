/*
 * Builds an AlertDialog whose body is a WebView filled from one string argument. The dialog also
 * has an optional header, a title, the app's active icon and an OK button wired to the given
 * listener. Three overloads supply an empty header and empty search and replace strings to the
 * full method. The caller shows the dialog.
 */
package de.peldevel.apk.notifyclean.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import de.peldevel.apk.notifyclean.R;
import de.peldevel.apk.notifyclean.support.theme.AppIcons;

import java.io.IOException;

public final class HtmlDialogFactory {
    public static AlertDialog createDialog(final Context context, final OnClickListener onClick, final String html, final String header, final String title) {
        return createDialog(context, onClick, html, header, title, "", "");
    }

    public static AlertDialog createDialog(final Context context, final OnClickListener onClick, final String html, final String title) {
        return createDialog(context, onClick, html, "", title, "", "");
    }

    public static AlertDialog createDialog(final Context context, final OnClickListener onClick, final String html, final String title, final String search, final String replace) {
        return createDialog(context, onClick, html, "", title, search, replace);
    }

    public static AlertDialog createDialog(final Context context, final OnClickListener onClick, final String textOrResId, final String header, final String title, final String search, final String replace) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialoge, null);
        final WebView web = (WebView) view.findViewById(R.id.dialoge_content);
        final TextView headerView = (TextView) view.findViewById(R.id.dialoge_header);
        // A null or empty header collapses the header view to zero height.
        if (header != null && header.length() > 0) {
            headerView.setText(header);
        } else {
            headerView.setHeight(0);
        }

        // textOrResId is read in one of three ways, tested in this order. If it contains "://" it
        // is loaded as a URL. If it contains "<" it is inline HTML, wrapped in a UTF-8 page.
        // Otherwise it is a raw resource name passed to ResourceTextReader, so "-license" loads
        // the resource license with a <br> after each line.
        if (textOrResId.contains("://")) {
        	web.loadUrl(textOrResId);
        } else if (textOrResId.contains("<")) {
        	web.getSettings().setDefaultTextEncodingName("utf-8");
        	web.loadDataWithBaseURL(null, "<HINT: Restriced WebView? />" + "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /></head><body>" + textOrResId + "</body></html>", "text/html", "UTF-8", null);
        } else {
            // A read error leaves the WebView empty.
            try {
                // Replacement runs only when search and replace are both non-empty. The resource
                // is then loaded as it is, without the wrapper page.
                if (search.length() != 0 && replace.length() != 0) {
                    final String source = ResourceTextReader.readRawText(context, textOrResId);
                    web.loadDataWithBaseURL(null, source.replace(search, replace), "text/html", "UTF-8", null);
                } else {
                	web.getSettings().setDefaultTextEncodingName("utf-8");
                	web.loadDataWithBaseURL("http://www.example.com", "<HINT: Restriced WebView? />" + "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /></head><body>" + ResourceTextReader.readRawText(context, textOrResId) + "</body></html>", "text/html", "UTF-8", null);
                }
            } catch (final IOException ex) {
            }
        }

        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setIcon(AppIcons.getActiveIconRes(context))
                .setView(view)
                .setPositiveButton(android.R.string.ok, onClick)
                .create();
    }
}
