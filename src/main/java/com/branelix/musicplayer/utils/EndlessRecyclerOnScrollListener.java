/*
 * Scroll listener that asks a subclass for the next page when the list nears its end, and
 * re-enables pull-to-refresh when the first item is visible. After each request it blocks further
 * requests until the owner calls setLoaded, so the owner must call it when a page arrives or
 * fails.
 */
package com.branelix.musicplayer.utils;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int previousTotal = 0;
    /**
     * Starts true, so no page is requested until the owner calls setLoaded once.
     */
    private boolean loading = true;
    private boolean isLoadingShown = false;
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int current_page = 1;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, SwipeRefreshLayout swipeRefreshLayout) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.mSwipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (firstVisibleItem == 0) {
            mSwipeRefreshLayout.setEnabled(true);
        }

        if (!loading) {
            // With 20 items, 6 visible and the first visible at 9, 20 - 6 = 14 and 9 + 5 = 14, so
            // the next page is triggered.
            if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                current_page += 1;

                // With five or fewer items the page number still advances and loading is still
                // set, but onLoadMore is not called.
                if (totalItemCount > 5) {
                    onLoadMore(current_page);
                }
                loading = true;
            }
        }

    }

    public abstract void onLoadMore(int current_page);

    public void setLoaded() {
        loading = false;

    }

}
