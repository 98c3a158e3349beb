package de.peldevel.apk.notifyclean;

import android.view.View;

class ExtendedDecrementLongClickListener implements View.OnLongClickListener {
    final Extended extended;

    ExtendedDecrementLongClickListener(Extended extended) {
        this.extended = extended;
    }

    @Override
    public boolean onLongClick(View view) {
        // A long click lowers the priority by one step. Returning true consumes the click.
        extended.bPriority(-1);
        return true;
    }
}
