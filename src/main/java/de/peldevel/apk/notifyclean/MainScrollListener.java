package de.peldevel.apk.notifyclean;

import android.widget.AbsListView;

import de.peldevel.apk.notifyclean.config.Constants;

class MainScrollListener implements AbsListView.OnScrollListener {

    final Main main;

    MainScrollListener(Main main) {
        this.main = main;
    }

    /**
     * Any scroll state change, including a return to idle, resets markedRow to -1.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Constants.markedRow = -1;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
}
