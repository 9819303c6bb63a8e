/*
 * Builds one song list from the id extra and shows it under a collapsing toolbar titled with the
 * name extra. Ids "1" and "2" keep the songs in MusicApp.app.AllSongs whose type is "audio" or
 * "video". Id "3" keeps the most recently created songs, and any other id loads the stored
 * SongsClass rows for that playlist. The count label, the empty message and the PlaylistsAdapter
 * all read songsList, and the play button returns that list to the caller as an activity result
 * starting at index 0.
 */
package com.branelix.musicplayer.activities;

import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.adapters.PlaylistsAdapter;
import com.branelix.musicplayer.models.DataWrapper;
import com.branelix.musicplayer.models.SongsClass;
import com.branelix.musicplayer.utils.FastScroller;
import com.branelix.musicplayer.utils.ScrollingLinearLayoutManager;
import com.branelix.musicplayer.utils.Utilities;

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

@EActivity(R.layout.activity_playlist)
public class PlaylistActivity extends AppCompatActivity {

    @ViewById
    Toolbar toolbar;
    @Extra
    String id;
    @Extra
    String name;
    @ViewById
    TextView trackNumber;
    @ViewById
    FastScroller fastScroller;
    @ViewById
    CollapsingToolbarLayout collapsingToolbarLayout;
    @ViewById
    RecyclerView rvPlaylist;
    @ViewById
    CoordinatorLayout rootLayout;
    @ViewById
    FloatingActionButton fabBtn;
    @ViewById
    TextView msg;



    PlaylistsAdapter adapter;
    /**
     * Filled once in init. updateTrackNumber and updateViews read it again, so both must be run
     * again after it changes.
     */
    List<SongsClass> songsList;

    @AfterViews
    void init(){

        songsList = new ArrayList<>();

        rvPlaylist.setHasFixedSize(true);
        rvPlaylist.setLayoutManager(new ScrollingLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false, 1000));
        fastScroller.setRecyclerView(rvPlaylist);
        // The scroller is attached to the list but kept hidden.
        fastScroller.setVisibility(View.GONE);

        // Id comparisons ignore case. A null AllSongs leaves the list empty for ids "1" to "3".
        if(id.equalsIgnoreCase("1")){
            if(MusicApp.app.AllSongs != null) {
                for (SongsClass song : MusicApp.app.AllSongs) {
                    if (song.type.equalsIgnoreCase("audio"))
                        songsList.add(song);
                }
            }

        }else if(id.equalsIgnoreCase("2")){
            if(MusicApp.app.AllSongs != null) {
                for (SongsClass song : MusicApp.app.AllSongs) {
                    if (song.type.equalsIgnoreCase("video"))
                        songsList.add(song);
                }
            }

        }else if(id.equalsIgnoreCase("3")){
            if(MusicApp.app.AllSongs != null){
                // Copying into a new list keeps the sort from reordering MusicApp.app.AllSongs
                // itself.
                List<SongsClass> sortedSongsList = new ArrayList<>();
                for(SongsClass songs : MusicApp.app.AllSongs){
                    sortedSongsList.add(songs);
                }

                Collections.sort(sortedSongsList, new Comparator<SongsClass>() {

                    public int compare(SongsClass s1,
                                       SongsClass s2) {
                        // Sorts ascending by createdAt. With values 5 and 9, 5 - 9 is negative, so
                        // the song created at 5 comes first, and the reverse loop below then
                        // starts from the one at 9.
                        if (s1.createdAt - s2.createdAt > 0) {
                            return 1;
                        } else if (s1.createdAt - s2.createdAt < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }

                });

                int count = 0;

                // newest first, at most 10 songs
                for(int i=sortedSongsList.size()-1; i>=0; i-- ){
                    SongsClass song = sortedSongsList.get(i);
                    System.out.println(song.trackName +  Utilities.convertToDate((song.createdAt)*1000L));
                    count++;
                    songsList.add(song);
                    if(count >= 10){
                        break;
                    }
                }
            }

        }else {
            songsList = getSongs(id);
        }

        // Runs after the list is built; the title comes from the name extra, not from the list.
        initToolbar();

        if(songsList.size() == 0){
            msg.setVisibility(View.VISIBLE);
        }else {
            msg.setVisibility(View.GONE);
        }

        System.out.println("checkkk" + id +  " " + songsList.size());

        // The label is plain concatenation, so 3 songs read "3 Tracks" and 1 song reads "1
        // Tracks".
        trackNumber.setText(songsList.size() + " Tracks");

        updateViews();
        fabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setResult must come before finish so the caller receives the list. An empty list
                // instead shows an alert and keeps the screen open.
                if(songsList.size() > 0) {
                    Intent data = new Intent();
                    data.putExtra("songIndex", 0);
                    data.putExtra("songList", new DataWrapper(songsList));
                    setResult(RESULT_OK, data);
                    finish();
                }else {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(PlaylistActivity.this, "No songs to play.", Style.ALERT).show();
                }

            }
        });

    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbarLayout.setTitle(name);

    }

    List<SongsClass> getSongs(String id){
        // Selects stored songs whose playlists column equals the given id and whose status is
        // "add".
        List<SongsClass> songs = SongsClass.find(SongsClass.class, "playlists = ? AND status = ?", id, "add");
        return songs;
    }

    public void updateViews() {
            adapter = new PlaylistsAdapter(this, songsList);
            adapter.notifyDataSetChanged();
            rvPlaylist.setAdapter(adapter);
    }



    @OptionsItem(android.R.id.home)
    void back(){
        MusicApp.app.resume = false;
        onBackPressed();
    }

    /**
     * Recomputes the label from songsList's current size. The label is not tied to the list, so
     * any code that changes the list must call this.
     */
    public void updateTrackNumber(){
        trackNumber.setText(songsList.size() + " Tracks");
    }


}
