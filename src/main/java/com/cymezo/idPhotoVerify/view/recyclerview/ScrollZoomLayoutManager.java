/*
 * Places every visible item from one float offset: slot k is drawn k intervals (item width plus
 * itemSpace) minus offset from the middle, and is scaled towards maxScale as it nears the middle.
 * Scrolling only moves offset and rebuilds the layout from scratch; without loop, offset is
 * clamped between the first and the last slot. Item size is measured once, from adapter item 0, in
 * onLayoutChildren, and every slot uses that size.
 */
package com.cymezo.idPhotoVerify.view.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal carousel: items of one size side by side with itemSpace between them, the one in
 * the middle scaled up to maxScale. With loop the items go round, the first following the last.
 * Java, so Kotlin callers may read currentPosition as a property or as getCurrentPosition().
 */
public class ScrollZoomLayoutManager extends RecyclerView.LayoutManager {

    private final int itemSpace;
    private final boolean loop;
    private final float maxScale;

    // Scroll distance from item 0 being centred, in pixels.
    private float offset = 0f;
    private int itemWidth = 0;
    private int itemHeight = 0;

    public ScrollZoomLayoutManager(Context context, int itemSpace, boolean loop) {
        this(context, itemSpace, loop, 1.2f);
    }

    public ScrollZoomLayoutManager(Context context, int itemSpace, boolean loop, float maxScale) {
        this.itemSpace = itemSpace;
        this.loop = loop;
        this.maxScale = maxScale;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    private static int mod(int a, int n) {
        // This is floor modulo: mod(-1, 5) is 4, so slots to the left of item 0 wrap round to the
        // last items.
        return ((a % n) + n) % n;
    }

    private int interval() {
        // The interval is at least 1, so the divisions below never divide by zero before an item
        // has been measured.
        return Math.max(1, itemWidth + itemSpace);
    }

    // The adapter position of the centred item.
    public int getCurrentPosition() {
        int count = getItemCount();
        if (count == 0) return 0;
        // With interval 100 and offset 250, Math.round gives slot 3, and with 3 items mod wraps
        // that to position 0.
        return mod(Math.round(offset / interval()), count);
    }

    // How far to scroll so that the nearest item is centred.
    public int getOffsetToCenter() {
        // Returns the signed distance to the nearest slot: with interval 100 and offset 230 the
        // nearest is slot 2 at 200, so the result is -30.
        return Math.round(Math.round(offset / interval()) * (float) interval() - offset);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0f;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        View first = recycler.getViewForPosition(0);
        measureChildWithMargins(first, 0, 0);
        itemWidth = getDecoratedMeasuredWidth(first);
        itemHeight = getDecoratedMeasuredHeight(first);
        recycler.recycleView(first);
        // Clamped again here, because scrollToPosition or a smaller item count can leave offset
        // past the last slot.
        if (!loop) offset = Math.max(0f, Math.min(offset, (getItemCount() - 1) * (float) interval()));
        layoutItems(recycler);
    }

    private void layoutItems(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        int centre = Math.round(offset / interval());
        // Takes the slots within half the width plus one item of the centre, plus one spare on
        // each side: width 1080 and interval 320 (item 300) give (540 + 300) / 320 + 1 = 3 on each
        // side.
        int reach = (getWidth() / 2 + itemWidth) / interval() + 1;
        int from = centre - reach;
        int to = centre + reach;
        if (loop) {
            // Each adapter item is laid out at most once.
            from = Math.max(from, centre - (count - 1) / 2);
            // With 4 items centred on slot 10, this keeps slots 9 to 12, which are four distinct
            // adapter positions.
            to = Math.min(to, centre + count / 2);
        } else {
            from = Math.max(from, 0);
            to = Math.min(to, count - 1);
        }
        int middleX = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
        for (int k = from; k <= to; k++) {
            float distance = k * (float) interval() - offset;
            View view = recycler.getViewForPosition(mod(k, count));
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int left = Math.round(middleX + distance - itemWidth / 2f);
            layoutDecoratedWithMargins(view, left, top, left + getDecoratedMeasuredWidth(view), top + getDecoratedMeasuredHeight(view));
            // Scale falls linearly from maxScale at the centre to 1 at one interval away: with
            // maxScale 1.2, an item half an interval off gets 1.1.
            float scale = 1f + (maxScale - 1f) * Math.max(0f, 1f - Math.abs(distance) / interval());
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
        // Scrapped views not laid out again go back to the pool.
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0 || dx == 0) return 0;
        float target = offset + dx;
        if (!loop) target = Math.max(0f, Math.min(target, (getItemCount() - 1) * (float) interval()));
        // Only the clamped distance is reported, so at an end without loop RecyclerView sees less
        // than dx consumed.
        int consumed = Math.round(target - offset);
        offset = target;
        layoutItems(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        offset = position * (float) interval();
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The target is the position's own slot, measured from the current offset, not the nearest
        // looped copy of it.
        recyclerView.smoothScrollBy(Math.round(position * (float) interval() - offset), 0);
    }
}
