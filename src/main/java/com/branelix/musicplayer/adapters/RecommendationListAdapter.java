/*
 * Shows received recommendations and uses a null entry in the list as a loading row at that
 * position. getItemViewType maps null to the loading layout and any other entry to a card. The
 * card shows the sender's name in bold, the song description, the formatted date and the sender's
 * picture. Tapping a card that has a video id opens the YouTube player screen with the song
 * details and, when present, the sender's message.
 */
package com.branelix.musicplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.YoutubePlayerViewActivity;
import com.branelix.musicplayer.fragments.RecommendationFragment;
import com.branelix.musicplayer.models.Recommendations;
import com.branelix.musicplayer.utils.Utilities;
import com.parse.ParseException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Adapter class of Recommendation RecyclerView Which represents List of
 * recommendations.
 *
 */
public class RecommendationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // view type for the loading row
    private static final int TYPE_PROG = 0;
    // view type for a recommendation row
    private static final int TYPE_ITEM = 1;

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<Recommendations> recommendationsList;
    private RecommendationFragment fragment;

    public RecommendationListAdapter(Context context, ArrayList<Recommendations> recommendationsList, RecommendationFragment frag) {
        try {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.recommendationsList = recommendationsList;
            this.fragment = frag;
        }catch (NullPointerException err){
            err.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        // A new inflater is taken from the parent's context here rather than the one stored in the
        // field.
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        switch (viewType) {
            case TYPE_PROG:
                v = inflater.inflate(R.layout.layout_loading, viewGroup, false);
                viewHolder = new LoadingViewHolder(v);
                break;
            case TYPE_ITEM:
                v = inflater.inflate(R.layout.card_recommendation, viewGroup, false);
                viewHolder = new MyViewHolder(v);
                break;
        }

        // getItemViewType returns only the two handled types, so one of the cases always assigns
        // viewHolder.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        switch (vh.getItemViewType()) {
            case TYPE_PROG:
                LoadingViewHolder loadingVH = (LoadingViewHolder) vh;
                break;
            case TYPE_ITEM:
                MyViewHolder holder = (MyViewHolder) vh;
                Recommendations recommendations = recommendationsList.get(position);
                // The sender name is HTML-escaped, so characters such as < or & in it show as text
                // inside the bold tag.
                String desc = "<b>" + TextUtils.htmlEncode(recommendations.sender.name) + "</b> recommended you a song " + recommendations.description + ".";
                holder.description.setText(Html.fromHtml(desc));
                holder.date.setText(Utilities.convertDate(recommendations.createdAt));

                byte[] data = new byte[0];
                // A failed picture fetch leaves data empty, so decodeByteArray returns null and
                // the view shows no picture.
                try {
                    data = recommendations.sender.proPic.getData();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                holder.proPic.setImageBitmap(bitmap);
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list [r1, r2, null] yields two cards followed by one loading row.
        return recommendationsList.get(position) != null ? TYPE_ITEM : TYPE_PROG;
    }

    @Override
    public int getItemCount() {
        return recommendationsList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context mCon;
        private TextView description, date;
        CircleImageView proPic;


        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mCon = itemView.getContext();
            description = (TextView) itemView.findViewById(R.id.description);
            date = (TextView) itemView.findViewById(R.id.tvDate);
            proPic = (CircleImageView) itemView.findViewById(R.id.proPic);
        }

        @Override
        public void onClick(View v) {

            // The item is looked up with getAdapterPosition at tap time, so it matches the row's
            // current place after inserts or removals.
            Recommendations recommendations = recommendationsList.get(getAdapterPosition());
            if (recommendations.videoId != null) {
                /**
                 * Opening our Youtube PlayerView For listening to recommended
                 * song
                 */
                Intent yt = new Intent(context, YoutubePlayerViewActivity.class);
                try {
                    // The "message" extra is added only for a non-empty message, so the player
                    // screen gets no such extra otherwise.
                    if (recommendations.message == null || recommendations.message.isEmpty()) {
                        // message isn't present do nothing
                    } else {
                        yt.putExtra("message", recommendations.message);
                    }
                }catch (NullPointerException err){
                    err.printStackTrace();
                }
                // The remaining extras are always set; "username" carries the sender's name after
                // the "Recommended by " prefix.
                yt.putExtra("videoId", recommendations.videoId);
                yt.putExtra("songName", recommendations.description);
                yt.putExtra("picUrl", recommendations.picUrl);
                yt.putExtra("username", "Recommended by " + recommendations.sender.name);
                yt.putExtra("date", recommendations.createdAt);
                context.startActivity(yt);
            }

        }
    }

    /**
     * Holder for the loading row, which binds no data.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        Context mCon;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            mCon = itemView.getContext();
        }
    }
}
