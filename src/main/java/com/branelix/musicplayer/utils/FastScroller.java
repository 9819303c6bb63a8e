/*
 * Keeps a thin handle in step with a RecyclerView in both directions. Scrolling the list moves the
 * handle to the scrolled share, and touching the frame puts the handle under the finger and jumps
 * the list to the matching item. While a drag is in progress, the handle is selected, and the
 * scroll listener leaves it alone. setRecyclerView must be called before the first touch.
 */
package com.branelix.musicplayer.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.branelix.musicplayer.R;

/**
 * A handle beside a list: it follows the list's scroll position, and dragging it scrolls the list
 * to the same share of its length.
 */
public class FastScroller extends FrameLayout {

    private final View handle;
    private RecyclerView recyclerView;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handle = new View(context);
        handle.setBackgroundColor(ContextCompat.getColor(context, R.color.accentColor));
        // The handle is 6 by 48 density-independent pixels, e.g. 12 by 96 pixels at density 2.
        addView(handle, new LayoutParams((int) (6 * density), (int) (48 * density)));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (handle.isSelected()) {
                    return;
                }
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                // The offset as a share of the scrollable distance, e.g. offset 300 of range 1200
                // gives 0.25; a list that fits on screen pins the handle to the top.
                float share = range <= 0 ? 0 : rv.computeVerticalScrollOffset() / (float) range;
                moveHandle(share);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handle.setSelected(true);
                // The finger's height as a share of the frame, clamped to 0..1 because a drag can
                // leave the view.
                float share = Math.max(0, Math.min(1, event.getY() / getHeight()));
                moveHandle(share);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null && adapter.getItemCount() > 0) {
                    // The share maps to an item index, e.g. 0.5 over 21 items gives position 10.
                    recyclerView.scrollToPosition(Math.round(share * (adapter.getItemCount() - 1)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveHandle(float share) {
        // The top moves over the height minus the handle's own, so at share 1 its bottom meets the
        // frame's bottom.
        handle.setY(share * (getHeight() - handle.getHeight()));
    }
}
