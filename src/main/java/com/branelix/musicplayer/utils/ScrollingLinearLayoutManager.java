/*
 * Replaces the default smooth scroll with one whose time grows with how many items away the target
 * lies, capped by the duration given at construction.
 */
package com.branelix.musicplayer.utils;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scroll to any position takes about duration milliseconds.
 */
public class ScrollingLinearLayoutManager extends LinearLayoutManager {

    private final int duration;

    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int duration) {
        super(context, orientation, reverseLayout);
        this.duration = duration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        // The number of items between the first visible one and the target, at least 1 so a target
        // already in view still scrolls.
        final int distance = Math.max(1, Math.abs(position - findFirstVisibleItemPosition()));
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ScrollingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // The default time for dx pixels is multiplied by that item count and capped, e.g.
                // 50 ms over 8 items gives 400 ms, cut to duration if that is shorter.
                return Math.min(duration, super.calculateTimeForScrolling(dx) * distance);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
