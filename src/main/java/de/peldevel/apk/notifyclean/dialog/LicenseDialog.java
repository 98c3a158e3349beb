/*
 * Shows the license dialog. The "-license" name makes ResourceTextReader load the raw resource
 * license with a line break after every line, shown under the changelog header string and the
 * license title. The window is stretched to full width, and errors from showing it are dropped.
 */
package de.peldevel.apk.notifyclean.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import de.peldevel.apk.notifyclean.R;

public class LicenseDialog {
	Context context;

	public LicenseDialog(final Context context) {
		this.context = context;
	}

	public void showLicense() {
		final OnClickListener onOk = new LicenseOkListener(this);
		final AlertDialog dialog = HtmlDialogFactory.createDialog(context,
				onOk, "-license", context.getString(R.string.dialoge_changelog_header), context.getString(R.string.dialoge_license_title));
		final LayoutParams layout = new LayoutParams();
		final Window win = dialog.getWindow();
		layout.copyFrom(win.getAttributes());
		layout.width = LayoutParams.FILL_PARENT;
		layout.height = LayoutParams.WRAP_CONTENT;
		win.setAttributes(layout);
		try {
			dialog.show();
			dialog.getWindow().setAttributes(layout);
		} catch (final Exception ignored) {
		}
	}
}
