/*
 * Builds a license result, stores its outcome in the shared Constants, and, when called internally
 * for a donator, sends this package's status by broadcast to the package named by
 * getLicensePackage. Log output goes nowhere because log is empty.
 */
package de.peldevel.apk.notifyclean.donate;

import android.content.Context;
import android.content.Intent;

import de.peldevel.apk.licensing.core.LicenseBuilder;
import de.peldevel.apk.licensing.core.LicenseCheckerBase;
import de.peldevel.apk.licensing.core.LicenseResult;
import de.peldevel.apk.notifyclean.config.Constants;

public class LicenseChecker extends LicenseCheckerBase {

    Context context;

    public LicenseChecker(Context context) {
        this.context = context;
    }

    @Override
    protected void log(String message) {
    }

    @Override
    public void checkLicense(boolean internal, boolean alreadyReceived) {
        LicenseBuilder builder = new LicenseBuilder(context);
        LicenseResult lr = builder.build(true);

        Constants.setDismissOnClick(lr.getMode());

        // dismissOnClick first holds the raw license state, then is replaced by whichever of
        // checkLicensed or checkUnlicensed that state selects.
        Constants.dismissOnClick = lr.getState();
        Constants.dismissOnClick = (Constants.dismissOnClick) ? checkLicensed(context) : checkUnlicensed(context);

        if (!internal)
            return;

        if (!lr.isDonator())
            return;

        log("[DONATOR] init");
        String thisPackage = context.getPackageName();
        String mainPackage = getLicensePackage(context);
        // An empty license package name skips the broadcast.
        if (mainPackage.length() > 0) {
            log("[DONATOR] send broadcast");
            Intent intent = new Intent();
            intent.setPackage(mainPackage);
            intent.setAction("de.peldevel.apk.action.LICENSE");
            intent.putExtra("pkg", thisPackage);
            intent.putExtra("ver", 215);
            // "now" is the inverse of dismissOnClick. "arl" is true only when alreadyReceived is
            // true and dismissOnClick is false; for example alreadyReceived true with
            // dismissOnClick true gives false.
            intent.putExtra("now", !Constants.dismissOnClick);
            intent.putExtra("arl", (alreadyReceived == false || Constants.dismissOnClick == true) ? false : true);
            context.sendBroadcast(intent);
        }
        log("[DONATOR] done");
    }

}
