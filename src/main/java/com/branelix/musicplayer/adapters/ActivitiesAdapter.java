/*
 * Shows a feed of friends' listening activity in a RecyclerView, where any null entry in the list
 * is drawn as a loading row instead of a card. Each card shows the user's name, a "Listening to …"
 * line, the profile picture decoded from its stored bytes, a converted date, and album art loaded
 * by Universal Image Loader. Tapping a card that has a video id pauses the current song through
 * the hosting NavigationActivity and opens YoutubePlayerViewActivity with the activity's details
 * as extras. The constructor keeps the caller's list object itself, so changes the caller makes
 * appear once the adapter is notified.
 */
package com.branelix.musicplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.NavigationActivity;
import com.branelix.musicplayer.activities.YoutubePlayerViewActivity;
import com.branelix.musicplayer.fragments.ActivitiesFragment;
import com.branelix.musicplayer.models.Activity;
import com.branelix.musicplayer.utils.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseException;

import java.util.ArrayList;

public class ActivitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<Activity> activities;
    private ActivitiesFragment fragment;


    public ActivitiesAdapter(Context context, ArrayList<Activity> activities, ActivitiesFragment fragment) {
        try {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.activities = activities;
            this.fragment = fragment;

        } catch (NullPointerException err) {
            err.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gives type 0 (loading) and anything else gives type 1 (card); for example,
        // [a, b, null] yields 1, 1, 0, so a spinner row ends the list.
        return activities.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null for any view type other than 0 or 1, but getItemViewType only ever returns
        // those two.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case 0:
                View v1 = inflater.inflate(R.layout.layout_loading, viewGroup, false);
                viewHolder = new LoadingViewHolder(v1);
                break;
            case 1:
                View v2 = inflater.inflate(R.layout.card_activity, viewGroup, false);
                viewHolder = new MyViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        int viewType = vh.getItemViewType();
        switch (viewType) {
            case 0:
                // The loading row has nothing to bind, so only the cast is done.
                LoadingViewHolder loadingVH = (LoadingViewHolder) vh;
                break;
            case 1:
                MyViewHolder holder = (MyViewHolder) vh;
                Activity activity = activities.get(position);

                holder.userName.setText(activity.user.name);
                holder.description.setText("Listening to " + activity.description + ".");

                // Defaults to an empty array so that a failed getData still reaches the decode
                // with length 0; decodeByteArray then returns null and the picture is cleared.
                byte[] data = new byte[]{};
                try {
                    data = activity.user.proPic.getData();

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                holder.proPic.setImageBitmap(bitmap);
                holder.date.setText(Utilities.convertDate(activity.createdAt));

                // A recycled holder may still show the previous row's art, so it is cleared and
                // given the placeholder colour before any asynchronous load starts.
                holder.albumPic.setImageBitmap(null);
                holder.albumPic.setImageResource(R.color.dimPrimaryColor);
                if (activity.picUrl != null) {
                    ImageLoader.getInstance().displayImage(activity.picUrl, holder.albumPic);
                } else {
                    holder.albumPic.setImageResource(R.color.dimPrimaryColor);

                }

                break;
        }

    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView albumPic, proPic;
        Context mCon;
        private TextView userName, date, description;

        public MyViewHolder(View itemView) {
            super(itemView);
            mCon = itemView.getContext();
            itemView.setOnClickListener(this);

            userName = (TextView) itemView.findViewById(R.id.userName);
            date = (TextView) itemView.findViewById(R.id.tvDate);
            description = (TextView) itemView.findViewById(R.id.description);
            albumPic = (ImageView) itemView.findViewById(R.id.albumPic);
            proPic = (ImageView) itemView.findViewById(R.id.proPic);

        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it follows any shifts in the list since the
            // row was bound.
            Activity activity = activities.get(getAdapterPosition());
            if (activity.videoId == null) {
                return;
            }
            ((NavigationActivity) mCon).pauseSong();
            Intent yt = new Intent(context, YoutubePlayerViewActivity.class);
            yt.putExtra("videoId", activity.videoId);
            yt.putExtra("songName", activity.description);
            yt.putExtra("picUrl", activity.picUrl);
            yt.putExtra("username", activity.user.name);
            yt.putExtra("date", activity.createdAt);
            context.startActivity(yt);
        }

    }

    /**
     * Holds only its context, because the loading layout has no data to bind.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        Context mCon;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            mCon = itemView.getContext();
        }

    }

}
