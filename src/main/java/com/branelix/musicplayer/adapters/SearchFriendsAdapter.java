/*
 * Shows users as rows with a name, an avatar and a button whose label gives the relationship
 * between that user and the current Parse user. The label comes from the friend list cached in
 * MusicApp.app.frenList, which getFrenList fills from the Friends class. A click acts on the label
 * the button shows: "Add" saves a pending Friends row, and "Accept" marks the other user's pending
 * row accepted. Both also push a notice to the other user's installations. A successful save
 * reloads the cache, and a failed save restores the old label and clickability.
 */
package com.branelix.musicplayer.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.models.Friends;
import com.branelix.musicplayer.models.User;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends list
 * 
 */
public class SearchFriendsAdapter extends
		RecyclerView.Adapter<SearchFriendsAdapter.MyViewHolder> {
	private LayoutInflater inflater;
	/**
	 * Users to show, one row each in list order; getItemCount follows its size.
	 */
	private ArrayList<User> frensList;
	private Context context;

	public SearchFriendsAdapter(Context context,
			ArrayList<User> frensList) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.frensList = frensList;
	}

 
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself.
		View view = inflater.inflate(R.layout.row_fren_list, parent, false);
		final MyViewHolder holder = new MyViewHolder(view);

		return holder;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
 
		// Its object id is compared with both sides of each cached Friends row, and the click
		// handlers read its id and "name".
		ParseUser parseUser = ParseUser.getCurrentUser();
		final User fren = frensList.get(position);
		/*
		 * Retrieving frenList from MusicApp class
		 */
		if(MusicApp.app.frenList == null){
			// getFrenList only starts a background query, so this bind still sees null and the
			// button keeps "Add"; later binds read the filled cache.
			getFrenList();
		}
		// A recycled holder starts again from the layout's label.
		holder.btnAddFren.setText("Add");
		
		if (MusicApp.app.frenList != null) {
			// The first matching row wins because of the breaks. "Add" is written for each row
			// that doesn't match and is overwritten if a later row matches. An empty or missing
			// list leaves "Add".
			for (Friends friend : MusicApp.app.frenList) {

				// The cache holds only rows with the current user on one side (see getFrenList),
				// so a pending row whose frenObj is this user was sent by the current user and
				// shows "Requested".
				if (friend.frenObj.ObjectId.equals(fren.ObjectId) && friend.status.equalsIgnoreCase("pending")) { // Requested
					holder.btnAddFren.setText("Requested");
					break;
				} else if (friend.frenObj.ObjectId.equals(fren.ObjectId) && friend.status.equalsIgnoreCase("accepted")
						|| friend.usrObj.ObjectId.equals(fren.ObjectId)&& friend.frenObj.ObjectId.equals(parseUser.getObjectId()) && friend.status.equalsIgnoreCase("accepted")) { // Friends
					holder.btnAddFren.setText("Friends");
					break;
				}
				
				else if (friend.frenObj.ObjectId.equals(parseUser.getObjectId()) && friend.usrObj.ObjectId.equals(fren.ObjectId) && friend.status.equalsIgnoreCase("pending")) { // Accept
					// A pending row sent by this user to the current user waits for the current
					// user to accept it.
					holder.btnAddFren.setText("Accept");
					break;
				}
				
				else{
					holder.btnAddFren.setText("Add");
				}
			} 
			
		}
		holder.name.setText(fren.name);

		// A user without a profilePic gives a null proPic. The NullPointerException is caught and
		// the layout's avatar, put back first for a recycled holder, stays.
		holder.proPic.setImageResource(R.drawable.avatar);
		try {
			// getData reads the file's bytes synchronously and throws ParseException if that
			// fails.
			byte[] data = fren.proPic.getData();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
					data.length);
			holder.proPic.setImageBitmap(bitmap);
		} catch (ParseException e) {
			e.printStackTrace();
		}catch(NullPointerException err){
			err.printStackTrace();
		}

		/*
		 * Handles accept, add, requested, friends
		 */
		holder.btnAddFren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view becomes clickable again when the next bind calls setOnClickListener, or
				// when a failure path below resets it.
				holder.btnAddFren.setClickable(false);

				// The branch follows the shown label, so a click on "Requested" or "Friends"
				// matches neither branch and only disables the button.
				if (holder.btnAddFren.getText().toString().equalsIgnoreCase("Add")) { // Add
					
					// The label changes before the save; the failure callback puts "Add" back.
					holder.btnAddFren.setText("Requested");
					ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
					// The push goes to installations whose usrObjId equals the other user's id,
					// and it is sent before the row is saved, whatever the save's result.
					pushQuery.whereEqualTo("usrObjId", fren.ObjectId);

					// Send push notification to query
					ParsePush push = new ParsePush();
					push.setQuery(pushQuery); // Set our Installation query
					push.setMessage("Friend request sent by "+ parseUser.getString("name"));
					push.sendInBackground();
					
					
					System.out.println("Add Add" + parseUser.getObjectId()
							+ ">>" + fren.ObjectId);
					// The current user is saved as usrObjId (sender) and the other user as
					// frenObjId, with status pending; a later bind reads this as "Requested".
					ParseObject parseObject = new ParseObject("Friends");
					parseObject.put("usrObjId", ParseObject.createWithoutData(
							"_User", parseUser.getObjectId()));
					parseObject
							.put("frenObjId", ParseObject.createWithoutData(
									"_User", fren.ObjectId));
					parseObject.put("status", "pending");
					parseObject.saveInBackground(new SaveCallback() {

						@Override
						public void done(ParseException e) {
							if (e == null) {
								 // Reloads the shared cache so later binds see the new pending
								 // row.
								 getFrenList();
							} else {
								e.printStackTrace();
								holder.btnAddFren.setText("Add");
								holder.btnAddFren.setClickable(true);
							}

						}
					});

				} else if (holder.btnAddFren.getText().toString().equalsIgnoreCase("Accept")) {
					// The label changes at once; the save's failure callback returns it to
					// "Accept".
					holder.btnAddFren.setText("Friends");
					
					// Query for the installations of the user who sent the request
					ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
					pushQuery.whereEqualTo("usrObjId", fren.ObjectId);

					// Send push notification to query
					ParsePush push = new ParsePush();
					push.setQuery(pushQuery); // Set our Installation query
					push.setMessage("Friend request accepted by "+ parseUser.getString("name"));
					push.sendInBackground();
					
					
					// Only the row this user sent to the current user is fetched, and matched
					// again below.
					ParseQuery query = ParseQuery.getQuery("Friends");
					// Selects the row sent by this user (usrObjId) to the current user
					// (frenObjId), the reverse of the row the "Add" branch creates.
					query.whereEqualTo("usrObjId", ParseObject.createWithoutData("_User", fren.ObjectId));
					query.whereEqualTo("frenObjId", ParseObject.createWithoutData("_User", parseUser.getObjectId()));
					query.include("usrObjId");
					query.include("frenObjId");
					query.findInBackground(new FindCallback<ParseObject>() {
						@Override
						public void done(final List<ParseObject> listObj,
								ParseException e) {
							if (e == null) {

								for (ParseObject pObj : listObj) {
									ParseObject usr = pObj
											.getParseObject("usrObjId");
									ParseObject pFren = pObj
											.getParseObject("frenObjId");
									// Each returned row whose ids match, compared ignoring case,
									// is set to accepted and saved on its own.
									if (usr.getObjectId().toString()
											.equalsIgnoreCase(fren.ObjectId)
											&& pFren.getObjectId().toString()
													.equalsIgnoreCase(parseUser.getObjectId())) {
										
										
												pObj.put("status", "accepted");
												pObj.saveInBackground(new SaveCallback() {
																@Override
																public void done(ParseException e) {
																	// Later binds read the accepted row from
																	// the refreshed cache.
																	if (e == null) {
																		getFrenList();
																	} else {
																		holder.btnAddFren.setText("Accept");
																		holder.btnAddFren.setClickable(true);
																	}
																}
												});
									}
								}
							}

						}
					});

				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return frensList.size();
	}

	
	/*
	 * Call in parse query to get frendList for Friends-Activity class and
	 * save in MusicApp frenList.
	 */
	void getFrenList() {

		// Collects every Friends row where the current user is either the sender (usrObjId) or the
		// receiver (frenObjId) by OR-ing two queries.
		ParseUser parseUser = ParseUser.getCurrentUser();
		final ArrayList<Friends> friendsList = new ArrayList<Friends>();

		ParseQuery query = ParseQuery.getQuery("Friends");
		query.whereEqualTo("usrObjId",
				ParseObject.createWithoutData("_User", parseUser.getObjectId()));
		
		
		ParseQuery query2 = ParseQuery.getQuery("Friends");
		query2.whereEqualTo("frenObjId",ParseObject.createWithoutData("_User", parseUser.getObjectId()));
		
		List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
		queries.add(query);
		queries.add(query2);
		 
		ParseQuery query3 = ParseQuery.or(queries);
		
		// Including both pointers returns the user objects with their fields, so getString("name")
		// and getParseFile("profilePic") below have data to read.
		query3.include("usrObjId");
		query3.include("frenObjId");
		query3.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(final List<ParseObject> listObj, ParseException e) {
				if (e == null) {
					for (ParseObject pObj : listObj) {

						ParseUser usrParseObj = pObj.getParseUser("usrObjId");
						ParseUser frenParseObj = pObj
								.getParseUser("frenObjId");

						// Each row gives two User models holding the id, the name and the
						// profilePic file reference; the image bytes are read later, in
						// onBindViewHolder.
						User usr = new User();
						usr.ObjectId = usrParseObj.getObjectId();
						usr.name = usrParseObj.getString("name");
						usr.proPic = usrParseObj
								.getParseFile("profilePic");

						User fren = new User();
						fren.ObjectId = frenParseObj.getObjectId();
						fren.name = frenParseObj.getString("name");
						fren.proPic = frenParseObj
								.getParseFile("profilePic");

						Friends friend = new Friends();
						friend.usrObj = usr;
						friend.frenObj = fren;
						friend.status = pObj.getString("status");
						// createdAt is kept as Date.toString text.
						friend.createdAt = pObj.getCreatedAt().toString();
						friend.objectId = pObj.getObjectId();
						friendsList.add(friend);

					}
				// The cache is replaced only when the query succeeds; on error the old value
				// stays, and if it is still null the next bind queries again.
				MusicApp.app.frenList = friendsList;
				}
				
			}
		});
	}
	 
	
	/**
	 * Holds the row's views; its own onClick is empty, and the button's clicks are handled by the
	 * listener set in onBindViewHolder.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		Context mCon;
		private TextView name;
		CircleImageView proPic;
		private TextView btnAddFren;

		public MyViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			mCon = itemView.getContext();

			name = (TextView) itemView.findViewById(R.id.name);
			btnAddFren = (TextView) itemView.findViewById(R.id.btnAddFren);
			proPic = (CircleImageView) itemView.findViewById(R.id.proPic);

		}

		@Override
		public void onClick(View v) {
		}

	}
}
