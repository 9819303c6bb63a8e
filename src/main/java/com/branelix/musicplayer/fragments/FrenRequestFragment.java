/*
 * Shows the current user's incoming friend requests in a pull-to-refresh list. It reads the
 * app-wide cache MusicApp.app.frenList and fills that cache from Parse when it is null. After the
 * views bind, a delayed connectivity check calls getFrenRequestList, which filters the cache to
 * pending rows addressed to the current user and gives them to a new FrenRequestAdapter. With no
 * cache it calls getFrenListFromParse instead, whose callback stores the fetched rows and calls
 * getFrenRequestList again. Pull-to-refresh and refresh() both go through the Parse fetch, so the
 * cache is replaced before the list is rebuilt, and the floating button opens the friend search
 * screen.
 */
package com.branelix.musicplayer.fragments;

import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.SearchFriendsActivity_;
import com.branelix.musicplayer.adapters.FrenRequestAdapter;
import com.branelix.musicplayer.models.Friends;
import com.branelix.musicplayer.models.User;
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
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_fren_request)
public class FrenRequestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    @ViewById
    SwipeRefreshLayout swipeRefreshLayout;

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    ProgressBar progressBar;

    @ViewById
    FloatingActionButton fabBtn;

    @ViewById
    TextView msg;

    /**
     * Holds the rows last shown; getFrenRequestList assigns a new list on each call, and the field
     * is null before the first call.
     */
    ArrayList<Friends> frensRequestList;

    /**
     * Returns the generated subclass, because only that subclass carries the layout inflation and
     * view binding.
     */
    public static FrenRequestFragment newInstance() {
        FrenRequestFragment fragment = new FrenRequestFragment_();
        return fragment;
    }

    @AfterViews
    void init() {
        swipeRefreshLayout.setColorSchemeResources(R.color.primaryColor, R.color.accentColor);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The first load is posted half a second later on the current thread's looper, so the
        // connectivity check and every view change in it run after init has returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkStatus.hasInternetConnection(getActivity())) {
                    getFrenRequestList();
                } else {
                    progressBar.setVisibility(View.GONE);
                    msg.setVisibility(View.VISIBLE);
                    msg.setText("No Internet Connection.");
                }
            }
        }, 500);

        // A pull before the delayed load runs still goes straight to getFrenListFromParse through
        // onRefresh, bypassing the cache.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Click(R.id.fabBtn)
    void searchFriends() {
        SearchFriendsActivity_.intent(getActivity()).start();
    }

    /**
     * A new adapter replaces the old one on each call, so the list shows exactly the rows passed
     * in; the fragment is also handed to the adapter.
     */
    void updateViews(ArrayList<Friends> frensRequestList) {
        FrenRequestAdapter adapter = new FrenRequestAdapter(getActivity(), frensRequestList, this);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Filters the cached friend rows into incoming pending requests, or fetches the cache first
     * when it is null; the fetch callback calls back into this method once the cache is set.
     */
    void getFrenRequestList() {
        progressBar.setVisibility(View.VISIBLE);

        frensRequestList = new ArrayList<>();

        ParseUser parseUser = ParseUser.getCurrentUser();

        // Only null means "not yet fetched": an empty cache counts as loaded and shows "No Friend
        // Request." without querying Parse again.
        if (MusicApp.app.frenList != null) {
            for (Friends friend : MusicApp.app.frenList) {

                User usr = friend.usrObj;
                User frend = friend.frenObj;

                // A row is kept only when frenObj is the current user and the status equals
                // "pending" ignoring case, so requests the user sent are left out; e.g. usrObj A,
                // frenObj B, status "Pending" is kept when B is logged in and skipped when A is.
                if (frend.ObjectId.toString().equals(parseUser.getObjectId()) && friend.status.equalsIgnoreCase("pending")) {
                    User user = new User();
                    user.ObjectId = usr.ObjectId;
                    user.name = usr.name;
                    user.proPic = usr.proPic;

                    User fren = new User();
                    fren.ObjectId = frend.ObjectId;
                    fren.name = frend.name;
                    fren.proPic = frend.proPic;

                    Friends newFriend = new Friends();
                    newFriend.usrObj = user;
                    newFriend.frenObj = fren;
                    newFriend.status = friend.status;
                    newFriend.objectId = friend.objectId;

                    frensRequestList.add(friend);
                }
            }

            // The spinner is hidden and the message toggled before the adapter is set, so an empty
            // result still shows the adapter with no rows plus the message.
            progressBar.setVisibility(View.GONE);
            if (frensRequestList.isEmpty()) {
                msg.setText("No Friend Request.");
                msg.setVisibility(View.VISIBLE);
            } else {
                msg.setVisibility(View.GONE);
            }

            updateViews(frensRequestList);
        } else {
            getFrenListFromParse();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh needs a logged-in user with a session token and a connection; otherwise the
        // indicator is stopped at once, because no callback would ever stop it.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getSessionToken() != null
                && NetworkStatus.hasInternetConnection(getActivity())) {
            // The gesture stays disabled while the query runs and is re-enabled in the success
            // callback only if the refresh indicator is still showing.
            swipeRefreshLayout.setEnabled(false);
            getFrenListFromParse();
        } else {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Forces a new fetch that bypasses the cache; the result reaches the screen through the same
     * callback path as a pull.
     */
    public void refresh() {
        getFrenListFromParse();
    }

    /**
     * Fetches every Friends row where the current user is either usrObjId or frenObjId, so the
     * cache holds both sent and received requests. A query error stops the spinners and shows a
     * message.
     */
    void getFrenListFromParse() {
        final ParseUser parseUser = ParseUser.getCurrentUser();

        if (parseUser != null && parseUser.getSessionToken() != null) {
            ParseQuery<ParseObject> userQuery = ParseQuery.getQuery("Friends");
            // Two equality queries on the same class are joined with ParseQuery.or, because one
            // query cannot match the user on either of the two pointer columns.
            userQuery.whereEqualTo("usrObjId", ParseObject.createWithoutData("_User", parseUser.getObjectId()));

            ParseQuery<ParseObject> frenQuery = ParseQuery.getQuery("Friends");
            frenQuery.whereEqualTo("frenObjId", ParseObject.createWithoutData("_User", parseUser.getObjectId()));

            List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
            queries.add(userQuery);
            queries.add(frenQuery);

            ParseQuery<ParseObject> query2 = ParseQuery.or(queries);
            // Including both pointers returns the full user objects, so name and profilePic can be
            // read in the callback without further fetches.
            query2.include("usrObjId");
            query2.include("frenObjId");
            query2.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> listObj, ParseException e) {
                    if (null == e) {
                        ArrayList<Friends> friendsList = new ArrayList<>();
                        // Each server row becomes a Friends object holding plain User copies of
                        // both sides, plus the row's status, creation time and id.
                        for (ParseObject pObj : listObj) {
                            ParseUser usr = pObj.getParseUser("usrObjId");
                            ParseUser frend = pObj.getParseUser("frenObjId");

                            User user = new User();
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

                        // The cache is replaced, not merged, so rows removed on the server also
                        // disappear from the list.
                        MusicApp.app.frenList = friendsList;

                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setEnabled(true);
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        // The cache is now non-null, so this call filters the rows instead of
                        // fetching again; it is the only way fetched rows reach the screen.
                        getFrenRequestList();
                    } else {
                        Utilities.showLoadFailed(progressBar, msg, swipeRefreshLayout);
                    }
                }
            });
        } else {
            // Without a session, only the spinner is stopped, and the message appears when the
            // rows already shown are empty.
            progressBar.setVisibility(View.GONE);
            if (frensRequestList.isEmpty()) {
                msg.setText("No Friend Request.");
                msg.setVisibility(View.VISIBLE);
            }
        }
    }
}
