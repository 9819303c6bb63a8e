/*
 * Shows Playlists rows as grid cells with a name and a song count. A tap opens PlaylistActivity_,
 * and a long press offers rename or delete for playlists with an id above 4. Positions 0 and 1
 * take their counts from MusicApp.app's audio and video sizes; every other position counts the
 * SongsClass rows linked to that playlist with status "add". Edits and deletions write to the
 * database first, then change the held list in place and call notifyDataSetChanged so the grid
 * matches.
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
import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.PlaylistActivity_;
import com.branelix.musicplayer.fragments.PlaylistFragment;
import com.branelix.musicplayer.models.Playlists;
import com.branelix.musicplayer.models.SongsClass;
import com.cocosw.bottomsheet.BottomSheet;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

/**
 *
 * A simple adapter to be used in playlist fragment to list all playlist items.
 */
public class RvPlaylistAdapter extends RecyclerView.Adapter<RvPlaylistAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private List<Playlists> playList;
    private Context context;
    PlaylistFragment fragment;
    /**
     *
     * @param context this is a context from fragment
     * @param data this is a data to bind to adapter
     * @param fragment this is a fragment which is associated with adapter
     */
    public RvPlaylistAdapter(Context context, List<Playlists> data, PlaylistFragment fragment) {
        try{
            inflater = LayoutInflater.from(context);
            this.context = context;
            // Kept by reference, so the in-place edits and removals made on long press also change
            // the caller's list.
            this.playList = data;
            this.fragment = fragment;
        }catch (NullPointerException err){
            err.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.playlist_grid_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Playlists playlist = playList.get(position);
        // The order matches the placeholders: playlist id, then status. For example, a playlist
        // with id 7 gives {"7", "add"}.
        String[] whereArgs = {String.valueOf(playlist.getId()),"add"};
        // This query runs on every bind, including positions 0 and 1, where its result is ignored.
        long count = SongsClass.count(SongsClass.class,
                "playlists = ? AND status = ?", whereArgs);

        // Assumes the list puts the audio and video entries at the first two positions; any other
        // order shows wrong counts for those cells.
        if (position == 0) {
            holder.noOfSongs.setText(String.valueOf(MusicApp.app.audioSongSize) + " song(s)");
        }
        else if (position == 1) {
            holder.noOfSongs.setText(String.valueOf(MusicApp.app.videoSongSize) + " song(s)");
        }
        else {
            holder.noOfSongs.setText(String.valueOf(count) + " song(s)");
        }
        holder.playlistName.setText(playlist.playlistName);

    }

    @Override
    public int getItemCount() {
        return playList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView albumArt, imgMore;
        private TextView playlistName, noOfSongs;
        Context mCon;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mCon = itemView.getContext();
            playlistName = (TextView) itemView.findViewById(R.id.playlistName);
            noOfSongs = (TextView) itemView.findViewById(R.id.noOfSongs);
            albumArt = (ImageView) itemView.findViewById(R.id.albumPoster);
            imgMore = (ImageView) itemView.findViewById(R.id.imgMore);
        }

        @Override
        public void onClick(View v) {
            // The position and the playlist id are read at tap time and passed as strings; request
            // code 1 identifies the result.
            final int position = getAdapterPosition();
            System.out.println("++++++"+playList.get(position).getId());
            PlaylistActivity_
                    .intent(mCon)
                    .extra("id",String.valueOf(playList.get(position).getId()))
                    .extra("name",playList.get(position).playlistName)
                    .startForResult(1);
        }

        @Override
        public boolean onLongClick(View v) {
            final int position = getAdapterPosition();
            // Ids 4 and below cannot be edited and only get an info crouton; custom playlists
            // start above 4.
            final long id = playList.get(position).getId();
            //id greater than 4 is custom
            if (id > 4) {
                // Used as the where arguments when deleting the playlist's songs.
                final String[] idArray = {String.valueOf(id)};
                new BottomSheet.Builder(fragment.getActivity()).title("Choose Options").sheet(R.menu.menu_bottom_sheet_playlist).listener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.editPlaylist:
                                final Playlists pl = Playlists.findById(Playlists.class, id);
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(mCon)
                                        .title("Add new playlist")
                                        .customView(R.layout.custom_add_playlist_dialog, true)
                                        .positiveText("Update")
                                        .negativeText("Cancel");
                                // The dialog is built before it is shown so its custom view can be
                                // searched and the name field prefilled with the current name.
                                MaterialDialog d = builder.build();
                                final TextView playlistName = (TextView) d.findViewById(R.id.playlistName);
                                playlistName.setText(pl.playlistName);
                                d.show();
                                builder.callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        // An empty name is ignored and the stored name is kept.
                                        if (!playlistName.getText().toString().isEmpty()) {
                                            pl.playlistName = playlistName.getText().toString();
                                            pl.save();
                                            // Replaces the entry at the same position with the
                                            // saved object, so the grid order stays the same.
                                            playList.remove(position);
                                            playList.add(position, pl);
                                            notifyDataSetChanged();
                                        }
                                    }
                                });

                                break;
                            case R.id.deletePlaylist:
                                // Deletes the song rows linked to this playlist before the
                                // playlist itself, so no row is left pointing at a removed id.
                                SongsClass.deleteAll(SongsClass.class, "playlists = ?", idArray);
                                Playlists p = Playlists.findById(Playlists.class, id);
                                p.delete();
                                // Removes by the position captured at long-press time.
                                playList.remove(position);
                                notifyDataSetChanged();
                                break;
                        }
                    }
                }).show();
            } else {

                Crouton.cancelAllCroutons();
                Crouton.makeText(fragment.getActivity(), "Cannot edit this playlist", Style.INFO).show();
            }
            // Returning true consumes the long press, so onClick does not also fire.
            return true;
        }
    }


}
