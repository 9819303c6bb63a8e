/*
 * Shows a read-only list of the songs handed in through the launching intent. init runs after the
 * views are injected: it sets up the toolbar, reads the DataWrapper stored under "songList", shows
 * or hides the empty-list message, and attaches a NowPlayingAdapter to a vertical list with a fast
 * scroller. The home button leaves through back(), which clears MusicApp.app.resume first.
 */
package com.branelix.musicplayer.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.adapters.NowPlayingAdapter;
import com.branelix.musicplayer.models.DataWrapper;
import com.branelix.musicplayer.models.SongsClass;
import com.branelix.musicplayer.utils.FastScroller;
import com.branelix.musicplayer.utils.ScrollingLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_now_playing)
public class NowPlayingActivity extends AppCompatActivity {

    @ViewById
    Toolbar toolbar;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    FastScroller fastScroller;
    @ViewById
    TextView msg;
    NowPlayingAdapter adapter;
    List<SongsClass> songsList;

    @AfterViews
    void init(){
        initToolbar();

        songsList = new ArrayList<>();
        // The intent must carry a DataWrapper under the key "songList", the same key
        // PlaylistActivity puts in its result. The extra's list replaces the empty one made just
        // above.
        DataWrapper dw = (DataWrapper) getIntent().getSerializableExtra("songList");
        songsList = dw.getSongsList();

        // msg is shown only for an empty list; the list view is wired up either way.
        if(songsList.size() == 0){
            msg.setVisibility(View.VISIBLE);
        }else {
            msg.setVisibility(View.GONE);
        }


        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new ScrollingLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false, 1000));
        fastScroller.setRecyclerView(recyclerView);

        updateViews();

    }


    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Now Playing");
    }

    /**
     * Builds a new adapter over the current songsList on every call and swaps it in, so calling it
     * again after songsList changes refreshes the whole list.
     */
    public void updateViews() {
        adapter = new NowPlayingAdapter(this, songsList);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

    @OptionsItem(android.R.id.home)
    void back(){
        MusicApp.app.resume = false;
        onBackPressed();
    }
}
