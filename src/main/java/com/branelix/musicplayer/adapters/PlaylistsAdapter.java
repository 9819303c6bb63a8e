/*
 * Shows songs as playlist rows and lets the user pick one, remove one, or pass it on through
 * several sharing options. The constructor casts its context to PlaylistActivity, so the adapter
 * only works when that activity creates it. A row tap hands the whole list and the tapped index
 * back to that activity as its result and finishes it. The options button opens one of two bottom
 * sheets. Songs with no id get only the sharing choices, while songs with an id are first looked
 * up by it and also offer removal. Every choice except the plain share goes through shareSong,
 * which builds a display name and opens the suggest screen.
 */
package com.branelix.musicplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.PlaylistActivity;
import com.branelix.musicplayer.activities.SuggestActivity_;
import com.branelix.musicplayer.models.DataWrapper;
import com.branelix.musicplayer.models.SongsClass;
import com.branelix.musicplayer.utils.Utilities;
import com.cocosw.bottomsheet.BottomSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

/**
 * Adapter class for setting up playlist RecyclerView
 *
 */
public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference to the caller's list, so a removal made here also changes the caller's
     * list.
     */
    private List<SongsClass> songList;
    /**
     * The same object as context, cast once in the constructor; a context that is not a
     * PlaylistActivity makes the constructor throw ClassCastException.
     */
    PlaylistActivity mActivity;
    ParseUser parseUser;

    public PlaylistsAdapter(Context context, List<SongsClass> songs) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.songList = songs;
        mActivity = (PlaylistActivity) context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.playlist_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final SongsClass song = songList.get(position);
        // The current user is read again on every bind and kept in a field; shareSong reads it
        // again when an option is picked.
        parseUser = ParseUser.getCurrentUser();
        // A null id becomes -1, which the click handler below uses to choose the sharing-only
        // sheet over the sheet with removal.
        long id = song.getId() == null ? -1 : song.getId();
        try {
            holder.title.setText(song.trackName);
            holder.artist.setText(song.artist);
            // The bitmap is cleared and the placeholder set first, so a recycled row does not keep
            // the previous song's art while the loader works or when this song has none.
            holder.albumArt.setImageBitmap(null);
            holder.albumArt.setImageResource(R.drawable.tracl_bg);

            // A null albumArtUri throws here and is caught below, which leaves the placeholder
            // showing; an empty URI string also skips the loader.
            if (song.albumArtUri.toString() != null && !song.albumArtUri.toString().isEmpty()) {
                String imagePath = song.albumArtUri.toString();
                ImageLoader.getInstance().displayImage(imagePath, holder.albumArt);
            }
        } catch (NullPointerException err) {
            err.printStackTrace();
        }

        // Copied into a final local so the anonymous listener can read it.
        final long finalId = id;
        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(finalId == -1){
                    //open PopupWindow for Features like update/recommend/share options
                    new BottomSheet.Builder(mActivity)
                            .title("Choose Options")
                            .sheet(R.menu.menu_bottom_sheet_feature)
                            .listener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    switch (i) {
                                        case R.id.update:
                                            shareSong(song, "update");
                                            break;
                                        case R.id.recommend:
                                            shareSong(song, "recommend");
                                            break;
                                        case R.id.share:
                                            Utilities.shareSong(context, song.data);
                                            break;
                                        case R.id.facebook:
                                            shareSong(song, "fb");
                                            break;
                                        case R.id.viber:
                                            shareSong(song, "viber");
                                            break;
                                    }
                                }
                            })
                            .show();
                } else {
                    //open PopUpWindow for deleting a song
                    final SongsClass storedSong = SongsClass.findById(SongsClass.class, finalId);
                    // storedSong is fetched by id each time the button is pressed, and that stored
                    // copy, not the row's object, is what the options below act on.
                    new BottomSheet.Builder(mActivity)
                            .title("Choose Options")
                            .sheet(R.menu.menu_bottom_sheet_delete_playlist)
                            .listener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    switch (i) {
                                        case R.id.removeSong:
                                            // Removal sets the status to "delete" and saves the
                                            // record instead of deleting it. It then drops the
                                            // entry at the position captured when this row was
                                            // bound, redraws the list and asks the activity to
                                            // update its track number.
                                            storedSong.status = "delete";
                                            storedSong.save();
                                            songList.remove(position);
                                            notifyDataSetChanged();
                                            ((PlaylistActivity) context).updateTrackNumber();
                                            break;
                                        case R.id.update:
                                            shareSong(storedSong, "update");
                                            break;
                                        case R.id.recommend:
                                            shareSong(storedSong, "recommend");
                                            break;
                                        case R.id.share:
                                            Utilities.shareSong(context, storedSong.data);
                                            break;
                                        case R.id.facebook:
                                            shareSong(storedSong, "fb");
                                            break;
                                        case R.id.viber:
                                            shareSong(storedSong, "viber");
                                            break;
                                    }
                                }
                            })
                            .show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    /**
     * A tap anywhere on the row returns to the caller. The result intent carries the tapped index
     * as "songIndex" and the full list wrapped in DataWrapper, and it is set as RESULT_OK before
     * the activity finishes.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context mCon;
        private TextView title;
        private TextView artist;
        ImageView albumArt, imgMore;

        public MyViewHolder(View itemView) {
            super(itemView);
            mCon = itemView.getContext();
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.songTitle);
            artist = (TextView) itemView.findViewById(R.id.songArtist);
            albumArt = (ImageView) itemView.findViewById(R.id.albumPoster);
            imgMore = (ImageView) itemView.findViewById(R.id.imgMore);
        }

        @Override
        public void onClick(View v) {
            Intent data = new Intent();
            data.putExtra("songIndex", getAdapterPosition());
            data.putExtra("songList", new DataWrapper(songList));
            mActivity.setResult(Activity.RESULT_OK, data);
            mActivity.finish();
        }
    }

    /**
     * Builds "track by artist", or just the track name when the artist is "<unknown>" or "artist",
     * formats it with Utilities.formatName, and starts the suggest screen with the option passed
     * as "from". For example, track "Song" by "Band" gives "Song by Band" before formatting. The
     * viber option skips the sign-in check. Every other option needs a current user with a session
     * token, and without one an alert asks the user to log in.
     */
    void shareSong(SongsClass song, String option) {
        String desc = "";
        if (option.equalsIgnoreCase("viber")) {
            if (!song.artist.equalsIgnoreCase("<unknown>") && !song.artist.equalsIgnoreCase("artist")) {
                desc = song.trackName + " by " + song.artist;
            } else {
                desc = song.trackName;
            }
            desc = Utilities.formatName(desc);
            SuggestActivity_.intent(context).extra("trackName", desc).extra("from", option).start();
        } else {
            // Read again here, so a sign-in or sign-out since the last bind counts.
            parseUser = ParseUser.getCurrentUser();
            if (parseUser != null && parseUser.getSessionToken() != null) {
                //user is logged in
                if (!song.artist.equalsIgnoreCase("<unknown>") && !song.artist.equalsIgnoreCase("artist")) {
                    desc = song.trackName + " by " + song.artist;
                } else {
                    desc = song.trackName;
                }
                desc = Utilities.formatName(desc);
                SuggestActivity_.intent(context).extra("trackName", desc).extra("from", option).start();
            } else {
                // not logged in, ask the user to log in
                Crouton.cancelAllCroutons();
                // All pending croutons are cancelled first, so repeated taps do not queue several
                // alerts.
                Crouton.makeText((PlaylistActivity) context, "Please, log in.", Style.ALERT).show();
            }
        }
    }
}
