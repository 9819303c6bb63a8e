/*
 * Shows the current Parse user's accepted friends so that the videoItem extra can be recommended
 * to one of them through RecommendFriendsAdapter. Friend rows come from MusicApp.app.frenList when
 * it is set, or else from a Parse query over the Friends class. Each accepted row is reshaped so
 * the current user sits in usrObj and the other person in frenObj, and rows with any other status
 * are dropped. The result is sorted by the other person's name, and loadMore can page further rows
 * in, with lastPointer as the offset mirrored into MusicApp.app.frenListLastPointer.
 */
package com.branelix.musicplayer.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.adapters.RecommendFriendsAdapter;
import com.branelix.musicplayer.models.Friends;
import com.branelix.musicplayer.models.User;
import com.branelix.musicplayer.models.YoutubeVideoItem;
import com.branelix.musicplayer.utils.NetworkStatus;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_recommend_fren_list)
public class RecommendFrenListActivity extends AppCompatActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById
    ProgressBar progressBar;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    TextView msg;

    @Extra
    YoutubeVideoItem videoItem;

    /**
     * Holds the accepted, reshaped friends shown in the list. filter appends to it, so it is reset
     * before a fresh load.
     */
    ArrayList<Friends> frensList;
    /**
     * Raw rows from the latest Parse result, before filtering.
     */
    ArrayList<Friends> tempFrensList;
    RecommendFriendsAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Skip offset for the next page; each successful query adds 5 to it.
     */
    int lastPointer = 0;
    /**
     * Page size for loadMore, and also the count of friends at or below which loadMore fetches
     * another page.
     */
    int limitValue = 5;


    @AfterViews
    void init(){
        initToolbar();

        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);


        // Data is loaded once, after the views are injected.
        getFrenList();

    }


    void getFrenList(){
        // The spinner is shown first and each branch hides it; the Parse branch hides it only once
        // its callback runs.
        progressBar.setVisibility(View.VISIBLE);
        final ParseUser parseUser = ParseUser.getCurrentUser();
        // Without a connection nothing is loaded, not even the held list, and only the message
        // shows.
        if (NetworkStatus.hasInternetConnection(this)) {
            if(MusicApp.app.frenList != null){
                frensList = new ArrayList<>();
                // Takes the paging offset saved with the held list, so later pages continue from
                // there.
                lastPointer = MusicApp.app.frenListLastPointer;
                for(Friends friend : MusicApp.app.frenList) {
                    User usr = friend.usrObj;
                    User frend = friend.frenObj;
                    // A row where the current user is usrObj and the status is "accepted" is kept
                    // as is.
                    if (usr.ObjectId.toString().equals(parseUser.getObjectId()) && friend.status.equalsIgnoreCase("accepted")) {
                        frensList.add(friend);
                    } else if (frend.ObjectId.toString().equals(parseUser.getObjectId()) && friend.status.equalsIgnoreCase("accepted")) {
                        User user = new User();
                        user.ObjectId = usr.ObjectId;
                        user.name = usr.name;
                        user.proPic = usr.proPic;
                        User fren = new User();
                        fren.ObjectId = frend.ObjectId;
                        fren.name = frend.name;
                        fren.proPic = frend.proPic;
                        Friends newFriend = new Friends();
                        newFriend.usrObj = fren;
                        newFriend.frenObj = user;
                        newFriend.status = friend.status;
                        newFriend.objectId = friend.objectId;
                        newFriend.createdAt = friend.createdAt;
                        frensList.add(newFriend);
                    }

                }
                progressBar.setVisibility(View.GONE);
                // msg shows "No Friends." only when no accepted row remains; the adapter is still
                // set on the empty list.
                if(frensList.isEmpty()){
                    msg.setText("No Friends.");
                    msg.setVisibility(View.VISIBLE);
                }else {
                    msg.setVisibility(View.GONE);
                }
                updateViews(frensList);
            }else {
                getFrenListFromParse();
            }

        }else {
            progressBar.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
            msg.setText("No Internet Connection.");
        }
    }

    /**
     * Sorts the passed list in place by frenObj.name, ignoring case; after reshaping, that is the
     * other person's name. It then replaces the adapter with one over that list.
     */
    void updateViews(ArrayList<Friends> frensList){

        // sort by the friend's name, ignoring case
        Collections.sort(frensList, new Comparator<Friends>() {

            @Override
            public int compare(Friends u1, Friends u2) {
                return u1.frenObj.name.compareToIgnoreCase(u2.frenObj.name);
            }

        });

        adapter  = new RecommendFriendsAdapter(this, videoItem, frensList);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);

    }

    /**
     * Applies the same keep-or-swap rule as getFrenList. It appends into the frensList field
     * rather than a new list and returns that field, so frensList must be non-null before the
     * call, and callers read frensList directly.
     */
    List<Friends> filter(List<Friends> list){
        final ParseUser parseUser = ParseUser.getCurrentUser();
        for(Friends friend : list){
            User usr = friend.usrObj;
            User frend = friend.frenObj;
            if (usr.ObjectId.toString().equals(parseUser.getObjectId()) && friend.status.equalsIgnoreCase("accepted")) {
                frensList.add(friend);
            } else if (frend.ObjectId.toString().equals(parseUser.getObjectId()) && friend.status.equalsIgnoreCase("accepted")) {
                User user = new User();
                user.ObjectId = usr.ObjectId;
                user.name = usr.name;
                user.proPic = usr.proPic;
                User fren = new User();
                fren.ObjectId = frend.ObjectId;
                fren.name = frend.name;
                fren.proPic = frend.proPic;
                Friends newFriend = new Friends();
                newFriend.usrObj = fren;
                newFriend.frenObj = user;
                newFriend.status = friend.status;
                newFriend.objectId = friend.objectId;
                newFriend.createdAt = friend.createdAt;
                frensList.add(newFriend);
            }

        }
        return frensList;
    }

    void getFrenListFromParse(){
        final ParseUser parseUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> userQuery = ParseQuery.getQuery("Friends");
        // Matches rows where the current user is on either side of the friendship; the two queries
        // are joined with OR and sent as one request.
        userQuery.whereEqualTo("usrObjId", ParseObject.createWithoutData("_User", parseUser.getObjectId()));

        ParseQuery<ParseObject> frenQuery = ParseQuery.getQuery("Friends");
        frenQuery.whereEqualTo("frenObjId", ParseObject.createWithoutData("_User", parseUser.getObjectId()));

        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        queries.add(userQuery);
        queries.add(frenQuery);

        ParseQuery<ParseObject> query2 = ParseQuery.or(queries);

        // Including both pointers makes getParseUser return users with their name and profilePic
        // fields loaded, which the loop below reads.
        query2.include("usrObjId");
        query2.include("frenObjId");
        query2.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> listObj, ParseException e) {
                // No accepted friend shows "No Friends."; an error stops the spinner and says so.
                if (e == null) {
                    // No skip or limit is set here, yet the offset still moves by 5: from 0 to 5
                    // after a first load.
                    lastPointer+=5;
                    MusicApp.app.frenListLastPointer = lastPointer;
                    // Reset before filter because filter appends to frensList; tempFrensList is
                    // likewise rebuilt for this result.
                    frensList = new ArrayList<>();
                    tempFrensList = new ArrayList<>();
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
                        // createdAt is kept as the Date's toString text.
                        friend.createdAt = pObj.getCreatedAt().toString();
                        friend.objectId = pObj.getObjectId();
                        tempFrensList.add(friend);
                    }
                    progressBar.setVisibility(View.GONE);
                    // Returns frensList itself, which the next line passes on.
                    filter(tempFrensList);
                    updateViews(frensList);

                    if(frensList.isEmpty()){
                        msg.setText("No Friends.");
                        msg.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    msg.setText("Something went wrong. Try Again.");
                    msg.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Runs the same two-sided query one page at a time: it skips skip rows and returns at most
     * limit rows. It appends the accepted rows to frensList without clearing it, so pages pile up.
     * A failed query changes nothing on screen.
     */
    void loadMore(int skip, final int limit){
        final ParseUser parseUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> userQuery = ParseQuery.getQuery("Friends");
        userQuery.whereEqualTo("usrObjId", ParseObject.createWithoutData("_User", parseUser.getObjectId()));

        ParseQuery<ParseObject> frenQuery = ParseQuery.getQuery("Friends");
        frenQuery.whereEqualTo("frenObjId", ParseObject.createWithoutData("_User", parseUser.getObjectId()));

        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        queries.add(userQuery);
        queries.add(frenQuery);
        ParseQuery<ParseObject> query2 = ParseQuery.or(queries);


        query2.include("usrObjId");
        query2.include("frenObjId");
        query2.setSkip(skip);
        query2.setLimit(limit);
        query2.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> listObj, ParseException e) {
                if (e == null) {
                    // The offset always grows by 5, matching limitValue, whatever limit was
                    // passed. After loadMore(5, 5) succeeds, the next page starts at 10.
                    lastPointer+=5;
                    MusicApp.app.frenListLastPointer = lastPointer;
                    tempFrensList = new ArrayList<>();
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
                        tempFrensList.add(friend);
                    }

                    filter(tempFrensList);
                    // An empty page ends paging with no update.
                    if (listObj.size() != 0) {
                        // While 5 or fewer friends have piled up, another page is fetched at once.
                        // A run of pages with few accepted rows chains until the list passes 5 or
                        // a page comes back empty; for example, 3 friends after one page trigger
                        // loadMore(lastPointer, limitValue).
                        if (listObj.size() != 0 && frensList.size() <= limitValue) {
                            msg.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            loadMore(lastPointer, limitValue);
                        } else if (listObj.size() != 0 && frensList.size() != 0) {
                            adapter.notifyDataSetChanged();
                        } else if (frensList.size() == 0) {
                            msg.setText("No Friends.");
                            msg.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }


    @SuppressWarnings("deprecation")
    void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getDrawable(int) is the deprecated overload, hence the suppression; the color resource
        // serves as the bar background.
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.primaryColor));
        getSupportActionBar().setTitle("Friends List");

    }

    @OptionsItem(android.R.id.home)
    void back(){
        // Returns RESULT_OK with no data to whatever started this screen.
        setResult(RESULT_OK);
        MusicApp.app.resume = false;
        onBackPressed();
    }

    /**
     * A null exception counts as success and shows a confirmation; any other exception shows an
     * alert. In both cases the screen then closes the same way as back(), after clearing
     * MusicApp.app.resume.
     */
    public void showCrouton(ParseException e){
        if(e==null){
            Crouton.cancelAllCroutons();
            Crouton.makeText(this, "Recommended Successfully.", Style.CONFIRM).show();
        }else {
            Crouton.cancelAllCroutons();
            Crouton.makeText(this, "Something went wrong. Try Again.", Style.ALERT).show();
        }
        MusicApp.app.resume = false;
        onBackPressed();
    }
}
