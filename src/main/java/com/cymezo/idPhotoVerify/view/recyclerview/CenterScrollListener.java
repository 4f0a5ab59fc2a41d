/*
 * Snaps a ScrollZoomLayoutManager carousel to an item once scrolling stops: on the idle state it
 * asks how far the nearest slot is from the centre and smooth-scrolls by that distance. That
 * scroll ends in another idle state, which finds a zero offset, and only then is the listener
 * told. Any other layout manager is ignored.
 */
package com.cymezo.idPhotoVerify.view.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Centres the nearest item when a ScrollZoomLayoutManager list stops, then tells the listener
 * that the selection has settled. Java, so overrides may take View or View?.
 */
public class CenterScrollListener extends RecyclerView.OnScrollListener {

    public interface ScrollStateListener {
        void scrollStateListener(View view, int newState);
    }

    private final ScrollStateListener listener;

    public CenterScrollListener(ScrollStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof ScrollZoomLayoutManager)) return;
        int delta = ((ScrollZoomLayoutManager) manager).getOffsetToCenter();
        if (delta != 0) {
            recyclerView.smoothScrollBy(delta, 0);
        } else if (listener != null) {
            listener.scrollStateListener(recyclerView, newState);
        }
    }
}
