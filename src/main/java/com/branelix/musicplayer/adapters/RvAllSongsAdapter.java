/*
 * Binds song records to rows of the playlist_item layout for AllSongsFragment, and handles row
 * taps and each row's "more" menu. A row tap passes the whole list and the tapped position to the
 * hosting NavigationActivity's playSong. The "more" icon opens a bottom sheet whose choices can
 * save the song into a user playlist, share its file, or go through shareSong, which builds a
 * search name and opens SuggestActivity_. The parseUser field is refreshed on each "more" tap and
 * read afterwards by shareSong, so the login check sees the user as of that tap.
 */
package com.branelix.musicplayer.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.NavigationActivity;
import com.branelix.musicplayer.activities.SuggestActivity_;
import com.branelix.musicplayer.fragments.AllSongsFragment;
import com.branelix.musicplayer.models.Playlists;
import com.branelix.musicplayer.models.SongsClass;
import com.branelix.musicplayer.utils.Utilities;
import com.cocosw.bottomsheet.BottomSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

/**
 *
 * A simple adapter to be used in all songs fragment to list all songs.
 */
public class RvAllSongsAdapter extends RecyclerView.Adapter<RvAllSongsAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private List<SongsClass> songList;
    private Context context;
    /**
     * Supplies the activity used for the bottom sheet, the SuggestActivity_ intents and the
     * login-alert croutons.
     */
    AllSongsFragment fragment;
    /**
     * Null until the first "more" tap; shareSong is only reached after that tap has set it.
     */
    ParseUser parseUser;

    /**
     *
     * @param context this is a context from fragment
     * @param data this is a data to bind to adapter
     * @param fragment this is a fragment which is associated with adapter
     */
    public RvAllSongsAdapter (Context context, List<SongsClass> data, AllSongsFragment fragment) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // The list is kept by reference, so the caller must call a notify method after changing
        // it.
        this.songList = data;
        this.fragment = fragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.playlist_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Final so the click listeners created below capture this row's song.
        final SongsClass song = songList.get(position);
        try {
            holder.title.setText(song.trackName);
            holder.artist.setText(song.artist);
            // Clearing the bitmap and setting the placeholder first stops a recycled row from
            // showing the previous song's art while ImageLoader loads the new one.
            holder.albumArt.setImageBitmap(null);
            holder.albumArt.setImageResource(R.drawable.tracl_bg);
            // A null albumArtUri throws NullPointerException here; the catch then leaves the
            // placeholder in place, and the listener below is still attached because it sits
            // outside the try.
            if (song.albumArtUri.toString() != null && !song.albumArtUri.toString().isEmpty() ) {
                String imagePath = song.albumArtUri.toString();
                ImageLoader.getInstance().displayImage(imagePath, holder.albumArt);
            }
        } catch (NullPointerException err) {
            err.printStackTrace();
        }
        // The listener is attached again on every bind so that it captures the song bound at this
        // position, not one from an earlier bind of the recycled holder.
        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                parseUser = ParseUser.getCurrentUser();
                // The value of which is the menu item id from menu_bottom_sheet, which is why the
                // cases switch on R.id values.
                new BottomSheet.Builder(fragment.getActivity()).title("Choose Options").sheet(R.menu.menu_bottom_sheet).listener(new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.addToPlaylist:
                                // Only playlists with an id greater than 3 are offered, so the
                                // playlists at ids 1 to 3 can never receive songs from here.
                                final List<Playlists> playlists = Playlists.find(Playlists.class, "id > ?", "3");
                                // plist and plid are parallel to playlists, so index i in the
                                // dialog picks the same playlist in all three.
                                final String[] plist = new String[playlists.size()];
                                final long[] plid = new long[playlists.size()];
                                for (int i = 0; i < playlists.size(); i++) {
                                    plid[i] = playlists.get(i).getId();
                                    plist[i] = playlists.get(i).playlistName;
                                }
                                new MaterialDialog.Builder(context)
                                        .title("Add to playlist")
                                        .items(plist)
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                                System.out.println("----" + plist[i] + " " + plid[i]);
                                                // The song row holds a single playlists reference,
                                                // so choosing another playlist later replaces the
                                                // link. RvPlaylistAdapter counts rows whose
                                                // playlists id matches and whose status is "add".
                                                song.playlists = playlists.get(i);
                                                song.status = "add";
                                                song.save();
                                            }
                                        }).negativeText("Cancel")
                                        .show();
                                break;
                            case R.id.share:
                                // Sharing the file uses song.data directly and skips the login
                                // check.
                                Utilities.shareSong(context, song.data);
                                break;
                            case R.id.recommend:
                                // The option string is passed on as the "from" extra to
                                // SuggestActivity_.
                                shareSong(song, "recommend");
                                break;
                            case R.id.viber:
                                shareSong(song, "viber");
                                break;
                            case R.id.update:
                                shareSong(song, "update");

                                break;
                            case R.id.facebook:
                                shareSong(song, "fb");

                                break;

                        }

                    }


                }).show();
            }

        });
    }
    /**
     * Builds "track by artist" unless the artist is "<unknown>" or "artist" (case-insensitive),
     * runs it through formatName, and opens SuggestActivity_. For example, trackName "Song A" with
     * artist "Band B" gives "Song A by Band B"; with artist "<unknown>" it gives just "Song A".
     * Only "viber" skips the login check.
     */
    void shareSong(SongsClass song,String option){
        String trackname;
        if(option.equalsIgnoreCase("viber")) {
            if (!song.artist.equalsIgnoreCase("<unknown>") && !song.artist.equalsIgnoreCase("artist")) {

                trackname = song.trackName + " by " + song.artist;
            } else {
                trackname = song.trackName;

            }
            //form name appropriately for search
            trackname = Utilities.formatName(trackname);
            SuggestActivity_
                    .intent(fragment.getActivity())
                    .extra("trackName", trackname)
                    .extra("from", option)
                    .start();
        }
        else {
            // The user must have a session token; otherwise a login alert is shown and nothing
            // opens.
            if(parseUser!=null&&parseUser.getSessionToken()!=null) {
                if (!song.artist.equalsIgnoreCase("<unknown>") && !song.artist.equalsIgnoreCase("artist")) {

                    trackname = song.trackName + " by " + song.artist;
                } else {
                    trackname = song.trackName;

                }
                //form name appropriately for search
                trackname = Utilities.formatName(trackname);
                SuggestActivity_
                        .intent(fragment.getActivity())
                        .extra("trackName", trackname)
                        .extra("from", option)
                        .start();

            }

            else{
                // Cancels queued croutons first so repeated taps do not stack alerts.
                Crouton.cancelAllCroutons();
                Crouton.makeText(fragment.getActivity(), "Please, log in.", Style.ALERT).show();
            }
        }


    }
    @Override
    public int getItemCount() {
        return songList.size();
    }

    /**
     * The whole row plays the song on tap; imgMore has its own listener set in onBindViewHolder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView albumArt, imgMore;
        private TextView title, artist;
        Context mCon;
        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // onClick casts this context to NavigationActivity, so the row must be inflated under
            // that activity.
            mCon = itemView.getContext();
            title = (TextView) itemView.findViewById(R.id.songTitle);
            artist = (TextView) itemView.findViewById(R.id.songArtist);
            albumArt = (ImageView) itemView.findViewById(R.id.albumPoster);
            imgMore = (ImageView) itemView.findViewById(R.id.imgMore);
        }

        @Override
        public void onClick(View v) {
            int songIndex = getAdapterPosition();
           ((NavigationActivity)mCon).playSong(songList,songIndex);

        }
    }
}
