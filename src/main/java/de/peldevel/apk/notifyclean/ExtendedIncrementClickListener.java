package de.peldevel.apk.notifyclean;

import android.view.View;

class ExtendedIncrementClickListener implements View.OnClickListener {
    final Extended extended;

    ExtendedIncrementClickListener(Extended extended) {
        this.extended = extended;
    }

    @Override
    public void onClick(View view) {
        // A short click moves to the next app.
        extended.navigateApp(1);
    }
}
