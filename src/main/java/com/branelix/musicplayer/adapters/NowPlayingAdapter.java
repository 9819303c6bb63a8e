/*
 * Shows the song queue inside NowPlayingActivity. Tapping a row hands its index and the whole list
 * back to the caller through setResult and closes the screen. Each row's more icon opens a bottom
 * sheet with options to share, post to Facebook, recommend, update, send through Viber, or add the
 * song to a playlist. Every option except share and add-to-playlist goes through shareSong, which
 * opens SuggestActivity_ with a formatted "title by artist" text; all of those except Viber need a
 * logged-in user. Adding to a playlist offers stored playlists with id above 3 and saves the song
 * linked to the one chosen.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.NowPlayingActivity;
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

import java.util.List;

public class NowPlayingAdapter extends RecyclerView.Adapter<NowPlayingAdapter.MyViewHolder> {

    NowPlayingActivity mActivity;
    ParseUser parseUser;
    private LayoutInflater inflater;
    private Context context;
    private List<SongsClass> songList;

    public NowPlayingAdapter(Context context, List<SongsClass> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.songList = list;
        // The context must be a NowPlayingActivity, or this cast throws; it is later used to set
        // the result and finish.
        this.mActivity = (NowPlayingActivity) context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.playlist_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SongsClass song = songList.get(position);
        // Refreshed on every bind; shareSong reads this field, so its login check sees the user as
        // of the most recent bind.
        parseUser = ParseUser.getCurrentUser();
        try {
            holder.title.setText(song.trackName);
            holder.artist.setText(song.artist);
            // Clears any art left in a recycled holder and shows the placeholder until the loader
            // replaces it.
            holder.albumArt.setImageBitmap(null);
            holder.albumArt.setImageResource(R.drawable.tracl_bg);

            // A null albumArtUri throws here and is caught below, which leaves the placeholder; an
            // empty string also skips the loader.
            if (song.albumArtUri.toString() != null && !song.albumArtUri.toString().isEmpty()) {
                String imagePath = song.albumArtUri.toString();
                ImageLoader.getInstance().displayImage(imagePath, holder.albumArt);
            }


        } catch (NullPointerException err) {
            err.printStackTrace();
        }

        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new BottomSheet.Builder((NowPlayingActivity) context).title("Choose Options").sheet(R.menu.menu_bottom_sheet).listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the id of the chosen menu item from menu_bottom_sheet.
                        switch (which) {
                            case R.id.share:
                                Utilities.shareSong(context, song.data);


                                break;

                            case R.id.facebook:
                                shareSong(song, "fb");

                                break;

                            case R.id.recommend:
                                shareSong(song, "recommend");

                                break;

                            case R.id.update:
                                shareSong(song, "update");

                                break;

                            case R.id.viber:
                                shareSong(song, "viber");

                                break;

                            case R.id.addToPlaylist:

                                // Only playlists whose id is greater than 3 are offered; rows 1–3
                                // are never listed.
                                final List<Playlists> playlists = Playlists.find(Playlists.class, "id > ?", "3");
                                // Parallel arrays: index i in playlist and playlistId matches
                                // playlists.get(i), so a dialog index maps straight back to the
                                // playlist.
                                final String[] playlist = new String[playlists.size()];
                                final long[] playlistId = new long[playlists.size()];
                                for (int i = 0; i < playlists.size(); i++) {
                                    playlistId[i] = playlists.get(i).getId();
                                    playlist[i] = playlists.get(i).playlistName;
                                }
                                new MaterialDialog.Builder(context)
                                        .title("Add to playlist")
                                        .items(playlist)
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                                                System.out.println("----" + playlist[position] + " " + playlistId[position]);
                                                // position here is the dialog item index, not the
                                                // adapter row. The song record is linked to that
                                                // playlist, marked "add" and saved.
                                                song.playlists = playlists.get(position);
                                                song.status = "add";
                                                song.save();

                                            }
                                        })
                                        .negativeText("Cancel")
                                        .show();

                                break;
                        }

                    }
                }).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    /**
     * Viber skips the login check; every other option needs a non-null user with a session token,
     * or it shows a "Please, log in." alert and returns.
     */
    void shareSong(SongsClass song, String option) {
        if (option.equalsIgnoreCase("viber")) {
            String desc;
            // An artist of "<unknown>" or "artist", in any letter case, gives the title alone; for
            // example, "Hello" by "Adele" becomes "Hello by Adele", and then formatName is
            // applied.
            if (song.artist.equalsIgnoreCase("<unknown>") || song.artist.equalsIgnoreCase("artist")) {
                desc = song.trackName;

            } else {
                desc = song.trackName + " by " + song.artist;

            }

            desc = Utilities.formatName(desc);
            SuggestActivity_.intent(context)
                    .extra("trackName", desc)
                    .extra("from", option)
                    .start();

        } else {
            if (parseUser != null && parseUser.getSessionToken() != null) {
                String desc;
                if (song.artist.equalsIgnoreCase("<unknown>") || song.artist.equalsIgnoreCase("artist")) {
                    desc = song.trackName;

                } else {
                    desc = song.trackName + " by " + song.artist;

                }

                desc = Utilities.formatName(desc);
                SuggestActivity_.intent(context)
                        .extra("trackName", desc)
                        .extra("from", option)
                        .start();

            } else {
                // Removes any croutons already showing so that only this alert is on screen.
                Crouton.cancelAllCroutons();
                Crouton.makeText((NowPlayingActivity) context, "Please, log in.", Style.ALERT).show();
                return;
            }

        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView albumArt;
        ImageView imgMore;
        Context mCon;
        private TextView title, artist;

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
            // The result carries the tapped index and the full list wrapped in DataWrapper, so the
            // caller can switch to that song.
            Intent data = new Intent();
            data.putExtra("songIndex", getAdapterPosition());
            data.putExtra("songList", new DataWrapper(songList));
            mActivity.setResult(Activity.RESULT_OK, data);
            mActivity.finish();
        }
    }

}
