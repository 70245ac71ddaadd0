package com.pelbetia.pygma.smartnet;

import android.view.View;
import android.widget.AbsListView;

// Scrolling one list scrolls the other to the same place. Only the list the user scrolls
// leads, so the other one's scroll is not sent back.
public class SyncedScrollListener implements AbsListView.OnScrollListener {

    private final AbsListView other;
    private int scrollState = SCROLL_STATE_IDLE;

    public SyncedScrollListener(AbsListView other) {
        this.other = other;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState == SCROLL_STATE_IDLE) {
            return;
        }
        View first = view.getChildAt(0);
        other.setSelectionFromTop(firstVisibleItem, first == null ? 0 : first.getTop());
    }
}
