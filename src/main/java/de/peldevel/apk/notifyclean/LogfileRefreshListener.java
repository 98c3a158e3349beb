/*
 * Handles swipe-to-refresh on the log screen. It hides the spinner at once, then posts a
 * DeferredRunnable with zero delay to the current thread's looper, so the work runs after this
 * callback returns.
 */
package de.peldevel.apk.notifyclean;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

class LogfileRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final SwipeRefreshLayout layout;
    final Logfile logfile;

    LogfileRefreshListener(Logfile logfile, SwipeRefreshLayout layout) {
        this.logfile = logfile;
        this.layout = layout;
    }

    @Override
    public void onRefresh() {
        layout.setRefreshing(false);
        new Handler().postDelayed(new DeferredRunnable(this), 0);
    }

}
