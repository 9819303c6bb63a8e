/*
 * Shows video items as cards with a title and a thumbnail, and on a tap acts according to the mode
 * string given at construction. "update" saves an Activity row for the current user and then
 * starts a Facebook share. "recommend" opens the friend-pick screen with the video and leaves this
 * screen, and "fb" and "viber" share at once. Any other mode does nothing on a tap. The share and
 * back calls cast the row's context to SuggestActivity, so the adapter must be built with that
 * activity as its context.
 */
package com.branelix.musicplayer.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.RecommendFrenListActivity_;
import com.branelix.musicplayer.activities.SuggestActivity;
import com.branelix.musicplayer.models.YoutubeVideoItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

public class SuggestAdapter extends
		RecyclerView.Adapter<SuggestAdapter.MyViewHolder> {
	private LayoutInflater inflater;
	private List<YoutubeVideoItem> videoItems;
	private Context context;
	/**
	 * Compared with the mode names ignoring case in onClick.
	 */
	String from;

	public SuggestAdapter(Context context,List<YoutubeVideoItem> videoItems,String from) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.videoItems = videoItems;
		this.from = from;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.card_youtube_list, parent, false);
		final MyViewHolder holder = new MyViewHolder(view);

		return holder;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {

		final YoutubeVideoItem videoItem = videoItems.get(position);
		// The description is set but hidden, so cards show only title and thumbnail.
		holder.description.setVisibility(View.GONE);
		holder.title.setText(videoItem.title);
		holder.description.setText(videoItem.description);
		
		// Clearing first stops a recycled card from showing the previous video's picture; with a
		// null URL the image stays empty.
		holder.albumPic.setImageBitmap(null);
		if(videoItem.thumbnailURL != null){
			ImageLoader.getInstance().displayImage(videoItem.thumbnailURL,
			holder.albumPic);
		}
		
	}

	@Override
	public int getItemCount() {
		return videoItems.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		Context mCon;

		private TextView title;
		private TextView description;
		ImageView albumPic;

		public MyViewHolder(View itemView) {
			super(itemView);
			mCon = itemView.getContext();
			itemView.setOnClickListener(this);

			title = (TextView) itemView.findViewById(R.id.video_title);
			description = (TextView) itemView
					.findViewById(R.id.video_description);
			albumPic = (ImageView) itemView.findViewById(R.id.video_thumbnail);

		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition gives the item's current index when the tap happens, not the
			// index at bind time.
			final YoutubeVideoItem videoItem = videoItems.get(getAdapterPosition());
			final ParseUser parseUser = ParseUser.getCurrentUser();
			
			if(from.equalsIgnoreCase("update")){
				// The dialog can't be cancelled, so the user waits until the save callback
				// dismisses it.
				final ProgressDialog progressDialog = new ProgressDialog(mCon);
				progressDialog.setMessage("Updating...");
				progressDialog.setCancelable(false);
				progressDialog.show();
				
				// The post stores the video's title as its description along with its id and
				// thumbnail URL; YourPostsAdapter later shows these fields.
				ParseObject parseObject = new ParseObject("Activity");
				parseObject.put("usrObjId", ParseObject.createWithoutData(
       					 "_User", parseUser.getObjectId()));
				parseObject.put("description", videoItem.title);
				parseObject.put("videoId", videoItem.id);
				parseObject.put("picUrl", videoItem.thumbnailURL);
				parseObject.saveInBackground(new SaveCallback() {
					
					// The dialog is dismissed; the Facebook share starts only when the save
					// succeeded, and a failure is told and stays on this screen.
					@Override
					public void done(ParseException e) {
							progressDialog.dismiss();
							if (e != null) {
								Toast.makeText(mCon, "Something went wrong. Try Again.", Toast.LENGTH_SHORT).show();
								return;
							}
						((SuggestActivity) mCon).shareToFacebook(videoItem,false);			
					}
				});
							
			}else if(from.equalsIgnoreCase("recommend")){
				  // The video goes to the friend-pick screen as an extra, then onBackPressed
				  // leaves this screen.
				  RecommendFrenListActivity_.intent(mCon)
		            .extra("videoItem", videoItem)
		            .start();
				((SuggestActivity) mCon).onBackPressed();
			}else if(from.equalsIgnoreCase("fb")){
				((SuggestActivity) mCon).shareToFacebook(videoItem,false);
			}else if(from.equalsIgnoreCase("viber")){
				((SuggestActivity) mCon).shareToViber(videoItem);
			}
		}

	}
}
