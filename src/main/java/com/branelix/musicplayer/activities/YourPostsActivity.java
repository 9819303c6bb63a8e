/*
 * Shows the signed-in user's own Activity posts in a paged list, newest first. init either reuses
 * the posts cached on MusicApp.app, filtered to this user, or calls getActivitiesListFromParse for
 * the first page. After that, scrolling near the end makes the EndlessRecyclerOnScrollListener
 * call loadMore with lastPointer as the skip. lastPointer, the activities list and the adapter are
 * shared by these paths. Each successful page advances lastPointer and copies it, with the list,
 * into MusicApp.app so a later visit can start from the cache, and onRefresh clears that cache and
 * starts again from skip 0.
 */
package com.branelix.musicplayer.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.adapters.YourPostsAdapter;
import com.branelix.musicplayer.models.Activity;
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
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_your_post)
public class YourPostsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewById
    Toolbar toolbar;

    @ViewById
    TextView msg;

    @ViewById
    ProgressBar progressBar;

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Replaced by each updateViews call; loadMore notifies whichever adapter is current, so a
     * first page or the cache must have been shown before loadMore inserts its placeholder.
     */
    YourPostsAdapter adapter;
    /**
     * Backing list of the adapter; while a page loads it ends with null placeholder entries.
     * getActivitiesListFromParse replaces it with a new list, which updateViews then wraps.
     */
    ArrayList<Activity> activities;
    ParseUser parseUser;
    /**
     * Count of posts already asked for, used as the skip of the next page and raised by five per
     * successful page, so after two pages it is 10.
     */
    int lastPointer = 0;
    /**
     * Page size of every query.
     */
    int limitValue = 5;

    LinearLayoutManager linearLayoutManager;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    @AfterViews
    void init(){
        lastPointer = 0;
        initToolbar();
        parseUser = ParseUser.getCurrentUser();
        activities = new ArrayList<>();
        swipeRefreshLayout.setColorSchemeResources(R.color.primaryColor, R.color.accentColor);
        recyclerView.setHasFixedSize(true);

        linearLayoutManager =  new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The listener is registered before any data arrives, so a page can only be requested once
        // the list is long enough to scroll.
        setEndlessListener();

        progressBar.setVisibility(ProgressBar.VISIBLE);

        if(NetworkStatus.hasInternetConnection(YourPostsActivity.this)) {
            // A cached list from an earlier visit is shown without a query, and lastPointer
            // resumes from the saved pointer so the next scroll page continues after the cache; a
            // cache built from two pages resumes at skip 10.
            if(MusicApp.app.userActivitiesList != null) {
                activities = new ArrayList<>();
                lastPointer = MusicApp.app.userPostLastPointer;
                // keep only the cached posts that belong to the current user
                for(Activity a:MusicApp.app.userActivitiesList) {
                    if (a.user.ObjectId.equals(parseUser.getObjectId())) {
                        activities.add(a);
                    }
                }
                progressBar.setVisibility(ProgressBar.GONE);
                updateViews(activities);
                // Also covers a cache that held posts, none of them this user's.
                if(activities.isEmpty()){
                    msg.setText("No data.");
                    msg.setVisibility(TextView.VISIBLE);
                }else{
                    msg.setVisibility(TextView.GONE);
                }
            }else{
                getActivitiesListFromParse();
            }
        } else {
            progressBar.setVisibility(ProgressBar.GONE);
            msg.setText("No Internet Connection.");
            msg.setVisibility(TextView.VISIBLE);
        }
        // Refreshing starts disabled; onRefresh runs only after the layout is enabled again.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // A refresh needs a session and a connection; otherwise the spinner is just stopped and
        // the current list stays.
        if(ParseUser.getCurrentUser()!=null && ParseUser.getCurrentUser().getSessionToken()!=null
                && NetworkStatus.hasInternetConnection(YourPostsActivity.this)) {
            // Resetting both the local and the cached pointer and dropping the cache makes the
            // next query start at the newest post; loadMore replies still pending for a nonzero
            // skip then fail their skip == lastPointer check.
            lastPointer = 0;
            MusicApp.app.userPostLastPointer = lastPointer;
            MusicApp.app.userActivitiesList = null;
            // Emptying the list the adapter holds clears the screen while the first page reloads.
            activities.clear();
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setEnabled(false);
            getActivitiesListFromParse();
        }else{
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
        }
    }

    void setEndlessListener(){
        // The anonymous listener reads lastPointer at each callback, not at creation, so the page
        // it asks for follows the last one loaded; current_page is only printed.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager,swipeRefreshLayout) {
            @Override
            public void onLoadMore(int current_page) {
                System.out.println("load list size" + lastPointer + " curr:" + current_page);
                loadMore(lastPointer, limitValue);
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
    }

    /**
     * Builds a new adapter rather than updating the old one. Both callers pass the activities
     * field, so the adapter and loadMore work on one list.
     */
    public void updateViews(ArrayList<Activity> activities){
        adapter = new YourPostsAdapter(this, activities);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches the first page: Activity rows whose usrObjId pointer is the current user, newest
     * first, skip 0, at most limitValue rows.
     */
    void getActivitiesListFromParse(){
        if(parseUser!=null && parseUser.getSessionToken()!=null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
            // include returns each post's user row in the same reply, so
            // getParseObject("usrObjId") below gives a filled object whose name and profilePic can
            // be read.
            query.include("usrObjId");
            query.orderByDescending("createdAt");
            query.setSkip(0);
            query.setLimit(limitValue);
            // An equality test on a pointer column compares against a pointer, which
            // createWithoutData builds from the user's id alone.
            query.whereEqualTo("usrObjId", ParseObject.createWithoutData("_User",
                    parseUser.getObjectId()));
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {
                        // The pointer moves by five whatever the page held, so a reply of three
                        // posts still moves the next skip from 0 to 5.
                        lastPointer += 5;
                        MusicApp.app.userPostLastPointer = lastPointer;
                        activities = new ArrayList<>();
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
                        // The cache holds this same list object, so later appends by loadMore also
                        // reach the cache.
                        MusicApp.app.userActivitiesList = activities;
                        progressBar.setVisibility(ProgressBar.GONE);
                        updateViews(activities);
                        // A first page of 1 to 5 posts leaves the list at or under limitValue, so
                        // the next page is asked for at once. With 5 posts, loadMore(5, 5) adds up
                        // to 5 more, and at 10 the chain stops; with 3 posts, the skip-5 query
                        // returns nothing.
                        if (list.size()!=0 && activities.size()<= limitValue) {
                            msg.setVisibility(TextView.GONE);
                            adapter.notifyDataSetChanged();
                            loadMore(lastPointer, limitValue);
                        }
                        if(list.isEmpty()){
                            msg.setText("No data.");
                            msg.setVisibility(TextView.VISIBLE);
                        }
                        // Stops the spinner only when this load came from a pull-to-refresh.
                        if(swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setEnabled(false);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        Utilities.showLoadFailed(progressBar, msg, swipeRefreshLayout);
                    }
                }
            });
        }else{
            // Without a session no query is sent and the empty message is shown.
            progressBar.setVisibility(ProgressBar.GONE);
            msg.setVisibility(TextView.VISIBLE);
            msg.setText("No data.");
        }
    }

    /**
     * Appends the page that starts at skip. The placeholder is added before the query, and every
     * trailing null is removed before the reply is checked, so the footer disappears on success
     * and on failure alike.
     */
    void loadMore(final int skip, int limit){
        if(parseUser!=null && parseUser.getSessionToken()!=null) {
            // null entry acts as the loading footer
            activities.add(null);
            // The placeholder's index is the last position, size - 1.
            adapter.notifyItemInserted(activities.size() - 1);

            ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
            query.include("usrObjId");
            query.orderByDescending("createdAt");
            query.setSkip(skip);
            query.setLimit(limit);
            query.whereEqualTo("usrObjId", ParseObject.createWithoutData("_User",
                    parseUser.getObjectId()));
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (activities.size() > 0)
                        while (activities.size() > 0 && activities.get(activities.size() - 1) == null) {
                            activities.remove(activities.size() - 1);
                            adapter.notifyItemRemoved(activities.size());
                        }
                    // A page asked for before a refresh reset the pointer, or asked for twice, no
                    // longer starts at the pointer and is dropped.
                    if (e == null && skip == lastPointer) {
                        lastPointer += 5;
                        MusicApp.app.userPostLastPointer = lastPointer;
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
                        // Lets the scroll listener ask for the next page again.
                        endlessRecyclerOnScrollListener.setLoaded();
                        progressBar.setVisibility(ProgressBar.GONE);
                        // An empty page changes nothing on screen, though lastPointer has still
                        // moved on by five.
                        if (list.size() != 0) {

                            // Keeps chaining pages while the list holds at most limitValue posts,
                            // the same rule as after the first page.
                            if(list.size() != 0 && activities.size() <= limitValue){
                                msg.setVisibility(TextView.GONE);
                                MusicApp.app.userActivitiesList = activities;
                                adapter.notifyDataSetChanged();
                                loadMore(lastPointer, limitValue);
                            }else if((list.size() != 0) && (activities.size() != 0)){
                                MusicApp.app.userActivitiesList = activities;
                                adapter.notifyDataSetChanged();
                            }else if(activities.size() == 0){
                                msg.setText("No data.");
                                msg.setVisibility(TextView.VISIBLE);
                            }

                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setEnabled(false);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    } else if (e != null) {
                        // On failure only the listener is reset; lastPointer did not move, so the
                        // next scroll retries the same skip.
                        endlessRecyclerOnScrollListener.setLoaded();
                    }
                }
            });
        }else{
            progressBar.setVisibility(ProgressBar.GONE);
            msg.setVisibility(TextView.VISIBLE);
            msg.setText("No data.");
        }
    }

    void initToolbar(){
        setSupportActionBar(toolbar);
        // The Up arrow's press arrives as android.R.id.home and is handled by back.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.primaryColor));
        getSupportActionBar().setTitle("Your posts");
    }

    @OptionsItem(android.R.id.home)
    void back(){
        // Returns RESULT_OK to the caller and clears MusicApp.app.resume before leaving.
        setResult(RESULT_OK);
        MusicApp.app.resume = false;
        onBackPressed();
    }
}
