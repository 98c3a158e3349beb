package de.peldevel.apk.notifyclean;

import android.view.View;

class ExtendedDecrementLongClickListener implements View.OnLongClickListener {
    final Extended extended;

    ExtendedDecrementLongClickListener(Extended extended) {
        this.extended = extended;
    }

    @Override
    public boolean onLongClick(View view) {
        // A long click moves to the previous app. Returning true consumes the click.
        extended.navigateApp(-1);
        return true;
    }
}
