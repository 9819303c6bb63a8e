/*
 * Lists every song held in MusicApp.app.AllSongs in a fast-scrolling vertical RecyclerView. After
 * the views bind, init sets up the layout manager and the scroller, then waits 500 ms before
 * updateViews reads the shared list. That list must already be filled elsewhere; it is read once,
 * not watched for changes.
 */
package com.branelix.musicplayer.fragments;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.adapters.RvAllSongsAdapter;
import com.branelix.musicplayer.models.SongsClass;
import com.branelix.musicplayer.utils.FastScroller;
import com.branelix.musicplayer.utils.ScrollingLinearLayoutManager;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_all_songs)
public class AllSongsFragment extends Fragment {

    @ViewById
    RecyclerView rvAllSongs;
    @ViewById
    FastScroller fastScroller;
    @ViewById
    TextView msg;

    public AllSongsFragment () {
    }

    public static AllSongsFragment newInstance (){
        return new AllSongsFragment_();
    }

    @AfterViews
    void init () {
        rvAllSongs.setHasFixedSize(true);
        rvAllSongs.setLayoutManager(new ScrollingLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false, 1000));
        // The scroller is tied to rvAllSongs before any adapter is set; updateViews only swaps in
        // the adapter later.
        fastScroller.setRecyclerView(rvAllSongs);
        Handler handler = new Handler();
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                updateViews();
            }
        }, 500L );
    }

    public void updateViews () {
        // A null list shows the message and sets no adapter; an empty non-null list hides the
        // message and shows an empty list.
        if (MusicApp.app.AllSongs == null) {
            msg.setVisibility(View.VISIBLE);
        } else {
            msg.setVisibility(View.GONE);
            List<SongsClass> songsList = MusicApp.app.AllSongs;
            RvAllSongsAdapter adapter = new RvAllSongsAdapter(getActivity(),songsList,this);
            rvAllSongs.setAdapter(adapter);
        }
    }
}
