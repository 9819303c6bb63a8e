/*
 * Shows recommendations sent to the current user, newest first, in a list that Parse fills five
 * rows at a time. The app-wide fields MusicApp.app.recommendationList and
 * recommendationLastPointer act as a cache that outlives the fragment. init either reuses that
 * cache or calls getRecommendationListFromParse, which fetches the first page and sets a new
 * adapter. loadMore then appends later pages to the same list and notifies that adapter. The
 * lastPointer field holds the skip offset for the next page and is shared by the first-page fetch,
 * loadMore and the scroll listener, while onRefresh resets it and the cache before fetching again.
 */
package com.branelix.musicplayer.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.adapters.RecommendationListAdapter;
import com.branelix.musicplayer.models.Recommendations;
import com.branelix.musicplayer.models.User;
import com.branelix.musicplayer.utils.EndlessRecyclerOnScrollListener;
import com.branelix.musicplayer.utils.NetworkStatus;
import com.branelix.musicplayer.utils.Utilities;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_recommendation)
public class RecommendationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    @ViewById
    SwipeRefreshLayout swipeRefreshLayout;

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    ProgressBar progressBar;

    @ViewById
    TextView msg;

    /**
     * The list the current adapter was built with; loadMore appends rows and a temporary null
     * loading row to it.
     */
    ArrayList<Recommendations> recommendationsList;

    RecommendationListAdapter adapter;

    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    LinearLayoutManager linearLayoutManager;

    /**
     * Skip offset for the next page, which grows by five for each page accepted: 0 before the
     * first page, 5 after it, and 10 after the second.
     */
    int lastPointer = 0;

    /**
     * Page size passed to setLimit for the first page and for the scroll-triggered pages.
     */
    int limitValue = 5;

    public static RecommendationFragment newInstance() {
        RecommendationFragment fragment = new RecommendationFragment_();

        return fragment;
    }

    @AfterViews
    void init() {
        // Always restarted at 0, though getRecommendationList replaces it with the cached offset
        // when the cache is used.
        lastPointer = 0;

        recommendationsList = new ArrayList<>();

        swipeRefreshLayout.setColorSchemeResources(R.color.primaryColor, R.color.accentColor);

        recyclerView.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        setEndlessListener();

        if (NetworkStatus.hasInternetConnection(getActivity())) {
            getRecommendationList();
        } else {
            progressBar.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
            msg.setText("No Internet Connection.");
        }

        // The refresh gesture starts disabled; the Parse callbacks re-enable it only while the
        // refresh indicator is showing.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getSessionToken() != null
                && NetworkStatus.hasInternetConnection(getActivity())) {
            // The offset and cache are reset before the shown list is cleared, so the fetch
            // restarts at offset 0, and a loadMore page still in flight fails the skip check and
            // is dropped.
            lastPointer = 0;
            MusicApp.app.recommendationLastPointer = lastPointer;
            MusicApp.app.recommendationList = null;
            recommendationsList.clear();
            adapter.notifyDataSetChanged();

            swipeRefreshLayout.setEnabled(false);
            getRecommendationListFromParse();
        } else {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Hooks paging to scrolling; onLoadMore ignores the page number it is given and always
     * requests the page at lastPointer.
     */
    void setEndlessListener() {
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager, swipeRefreshLayout) {
            @Override
            public void onLoadMore(int current_page) {
                System.out.println("load list size" + lastPointer + " curr:" + current_page);
                loadMore(lastPointer, limitValue);
            }
        };

        recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
    }

    /**
     * A new adapter replaces the old one; loadMore notifies whatever adapter is set, so this must
     * run before any page is appended.
     */
    void updateViews(final ArrayList<Recommendations> recommendationsList) {
        adapter = new RecommendationListAdapter(getActivity(), recommendationsList, this);
        adapter.notifyDataSetChanged();

        recyclerView.setAdapter(adapter);
    }

    void getRecommendationList() {
        progressBar.setVisibility(View.VISIBLE);

        // Reusing the cache also restores the saved offset, so the next scroll continues after the
        // cached rows instead of fetching them again.
        if (MusicApp.app.recommendationList != null) {
            recommendationsList = new ArrayList<>();

            lastPointer = MusicApp.app.recommendationLastPointer;
            recommendationsList = MusicApp.app.recommendationList;

            if (recommendationsList != null && !recommendationsList.isEmpty()) {
                msg.setVisibility(View.GONE);
            } else {
                msg.setVisibility(View.VISIBLE);
                msg.setText("No recommendations");
            }

            progressBar.setVisibility(View.GONE);
            updateViews(recommendationsList);
        } else {
            getRecommendationListFromParse();
        }
    }

    void getRecommendationListFromParse() {
        final ParseUser parseUser = ParseUser.getCurrentUser();

        if (parseUser != null && parseUser.getSessionToken() != null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Recommendations");
            query.include("sender");
            query.include("receiver");
            // The first page always starts at offset 0, whatever lastPointer holds.
            query.setSkip(0);
            query.setLimit(limitValue);
            query.orderByDescending("createdAt");
            query.whereEqualTo("receiver", ParseObject.createWithoutData("_User", parseUser.getObjectId()));
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {
                        // A fresh list replaces the shown one, so the first page is never appended
                        // to the rows it follows.
                        recommendationsList = new ArrayList<>();

                        // Counted from the current lastPointer, which is 0 after init or a
                        // refresh, so it becomes 5.
                        lastPointer += 5;
                        MusicApp.app.recommendationLastPointer = lastPointer;

                        for (ParseObject pObj : list) {
                            ParseObject pSender = pObj.getParseObject("sender");
                            ParseObject pReceiver = pObj.getParseObject("receiver");

                            User sender = new User();
                            sender.ObjectId = pSender.getObjectId().toString();
                            sender.name = pSender.get("name").toString();
                            sender.proPic = pSender.getParseFile("profilePic");

                            User receiver = new User();
                            receiver.ObjectId = pReceiver.getObjectId().toString();
                            receiver.name = pReceiver.get("name").toString();
                            receiver.proPic = pReceiver.getParseFile("profilePic");

                            Recommendations recommendation = new Recommendations();
                            recommendation.description = pObj.get("description").toString();
                            recommendation.message = pObj.get("message").toString();
                            recommendation.sender = sender;
                            recommendation.receiver = receiver;
                            recommendation.createdAt = pObj.getCreatedAt().toString();
                            recommendation.picUrl = pObj.getString("picUrl");
                            recommendation.videoId = pObj.getString("videoId");

                            recommendationsList.add(recommendation);
                        }

                        MusicApp.app.recommendationList = recommendationsList;

                        progressBar.setVisibility(View.GONE);
                        updateViews(recommendationsList);

                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setEnabled(true);
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        // When the first page has rows, the next page is requested straight away
                        // instead of waiting for a scroll; with a limit of five the size check
                        // holds whenever rows came back, e.g. 5 rows give loadMore(5, 5).
                        if (list.size() != 0 && recommendationsList.size() <= 5) {
                            msg.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();

                            MusicApp.app.recommendationList = recommendationsList;

                            loadMore(lastPointer, limitValue);
                        }

                        // An empty first page shows the message and requests nothing more.
                        if (list.size() == 0) {
                            msg.setVisibility(View.VISIBLE);
                            msg.setText("No recommendations.");
                        }
                    } else {
                        Utilities.showLoadFailed(progressBar, msg, swipeRefreshLayout);
                    }
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
            msg.setText("Not Logged In.");
        }
    }

    /**
     * Fetches one page starting at skip and appends it to the shown list. A null row marks
     * loading, the page is accepted only if skip still equals lastPointer, and each accepted page
     * moves the offset on and updates the cache.
     */
    void loadMore(final int skip, int limit) {
        final ParseUser parseUser = ParseUser.getCurrentUser();

        if (parseUser != null && parseUser.getSessionToken() != null) {

            // null entry shows the loading row while the next page is fetched
            recommendationsList.add(null);
            // The placeholder is the last row, so its index is the new size minus one.
            adapter.notifyItemInserted(recommendationsList.size() - 1);

            ParseQuery<ParseObject> query = ParseQuery.getQuery("Recommendations");
            query.include("sender");
            query.include("receiver");
            query.setSkip(skip);
            query.setLimit(limit);
            query.orderByDescending("createdAt");
            query.whereEqualTo("receiver", ParseObject.createWithoutData("_User", parseUser.getObjectId()));
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    // Every trailing null is removed first, on success, on failure and when the
                    // page is dropped; e.g. 5 rows plus a null makes 6, so the row at index 5 is
                    // removed and index 5 is reported.
                    if (recommendationsList.size() > 0) {
                        while (recommendationsList.size() > 0
                                && recommendationsList.get(recommendationsList.size() - 1) == null) {
                            recommendationsList.remove(recommendationsList.size() - 1);
                            adapter.notifyItemRemoved(recommendationsList.size());
                        }
                    }

                    // A page asked for before a refresh reset the offset, or asked for twice, no
                    // longer starts at the offset and is dropped.
                    if (e == null && skip == lastPointer) {
                        lastPointer += 5;
                        MusicApp.app.recommendationLastPointer = lastPointer;

                        // The page rows are appended after the existing rows, keeping the
                        // newest-first order across pages.
                        for (ParseObject pObj : list) {
                            ParseObject pSender = pObj.getParseObject("sender");
                            ParseObject pReceiver = pObj.getParseObject("receiver");

                            User sender = new User();
                            sender.ObjectId = pSender.getObjectId().toString();
                            sender.name = pSender.get("name").toString();
                            sender.proPic = pSender.getParseFile("profilePic");

                            User receiver = new User();
                            receiver.ObjectId = pReceiver.getObjectId().toString();
                            receiver.name = pReceiver.get("name").toString();
                            receiver.proPic = pReceiver.getParseFile("profilePic");

                            Recommendations recommendation = new Recommendations();
                            recommendation.description = pObj.get("description").toString();
                            recommendation.message = pObj.get("message").toString();
                            recommendation.sender = sender;
                            recommendation.receiver = receiver;
                            recommendation.createdAt = pObj.getCreatedAt().toString();
                            recommendation.picUrl = pObj.getString("picUrl");
                            recommendation.videoId = pObj.getString("videoId");

                            recommendationsList.add(recommendation);
                        }

                        // The listener is marked loaded on success, and below on failure.
                        endlessRecyclerOnScrollListener.setLoaded();

                        progressBar.setVisibility(View.GONE);

                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setEnabled(true);
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        // When the page has rows and the list still holds at most five, another
                        // page is requested at once; a first page of 3 rows leaves lastPointer at
                        // 5, and an empty page at offset 5 stops the chain.
                        if (list.size() != 0 && recommendationsList.size() <= 5) {
                            msg.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();

                            MusicApp.app.recommendationList = recommendationsList;

                            loadMore(lastPointer, limitValue);
                        } else if (list.size() != 0 && recommendationsList.size() != 0) {
                            adapter.notifyDataSetChanged();

                            MusicApp.app.recommendationList = recommendationsList;
                        } else if (recommendationsList.size() == 0) {
                            msg.setVisibility(View.VISIBLE);
                            msg.setText("No recommendations.");
                        }
                    } else if (e != null) {
                        // After an error the offset stays where it was, so the next scroll asks
                        // for the same page again.
                        endlessRecyclerOnScrollListener.setLoaded();
                    }
                }
            });
        } else {
            // Without a session, the loading row has already been removed, and only the spinner
            // and the message change.
            progressBar.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
            msg.setText("Not Logged In.");
        }
    }
}
