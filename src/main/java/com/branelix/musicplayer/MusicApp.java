package com.branelix.musicplayer;

import com.branelix.musicplayer.activities.NavigationActivity;
import com.branelix.musicplayer.models.Activity;
import com.branelix.musicplayer.models.Friends;
import com.branelix.musicplayer.models.Recommendations;
import com.branelix.musicplayer.models.SongsClass;
import com.branelix.musicplayer.utils.Pref;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarApp;
import com.parse.Parse;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: Sugar's database, the image loader, Parse, and the state that the screens
 * share (the song library and the cached social lists with their paging pointers).
 */
public class MusicApp extends SugarApp {

    public static MusicApp app;

    public Pref pref;
    // Set to false by a screen that leaves on purpose, so the main screen's onResume can tell a
    // return from a fresh start.
    public boolean resume;

    public List<SongsClass> AllSongs;
    public int audioSongSize;
    public int videoSongSize;

    public ArrayList<Friends> frenList;
    public int frenListLastPointer;
    public ArrayList<Activity> activitiesList;
    public int activitiesLastPointer;
    public ArrayList<Recommendations> recommendationList;
    public int recommendationLastPointer;
    public ArrayList<Activity> userActivitiesList;
    public int userPostLastPointer;
    public int friendCount;
    public int postCount;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        pref = new Pref(this);
        NavigationActivity.initImageLoader(this);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }
}
