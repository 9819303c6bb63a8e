/*
 * Lists the current user's Activity posts, with a null entry shown as a loading row (view type 0)
 * and any other entry as a post card (type 1). Tapping a card opens the YouTube player screen for
 * its video. A long press opens a bottom sheet whose delete option asks for confirmation. Deleting
 * fetches the Activity row by objectId and deletes it, then removes the entry from the list and
 * sets MusicApp.app.postCount to the new size. The long press and its messages cast the row
 * context to YourPostsActivity.
 */
package com.branelix.musicplayer.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.YourPostsActivity;
import com.branelix.musicplayer.activities.YoutubePlayerViewActivity;
import com.branelix.musicplayer.models.Activity;
import com.branelix.musicplayer.utils.Utilities;
import com.cocosw.bottomsheet.BottomSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

/*
 * Adapter for the current user's posts
 */
public class YourPostsAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private LayoutInflater inflater;
	/**
	 * Entries may be null; getItemViewType turns a null entry into a loading row.
	 */
	private ArrayList<Activity> activities;
	private Context context;


	public YourPostsAdapter(Context context,ArrayList<Activity> activities) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.activities = activities;
	}

	

	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		// Stays null for any view type other than 0 or 1; getItemViewType returns only those two.
		RecyclerView.ViewHolder viewHolder = null;
		// This local inflater, built from the parent's context, is used here instead of the field.
		final LayoutInflater inflater = LayoutInflater.from(viewGroup
				.getContext());

		switch (viewType) {
		case 0:
			View v1 = inflater.inflate(R.layout.layout_loading, viewGroup,
					false);
			viewHolder = new LoadingViewHolder(v1);
			break;

		case 1:
			View v2 = inflater
					.inflate(R.layout.card_activity, viewGroup, false);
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
			// A loading row has no data to bind.
			final LoadingViewHolder loadingVH = (LoadingViewHolder) vh;
			break;
		case 1:
			final MyViewHolder holder = (MyViewHolder) vh;
			final Activity activity = activities.get(position);

			holder.userName.setText(activity.user.name);
			holder.description.setText("Listening to " + activity.description
					+ ".");
			// If getData throws, the empty array stays; decoding zero bytes gives a null bitmap,
			// which clears the avatar.
			byte[] data = new byte[0];
			try {
				data = activity.user.proPic.getData();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			holder.proPic.setImageBitmap(bitmap);

			// The date text is createdAt run through Utilities.convertDate.
			holder.date.setText(Utilities.convertDate(activity.createdAt));
			holder.albumPic.setImageBitmap(null);
			// A placeholder colour shows while the image loads; with no URL it stays.
			holder.albumPic.setImageResource(R.color.dimPrimaryColor);
			if (activity.picUrl != null) {
				ImageLoader.getInstance().displayImage(activity.picUrl,
						holder.albumPic);
			}else{
				holder.albumPic.setImageResource(R.color.dimPrimaryColor);
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// For example, a list of [post, null] gives types 1 and 0, so the last row shows the
		// loading layout.
		return (activities.get(position) != null) ? 1 : 0;
	}

	@Override
	public int getItemCount() {
		return activities.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener, View.OnLongClickListener {

		Context mCon;
		private TextView userName;
		private TextView date;
		private TextView description;
		ImageView albumPic;
		ImageView proPic;

		public MyViewHolder(View itemView) {
			super(itemView);
			mCon = itemView.getContext();
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);

			userName = (TextView) itemView.findViewById(R.id.userName);
			date = (TextView) itemView.findViewById(R.id.tvDate);
			description = (TextView) itemView.findViewById(R.id.description);
			albumPic = (ImageView) itemView.findViewById(R.id.albumPic);
			proPic = (ImageView) itemView.findViewById(R.id.proPic);
		}

		@Override
		public void onClick(View v) {
			// Only post cards have this listener, so the entry here is never the null loading
			// entry.
			Activity activity = activities.get(getAdapterPosition());
			/*
			 * Intent to Youtube Player View to open the video associated with
			 * videoId
			 */
			if (activity.videoId != null) {
				// The player screen gets the video id plus the title, picture, poster name and
				// date to show with it.
				Intent yt = new Intent(context, YoutubePlayerViewActivity.class);
				yt.putExtra("videoId", activity.videoId);
				yt.putExtra("songName", activity.description);
				yt.putExtra("picUrl", activity.picUrl);
				yt.putExtra("username",activity.user.name);
				yt.putExtra("date",activity.createdAt);
				context.startActivity(yt);
			}

		}

		@Override
		public boolean onLongClick(View v) {
			/*
			 * Bottom sheet dialog to handle options
			 */
			final int position = getAdapterPosition();
			final Activity activity = activities.get(position);
			new BottomSheet.Builder((YourPostsActivity) mCon)
					.title("Choose Options")
					.sheet(R.menu.menu_sheet_your_post)
					.listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {

							// R.id.delete is the only option handled; any other choice closes the
							// sheet and does nothing.
							case R.id.delete:
								/*
                 				 * Dialog to remove post
                 				 */
								new MaterialDialog.Builder(mCon)
										.title("Remove post")
										.content(
												"Are you sure you want to remove your post?")
										.positiveText("Yes")
										.negativeText("No")
										.callback(
												new MaterialDialog.ButtonCallback() {
													@Override
													public void onPositive(
															MaterialDialog dialog) {
														super.onPositive(dialog);
														// The non-cancellable dialog stays until one of the
														// callbacks below dismisses it.
														final ProgressDialog progressDialog = new ProgressDialog(
																context);
														progressDialog
																.setCancelable(false);
														progressDialog
																.setMessage("Removing post...");
														progressDialog.show();

														// The row is fetched by the post's objectId first,
														// and only the fetched object is deleted.
														ParseQuery parseQuery = ParseQuery
																.getQuery("Activity");
                                                        /*
                                                        * Removing post from the database
                                                         */
														parseQuery
																.getInBackground(
																		activity.objectId,
																		new GetCallback<ParseObject>() {

																			@Override
																			public void done(
																					ParseObject object,
																					ParseException e) {
																				if (e == null) {
																					// On success the server row is gone before the entry
																					// is removed from the list.
																					object.deleteInBackground(new DeleteCallback() {

																							@Override
																							public void done(
																									ParseException e) {
																								progressDialog
																										.dismiss();
																								// Clears any message still showing so the new result
																								// appears at once.
																								Crouton.cancelAllCroutons();
																								if (e != null) {
																									Crouton.makeText((YourPostsActivity) mCon, "Something went wrong. Try Again.", Style.ALERT).show();
																									return;
																								}
																								Crouton.makeText(
																										(YourPostsActivity) mCon,
																										"Post removed.",
																										Style.CONFIRM)
																										.show();
																								// notifyDataSetChanged redraws every row after the
																								// removal, and postCount then follows the list's new
																								// size.
																								activities.remove(position);
																								notifyDataSetChanged();
																								MusicApp.app.postCount = activities.size();

																							}
																						});
																				} else {
																					// A failed fetch leaves the list and the server row
																					// as they were.
																					progressDialog.dismiss();
																					Crouton.cancelAllCroutons();
																					Crouton.makeText((YourPostsActivity) mCon, "Something went wrong. Try Again.", Style.ALERT).show();
																				}

																			}
																		});
													}
												}).show();
								break;
							}
						}
					}).show();

			// Returning true consumes the long press, so a plain click isn't fired as well.
			return true;
		}

	}

	class LoadingViewHolder extends RecyclerView.ViewHolder {
		Context mCon;

		/**
		 * Holds the loading layout only; it has no views to bind.
		 */
		public LoadingViewHolder(View itemView) {
			super(itemView);
			mCon = itemView.getContext();
		}
	}
}
