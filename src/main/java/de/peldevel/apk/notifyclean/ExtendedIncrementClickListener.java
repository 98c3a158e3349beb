package de.peldevel.apk.notifyclean;

import android.view.View;

class ExtendedIncrementClickListener implements View.OnClickListener {
    final Extended extended;

    ExtendedIncrementClickListener(Extended extended) {
        this.extended = extended;
    }

    @Override
    public void onClick(View view) {
        // A short click raises the priority by one step.
        extended.bPriority(1);
    }
}
