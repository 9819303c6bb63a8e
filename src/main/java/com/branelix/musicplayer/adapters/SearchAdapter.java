/*
 * Lists songs for SearchActivity, narrows them by track-name text through ItemFilter, and returns
 * the tapped song to the caller. actualSongsList keeps the list passed in, while songList holds
 * what is shown and is replaced by each filter result. Tapping a row puts the tapped position and
 * the shown list into a result Intent and finishes SearchActivity, so the index refers to the
 * filtered list. The "more" menu offers the same actions as the all-songs adapter: add to a
 * playlist, share, or shareSong, which checks login for every option except viber.
 */
package com.branelix.musicplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.NavigationActivity;
import com.branelix.musicplayer.activities.SearchActivity;
import com.branelix.musicplayer.activities.SuggestActivity_;
import com.branelix.musicplayer.models.DataWrapper;
import com.branelix.musicplayer.models.Playlists;
import com.branelix.musicplayer.models.SongsClass;
import com.branelix.musicplayer.utils.Utilities;
import com.cocosw.bottomsheet.BottomSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {
    /**
     * Refreshed on every bind and read by shareSong, so the login check reflects the user at the
     * time the row was last bound, not at tap time.
     */
    ParseUser parseUser;
    private LayoutInflater inflater;
    private List<SongsClass> songList;
    /**
     * Starts as the same reference as songList. The filter only reads it and assigns songList a
     * new list, so this stays the full set every search starts from.
     */
    private List<SongsClass> actualSongsList;
    private Context context;
    /**
     * One filter instance is created with the adapter and handed out by getFilter.
     */
    private ItemFilter mFilter = new ItemFilter();

    public SearchAdapter(Context context, List<SongsClass> data) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.songList = data;
        this.actualSongsList = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.playlist_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        parseUser = ParseUser.getCurrentUser();
        try {
            // Runs on every bind so that ImageLoader is set up before displayImage is called
            // below.
            NavigationActivity.initImageLoader(context);
            final SongsClass song = songList.get(position);
            holder.title.setText(song.trackName);
            holder.artist.setText(song.artist);
            // A null albumArtUri throws here; the catch below then skips the rest of the bind,
            // including attaching the "more" listener.
            if (song.albumArtUri.toString() != null ) {
                holder.albumArt.setImageResource(R.drawable.tracl_bg);
                String imagePath = song.albumArtUri.toString();
                ImageLoader.getInstance().displayImage(imagePath, holder.albumArt);

            }
            // Reattached on each bind so the menu acts on this row's song.
            holder.imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code here executes on main thread after user presses button

                    new BottomSheet.Builder((SearchActivity) context).title("Choose Options").sheet(R.menu.menu_bottom_sheet).listener(new DialogInterface.OnClickListener() {
                        // The value of which is the menu item id from menu_bottom_sheet.
                        public void onClick(final DialogInterface dialog, int which) {
                            switch (which) {
                                case R.id.addToPlaylist:
                                    // Offers only playlists with an id greater than 3, matching
                                    // the all-songs adapter.
                                    final List<Playlists> playlists = Playlists.find(Playlists.class, "id > ?", "3");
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
                                                    // Links the song to the chosen playlist with status
                                                    // "add", which is what RvPlaylistAdapter counts.
                                                    song.playlists = playlists.get(i);
                                                    song.status = "add";
                                                    song.save();
                                                }
                                            }).negativeText("Cancel")
                                            .show();
                                    break;
                                case R.id.share:
                                    // Shares the file path directly and needs no login.
                                    Utilities.shareSong(context, song.data);
                                    break;
                                case R.id.recommend:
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

        } catch (NullPointerException err) {
            err.printStackTrace();
        }

    }

    /**
     * Returns the size of the available items
     *
     * @return size of the items
     * from List.
     */
    @Override
    public int getItemCount() {
        return songList.size();
    }

    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Same naming rule as the all-songs adapter; context must be the SearchActivity, because the
     * login alert casts it.
     */
    void shareSong(SongsClass song, String option) {
        String trackname;
        if (option.equalsIgnoreCase("viber")) {
            if (!song.artist.equalsIgnoreCase("<unknown>") && !song.artist.equalsIgnoreCase("artist")) {

                trackname = song.trackName + " by " + song.artist;
            } else {
                trackname = song.trackName;

            }
            //form name appropriately for search
            trackname = Utilities.formatName(trackname);
            SuggestActivity_
                    .intent(context)
                    .extra("trackName", trackname)
                    .extra("from", option)
                    .start();

        } else {
            // Needs a current user with a session token for every option except viber.
            if (parseUser != null && parseUser.getSessionToken() != null) {
                if (!song.artist.equalsIgnoreCase("<unknown>") && !song.artist.equalsIgnoreCase("artist")) {

                    trackname = song.trackName + " by " + song.artist;
                } else {
                    trackname = song.trackName;

                }
                //form name appropriately for search
                trackname = Utilities.formatName(trackname);
                SuggestActivity_
                        .intent(context)
                        .extra("trackName", trackname)
                        .extra("from", option)
                        .start();

            } else {
                // Clears queued alerts so repeated taps show only one.
                Crouton.cancelAllCroutons();
                Crouton.makeText((SearchActivity) context, "Please, log in.", Style.ALERT).show();
            }

        }

    }

    /**
     * Handles taps on the whole row; imgMore has its own listener set in onBindViewHolder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView albumArt, imgMore;
        private TextView title, artist;
        Context mCon;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // onClick casts this to SearchActivity to set the result and finish it.
            mCon = itemView.getContext();
            title = (TextView) itemView.findViewById(R.id.songTitle);
            artist = (TextView) itemView.findViewById(R.id.songArtist);
            albumArt = (ImageView) itemView.findViewById(R.id.albumPoster);
            imgMore = (ImageView) itemView.findViewById(R.id.imgMore);
        }

        @Override
        public void onClick(View v) {

            // A tap while the filtered list is being laid out has no position yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // songList is the filtered list, so the position indexes into the search results.
            SongsClass songsClass = songList.get(getAdapterPosition());
                // Finds the first song in the full list with the same track name, ignoring case;
                // after a full pass with no match it is -1, and it stays 0 when the full list is
                // empty.
                int index = 0;
                for (int i = 0; i < actualSongsList.size(); i++) {
                    if (songsClass.trackName.equalsIgnoreCase(actualSongsList.get(i).trackName)) {
                        index = i;
                        break;
                    }
                    index = -1;

                }

                Intent data = new Intent();
                // The index and the list go out together, so the receiver indexes the same
                // filtered list. For example, if a search leaves 3 of 50 songs and the second is
                // tapped, songIndex is 1 with the 3-song list.
                data.putExtra("songIndex", getAdapterPosition());
                data.putExtra("songList", new DataWrapper(songList));
                ((SearchActivity) mCon).setResult(Activity.RESULT_OK, data);
                ((SearchActivity) mCon).finish();



        }
    }

    /**
     * Following the Android Filter contract, performFiltering runs off the main thread and
     * publishResults runs on it, so only publishResults touches songList.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is case-insensitive. Empty text matches every non-null name, which shows
            // the whole list again.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Filtering always starts from the full list, so a shorter query widens the results
            // again; for example, "ab" followed by "a" can show more songs.
            final List<SongsClass> list = actualSongsList;
            int count = list.size();
            final ArrayList<SongsClass> nlist = new ArrayList<>();
            String filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).trackName;
                // Songs with a null track name never match.
                if (filterableString != null && filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(actualSongsList.get(i));
                    Log.d("filter text", filterableString);
                }
            }

            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // Only the shown list is replaced; actualSongsList is left intact for the next
                // search.
                songList = (ArrayList<SongsClass>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
