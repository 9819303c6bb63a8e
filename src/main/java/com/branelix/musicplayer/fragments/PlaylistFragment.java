/*
 * Lists locally stored playlists in a two-column grid and lets the user add new ones through a
 * dialog. init shows the spinner and schedules getAllPlaylists half a second later.
 * getAllPlaylists reads every Playlists record through the static listAll and passes the result to
 * updateViews, which builds a new RvPlaylistAdapter. The add button's dialog saves a new record,
 * appends it to the playlists field and notifies the current adapter, so the grid changes without
 * reading storage again.
 */
package com.branelix.musicplayer.fragments;

import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.adapters.RvPlaylistAdapter;
import com.branelix.musicplayer.models.Playlists;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_playlist)
public class PlaylistFragment extends Fragment {

    @ViewById
    ProgressBar progressBar;

    @ViewById
    RecyclerView rvPlaylist;

    /**
     * Built by updateViews; each call replaces the previous instance, and the add dialog notifies
     * whichever instance is current.
     */
    RvPlaylistAdapter adapter;

    /**
     * Starts as an empty list in init and is replaced by the stored records in getAllPlaylists;
     * the add dialog appends to whichever list is current.
     */
    List<Playlists> playlists;

    @ViewById
    FloatingActionButton fabBtn;

    public static PlaylistFragment newInstance() {
        PlaylistFragment fragment = new PlaylistFragment_();
        return fragment;
    }

    @AfterViews
    void init() {
        progressBar.setVisibility(View.VISIBLE);
        playlists = new ArrayList<>();

        // The storage read and the adapter setup run half a second after init, on the current
        // thread's looper, while the spinner set above is showing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAllPlaylists();
            }
        }, 500);

        rvPlaylist.setHasFixedSize(true);
        rvPlaylist.setLayoutManager(new GridLayoutManager(getActivity(), 2 /* no of columns */));

        // The dialog's custom layout supplies the playlistName field that the positive button
        // reads; Cancel only closes the dialog.
        fabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title("Add new playlist")
                        .customView(R.layout.custom_add_playlist_dialog, true)
                        .positiveText("Add")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                TextView playlistName = (TextView) dialog.findViewById(R.id.playlistName);
                                // An empty name creates no record; earlier croutons are cancelled
                                // first, so repeated taps show one notice instead of a queue of
                                // them.
                                if (!playlistName.getText().toString().isEmpty()) {
                                    Playlists playlist = new Playlists();
                                    playlist.playlistName = playlistName.getText().toString();
                                    // save() persists the playlist, and the same object is then
                                    // appended to the in-memory list and shown in the grid.
                                    playlist.save();
                                    playlists.add(playlist);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Crouton.cancelAllCroutons();
                                    Crouton.makeText(getActivity(), "Please enter playlist name", Style.INFO).show();
                                }
                            }
                        })
                        .negativeText("Cancel")
                        .show();
            }
        });
    }

    /**
     * Hides the spinner and sets a new adapter over the current playlists list, replacing any
     * earlier adapter.
     */
    public void updateViews() {
        progressBar.setVisibility(View.GONE);
        adapter = new RvPlaylistAdapter(getActivity(), playlists, this);
        adapter.notifyDataSetChanged();
        rvPlaylist.setAdapter(adapter);
    }

    /**
     * Loads every stored playlist, with no filter or paging, then rebuilds the grid from that
     * result.
     */
    void getAllPlaylists() {
        playlists = Playlists.listAll(Playlists.class);
        updateViews();
    }
}
