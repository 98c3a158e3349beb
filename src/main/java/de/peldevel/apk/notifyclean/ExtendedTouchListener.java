package de.peldevel.apk.notifyclean;

import android.view.MotionEvent;
import android.view.View;

class ExtendedTouchListener implements View.OnTouchListener {
  final Extended extended;

  ExtendedTouchListener(Extended extended) {
    this.extended = extended;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The result of gestureDetector.onTouchEvent decides whether the touch is consumed.
    return extended.gestureDetector.onTouchEvent(event);
  }
}
