/*
 * Shows a paged feed of Activity records posted by the signed-in Parse user and by everyone linked
 * to them through Friends rows. After the views bind, init waits 500 ms, then either reuses the
 * feed and paging offset cached on MusicApp.app or calls getFrenListFromParse. That call stores
 * the friend list and hands off to getActivitiesListFromParse for the first page; further pages
 * come from loadMore, fired by the scroll listener or chained after a short page. The activities
 * list is the one the adapter renders, so each add or removal there is followed by an adapter
 * notification, and lastPointer with its MusicApp copy holds how many rows the next query skips.
 */
package com.branelix.musicplayer.fragments;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.adapters.ActivitiesAdapter;
import com.branelix.musicplayer.models.Activity;
import com.branelix.musicplayer.models.Friends;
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

@EFragment(R.layout.fragment_activities_rv)
public class ActivitiesFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    @ViewById SwipeRefreshLayout swipeRefreshLayout;
    @ViewById RecyclerView recyclerView;
    @ViewById TextView msg;
    @ViewById ProgressBar progressBar;

    /**
     * Created in setEndlessListener and attached to recyclerView; loadMore calls its setLoaded
     * when a query comes back.
     */
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    LinearLayoutManager linearLayoutManager;
    ActivitiesAdapter adapter;
    /**
     * lastPointer is the skip offset for the next page, and limitValue is the page size. After
     * each successful query lastPointer grows by 5, the same as limitValue: after the first page
     * it is 5, so the next loadMore asks for rows 5 to 9. It grows even when a page comes back
     * empty.
     */
    int lastPointer = 0, limitValue = 5;
    /**
     * Once updateViews has run, this is the same list object the adapter renders; null entries in
     * it stand for the loading row that loadMore appends.
     */
    ArrayList<Activity> activities;
    ParseUser parseUser;

    public ActivitiesFragment(){
    }

    public static ActivitiesFragment newInstance(){
        // Returns the generated subclass, since that subclass is what injects the ViewById fields
        // and triggers init.
        return new ActivitiesFragment_();
    }

    @AfterViews
    void init () {
        lastPointer = 0;
        parseUser = ParseUser.getCurrentUser();

        swipeRefreshLayout.setColorSchemeResources(R.color.primaryColor, R.color.accentColor);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        setEndlessListener();
        progressBar.setVisibility(View.VISIBLE);
        // The delayed runnable checks the network first, then the session, then the cache, so each
        // failure shows its own message. A cached list, even an empty one, skips the network fetch
        // entirely.
        Handler handler = new Handler();
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                if (NetworkStatus.hasInternetConnection(getActivity())) {
                    if(parseUser != null && parseUser.getSessionToken() != null) {
                        if (MusicApp.app.activitiesList != null) {
                            // Copies the cached entries into a fresh list and restores the saved
                            // offset, so paging resumes where the cached feed stopped instead of
                            // starting again from zero.
                            activities = new ArrayList<>();
                            lastPointer = MusicApp.app.activitiesLastPointer;

                            for (Activity A : MusicApp.app.activitiesList) {
                                activities.add(A);
                            }
                            progressBar.setVisibility(View.GONE);

                            updateViews(activities);
                            if (MusicApp.app.activitiesList.isEmpty()) {
                                msg.setText("No data.");
                                msg.setVisibility(View.VISIBLE);
                            } else {
                                msg.setVisibility(View.GONE);
                            }
                        } else {
                            getFrenListFromParse();

                        }

                    } else {
                        progressBar.setVisibility(View.GONE);
                        msg.setText("Not logged in.");
                        msg.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    msg.setText("No Internet Connection.");
                    msg.setVisibility(View.VISIBLE);
                }
            }
        }, 500L );
        // Pull-to-refresh starts disabled; the query callbacks turn it back on only when the
        // layout reports that it is refreshing.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Without a session or a network connection, a refresh only stops the spinner and leaves
        // the current rows in place.
        if(ParseUser.getCurrentUser() == null || ParseUser.getCurrentUser().getSessionToken() == null || !NetworkStatus.hasInternetConnection(getActivity())) {
            if(swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            // Clears the rendered list, resets both copies of the offset and drops the cached
            // feed, so the reload starts at skip 0. MusicApp.app.frenList is kept, so only the
            // activities are queried again.
            activities.clear();
            adapter.notifyDataSetChanged();
            lastPointer = 0;
            MusicApp.app.activitiesLastPointer = 0;
            swipeRefreshLayout.setEnabled(false);
            MusicApp.app.activitiesList = null;
            getActivitiesListFromParse();
        }
    }

    void setEndlessListener() {
        endlessRecyclerOnScrollListener =
                new EndlessRecyclerOnScrollListener(linearLayoutManager, swipeRefreshLayout) {
                    @Override
                    public void onLoadMore(int current_page) {
                        // The page requested is set by lastPointer, not by current_page.
                        System.out.println("load list size" + lastPointer + " curr:" + current_page);
                        loadMore(lastPointer, limitValue);
                    }
                };

        recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
    }

    /**
     * Builds a new adapter on each call and hands it the given list. loadMore later changes
     * activities and notifies this adapter, so both must refer to the list passed here.
     */
    public void updateViews(ArrayList<Activity> activities) {
        adapter = new ActivitiesAdapter(getActivity(), activities, this);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

    /**
     * A Friends row may hold the current user on either side, so the two matches are OR-ed.
     * include() loads both user objects in the same response, which lets their names and pictures
     * be read here. On error nothing is stored, no activity load starts, and the spinners stop.
     */
    void getFrenListFromParse () {
        ParseQuery<ParseObject> mainUserQuery = ParseQuery.getQuery("Friends");
        mainUserQuery.whereEqualTo("usrObjId", ParseObject.createWithoutData("_User", parseUser.getObjectId()));

        ParseQuery<ParseObject> secondaryUserQuery = ParseQuery.getQuery("Friends");
        secondaryUserQuery.whereEqualTo("frenObjId", ParseObject.createWithoutData("_User", parseUser.getObjectId()));

        List<ParseQuery<ParseObject>> queriesList = new ArrayList<ParseQuery<ParseObject>>();
        queriesList.add(mainUserQuery);
        queriesList.add(secondaryUserQuery);

        ParseQuery<ParseObject> query = ParseQuery.or(queriesList);
        query.include("usrObjId");
        query.include("frenObjId");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> listObj, ParseException e) {
                if (e == null) {
                    ArrayList<Friends> friendsList = new ArrayList<Friends>();
                    for (ParseObject pObj : listObj) {
                        ParseUser usr = pObj.getParseUser("usrObjId");
                        ParseUser frend = pObj.getParseUser("frenObjId");

                        User user = new User();
                        System.out.println("objjjj" + usr.getObjectId());
                        user.ObjectId = usr.getObjectId();
                        user.name = usr.getString("name");
                        user.proPic = usr.getParseFile("profilePic");

                        User fren = new User();
                        fren.ObjectId = frend.getObjectId();
                        fren.name = frend.getString("name");
                        fren.proPic = frend.getParseFile("profilePic");

                        Friends friend = new Friends();
                        friend.usrObj = user;
                        friend.frenObj = fren;
                        friend.status = pObj.getString("status");
                        friend.createdAt = pObj.getCreatedAt().toString();
                        friend.objectId = pObj.getObjectId();

                        friendsList.add(friend);
                    }

                    MusicApp.app.frenList = friendsList;
                    getActivitiesListFromParse();
                } else {
                    Utilities.showLoadFailed(progressBar, msg, swipeRefreshLayout);
                }
            }
        });

    }

    /**
     * Loads the first page: skip 0, limitValue rows, newest first, restricted to activities whose
     * usrObjId is the current user or anyone in the cached friend list. Without a cached friend
     * list it calls getFrenListFromParse, which calls back here once the list is stored, so the
     * two alternate only once when the friend query succeeds.
     */
    void getActivitiesListFromParse() {
        ParseUser parseUser = ParseUser.getCurrentUser();
        if(parseUser != null && parseUser.getSessionToken() != null) {

            if (MusicApp.app.frenList != null) {
                // Each Friends row holds the current user on one side, so the other side is added.
                // A row with usrObjId A (the current user) and frenObjId B adds B, while a row
                // with usrObjId C and frenObjId A adds C. Rows are added whatever their status
                // value.
                final List<ParseObject> pointerArray = new ArrayList<ParseObject>();
                pointerArray.add(ParseObject.createWithoutData("_User", parseUser.getObjectId()));
                for (Friends Fren : MusicApp.app.frenList) {
                    if (Fren.usrObj.ObjectId.equals(parseUser.getObjectId())) {
                        pointerArray.add(ParseObject.createWithoutData("_User", Fren.frenObj.ObjectId));
                    } else {
                        pointerArray.add(ParseObject.createWithoutData("_User", Fren.usrObj.ObjectId));
                    }
                }

                // A new list replaces whatever the fragment held before, and updateViews below
                // attaches an adapter to it.
                activities = new ArrayList<>();

                ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Activity");
                query1.include("usrObjId");
                query1.orderByDescending("createdAt");
                query1.setSkip(0);
                query1.setLimit(limitValue);
                query1.whereContainedIn("usrObjId", pointerArray);
                query1.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> list, ParseException e) {
                        if (e == null) {
                            System.out.println("ActivitySize:" + list.size());
                            // Advances by the fixed page size of 5, not by list.size(), so a page
                            // of 3 rows still moves the offset to 5.
                            lastPointer += 5;
                            MusicApp.app.activitiesLastPointer = lastPointer;

                            for (ParseObject pObj : list) {
                                ParseObject pUser = pObj.getParseObject("usrObjId");
                                User user = new User();
                                user.ObjectId = pUser.getObjectId().toString();
                                // include on usrObjId is what lets the user's name and picture be
                                // read from the pointer here without another fetch.
                                user.name = pUser.get("name").toString();
                                user.proPic = pUser.getParseFile("profilePic");

                                Activity activity = new Activity();
                                activity.objectId = pObj.getObjectId();
                                activity.description = pObj.get("description").toString();
                                activity.user = user;
                                activity.albumPic = pObj.getParseFile("albumPic");
                                activity.createdAt = pObj.getCreatedAt().toString();
                                activity.picUrl = pObj.getString("picUrl");
                                activity.videoId = pObj.getString("videoId");
                                activities.add(activity);
                            }
                            MusicApp.app.activitiesList = activities;

                            progressBar.setVisibility(View.GONE);
                            updateViews(activities);

                            if (list.isEmpty()) {
                                msg.setText("No data.");
                                msg.setVisibility(View.VISIBLE);
                            }
                            // activities was created empty above and the query is capped at
                            // limitValue, so a non-empty first page holds at most 5 rows. This
                            // branch therefore always chains straight into loadMore for the second
                            // page.
                            if(list.size() != 0 && activities.size() <= limitValue) {
                                msg.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                                MusicApp.app.activitiesList = activities;
                                loadMore(lastPointer, limitValue);
                            }
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setEnabled(true);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            Utilities.showLoadFailed(progressBar, msg, swipeRefreshLayout);
                        }
                    }
                });
            } else {
                getFrenListFromParse();
            }
        } else {
            // With no session this path shows No data, rather than the Not logged in text used by
            // init and loadMore.
            progressBar.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
            msg.setText("No data.");
        }
    }

    /**
     * Fetches limit rows starting at skip and appends them to activities, behind a temporary null
     * loading row. On success it advances the offset and updates the cache and the adapter. While
     * the list still holds at most limitValue rows after a non-empty page, it requests the
     * following page itself.
     */
    void loadMore(final int skip, final int limit) {
        ParseUser parseUser = ParseUser.getCurrentUser();
        if(parseUser != null && parseUser.getSessionToken() != null) {
            if (MusicApp.app.frenList != null) {
                // null entry acts as the loading row until the query returns
                activities.add(null);
                adapter.notifyItemInserted(activities.size() - 1);
                // Builds the same author list as getActivitiesListFromParse, so paged results
                // match the first page's filter.
                final List<ParseObject> pointerArray = new ArrayList<ParseObject>();
                pointerArray.add(ParseObject.createWithoutData("_User", parseUser.getObjectId()));
                for (Friends Fren : MusicApp.app.frenList) {
                    if (Fren.usrObj.ObjectId.equals(parseUser.getObjectId())) {
                        pointerArray.add(ParseObject.createWithoutData("_User", Fren.frenObj.ObjectId));
                    } else {
                        pointerArray.add(ParseObject.createWithoutData("_User", Fren.usrObj.ObjectId));
                    }
                }

                ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Activity");
                query1.include("usrObjId");
                query1.orderByDescending("createdAt");
                query1.setSkip(skip);
                query1.setLimit(limit);
                query1.whereContainedIn("usrObjId", pointerArray);
                query1.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> list, ParseException e) {
                        if (activities.size() > 0) {
                            // Strips every trailing null, including loading rows left by
                            // overlapping calls. After each removal the size equals the removed
                            // index: with six entries and a null at index 5, removal leaves size 5
                            // and notifies position 5.
                            while (activities.size() > 0 && activities.get(activities.size() - 1) == null) {
                                activities.remove(activities.size() - 1);
                                adapter.notifyItemRemoved(activities.size());
                            }
                        }
                        // A page asked for before a refresh reset the pointer, or asked for twice,
                        // no longer starts at the pointer and is dropped.
                        if (e == null && skip == lastPointer) {
                            lastPointer += 5;
                            MusicApp.app.activitiesLastPointer = lastPointer;
                            for (ParseObject pObj : list) {
                                ParseObject pUser = pObj.getParseObject("usrObjId");
                                User user = new User();
                                user.ObjectId = pUser.getObjectId().toString();
                                user.name = pUser.get("name").toString();
                                user.proPic = pUser.getParseFile("profilePic");

                                Activity activity = new Activity();
                                activity.objectId = pObj.getObjectId();
                                activity.description = pObj.get("description").toString();
                                activity.user = user;
                                activity.albumPic = pObj.getParseFile("albumPic");
                                activity.createdAt = pObj.getCreatedAt().toString();
                                activity.picUrl = pObj.getString("picUrl");
                                activity.videoId = pObj.getString("videoId");
                                activities.add(activity);
                            }
                            // Lets the scroll listener ask for another page, as a failed query does
                            // below.
                            endlessRecyclerOnScrollListener.setLoaded();
                            // Example: a first page of 5 rows plus 5 more here gives 10, which is
                            // over limitValue, so the else branch only refreshes and caches. A
                            // first page of 3 followed by an empty page here leaves 3 rows, so
                            // neither inner branch runs.
                            if (list.size() != 0 && activities.size() <= limitValue) {
                                msg.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                                MusicApp.app.activitiesList = activities;
                                loadMore(lastPointer, limitValue);
                            } else {
                                if (list.size() != 0 && activities.size() != 0) {
                                    adapter.notifyDataSetChanged();
                                    MusicApp.app.activitiesList = activities;
                                } else if (activities.size() == 0) {
                                    msg.setText("No data.");
                                    msg.setVisibility(View.VISIBLE);
                                }
                            }
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setEnabled(true);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else if (e != null) {
                            endlessRecyclerOnScrollListener.setLoaded();
                        }
                    }
                });
            } else {
                // With no cached friend list, the friend query runs and then loads the first page,
                // not the page that was asked for.
                getFrenListFromParse();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
            msg.setText("Not logged in.");
        }
    }
}
