/*
 * Shows a credits dialog listing translation languages and contributors, built as an inline HTML
 * string rather than loaded from a raw resource. Because the text contains "<", HtmlDialogFactory
 * wraps it in an HTML page. Any exception thrown while showing the dialog is dropped.
 */
package de.peldevel.apk.notifyclean.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import de.peldevel.apk.notifyclean.R;

public class CreditsDialog {
    Context context;

    public CreditsDialog(final Context context) {
        this.context = context;
    }

    public void showCredits() {
        final OnClickListener onOk = new CreditsOkListener(this);
        // The five-argument overload takes "\n" as the header. That header is non-empty, so the
        // header view keeps its height instead of being collapsed to zero.
        final AlertDialog dialog = HtmlDialogFactory.createDialog(context,
                onOk,
                "<br>" +
                        context.getString(R.string.dialoge_credits_html_translations) + ":<br>" +
                "English<br>" +
                "Serbian " + context.getString(R.string.dialoge_credits_html_by) + " ivory_fox<br>" +
                "Russian " + context.getString(R.string.dialoge_credits_html_by) + " quietlake<br>" +
                "Japanese " + context.getString(R.string.dialoge_credits_html_by) + " bluepeak<br>" +
                "Czech " + context.getString(R.string.dialoge_credits_html_by) + " tinmaple<br>" +
                "Chinese (simplified) " + context.getString(R.string.dialoge_credits_html_by) + " redkite42<br>" +
                "Portuguese (Portugal) " + context.getString(R.string.dialoge_credits_html_by) + " northwind7<br>" +
                "Italian " + context.getString(R.string.dialoge_credits_html_by) + " paperboat<br>" +
                "Portuguese (Brazil) " + context.getString(R.string.dialoge_credits_html_by) + " slatebrook<br>" +
                "Indonesian " + context.getString(R.string.dialoge_credits_html_by) + " coralstone<br>" +
                "French " + context.getString(R.string.dialoge_credits_html_by) + " frostpine_88<br>" +
                "Spanish " + context.getString(R.string.dialoge_credits_html_by) + " amberowl<br>" +
                "Persian " + context.getString(R.string.dialoge_credits_html_by) + " Jordan Example<br>" +

                "<br><br><br><br><br><br>",

                "\n", context.getString(R.string.dialoge_credits_title));
        // The window is stretched to full width with a height that fits the content, and the same
        // attributes are set again after show().
        final LayoutParams layout = new LayoutParams();
        final Window win = dialog.getWindow();
        layout.copyFrom(win.getAttributes());
        layout.width = LayoutParams.FILL_PARENT;
        layout.height = LayoutParams.WRAP_CONTENT;
        win.setAttributes(layout);
        // There is no shown flag here, unlike ChangelogDialog, so each call can open another
        // dialog.
        try {
            dialog.show();
            dialog.getWindow().setAttributes(layout);
        } catch (final Exception ignored) {
        }
    }
}
