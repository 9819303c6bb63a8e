/*
 * Lets the signed-in user look up other users by name and shows the matches in a list. Each
 * submitted query is sent to Parse as a match on the name field, using the text returned by
 * Utilities.toTitleCase. The results, minus the current user, are copied into User objects, sorted
 * by name and handed to SearchFriendsAdapter. The SearchView listener callbacks drive all of this.
 * init must run first so that parseUser and the RecyclerView are ready. The progress bar and the
 * msg view report the running, empty, failure and offline states.
 */
package com.branelix.musicplayer.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.adapters.SearchFriendsAdapter;
import com.branelix.musicplayer.models.User;
import com.branelix.musicplayer.utils.NetworkStatus;
import com.branelix.musicplayer.utils.Utilities;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search_friends)
public class SearchFriendsActivity extends AppCompatActivity implements android.support.v7.widget.SearchView.OnQueryTextListener, android.support.v7.widget.SearchView.OnCloseListener {


    @ViewById Toolbar toolbar;
    @ViewById RecyclerView recyclerView;
    @ViewById SearchView searchView;
    @ViewById ProgressBar progressBar;
    @ViewById TextView msg;
    /**
     * Set once in init and read by every search callback to leave the user's own record out of the
     * results.
     */
    ParseUser parseUser;

    @AfterViews
    void init(){

        initToolbar();

        parseUser = ParseUser.getCurrentUser();

        // Expands the search field at once, so the user can type without first tapping the search
        // icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    /**
     * Returning false lets the SearchView carry on with its default close handling.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Returns false, so the SearchView still performs its default submit action after this search
     * has been started.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        // A fresh list on every submit, kept by this submit's callback, so results from an earlier
        // query never mix into this one.
        final ArrayList<User> frensList = new ArrayList<>();

        progressBar.setVisibility(View.VISIBLE);

        if (NetworkStatus.hasInternetConnection(SearchFriendsActivity.this)) {
            // whereMatches treats the text as a regular expression on the name field, so any name
            // containing a match is returned. Characters that carry regex meaning in the query
            // change what matches.
            ParseQuery<ParseUser> query1 = ParseUser.getQuery().whereMatches("name", Utilities.toTitleCase(query));
            // The query runs in the background; the callback is where the views are updated once
            // results or an error arrive.
            query1.findInBackground(new FindCallback<ParseUser>() {
                @Override
                public void done(List<ParseUser> listPUser, ParseException e) {
                    if (e == null) {
                        for (int i = 0; i < listPUser.size(); i++) {
                            // Compares object ids so the signed-in user never appears among the
                            // results. For example, three matches that include oneself give two
                            // rows.
                            if (!listPUser.get(i).getObjectId().equals(parseUser.getObjectId().toString())) {
                                User tempUser = new User();
                                tempUser.ObjectId = listPUser.get(i).getObjectId();
                                tempUser.name = listPUser.get(i).getString("name");
                                tempUser.proPic = listPUser.get(i).getParseFile("profilePic");
                                frensList.add(tempUser);
                            }
                        }

                        progressBar.setVisibility(View.GONE);

                        // The empty case still falls through to updateViews. That installs an
                        // adapter over the empty list, so rows from an earlier search disappear.
                        if (frensList == null || frensList.isEmpty()) {
                            msg.setVisibility(View.VISIBLE);
                            msg.setText("No Friends.");
                        } else {
                            msg.setVisibility(View.GONE);
                        }
                        updateViews(frensList);
                    } else {
                        // On failure the list keeps its earlier contents.
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        msg.setVisibility(View.VISIBLE);
                        msg.setText("Something went wrong. Try Again.");
                    }
                }
            });
        }else{
            progressBar.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
            msg.setText("No internet connection");
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Sorts the list in place by name with case ignored, so "bob" comes before "Carl". It then
     * installs a new adapter on every call rather than updating the old one.
     */
    private void updateViews(ArrayList<User> frensList) {

        Collections.sort(frensList, new Comparator<User>() {
            @Override
            public int compare(final User lhs, final User rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });

        SearchFriendsAdapter adapter = new SearchFriendsAdapter(this, frensList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears the app-wide resume flag before going back, as the other screens here do before they
     * move on.
     */
    @OptionsItem(android.R.id.home)
    void back() {
        MusicApp.app.resume = false;
        onBackPressed();
    }
}
