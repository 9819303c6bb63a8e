/*
 * Lists friends in one of two modes, chosen by whether a video item is passed in. With a video,
 * the row button is hidden. Tapping a row then opens a dialog that sends a push to that friend's
 * installations and saves a Recommendations object with pointers to sender and receiver. Without a
 * video, the button reads "Unfriend". After confirmation it deletes the matching Friends object
 * from Parse, drops the row locally and reloads the app-wide friend list through
 * getFrenListFromParse. Results are shown as croutons, so the context must be a
 * RecommendFrenListActivity.
 */
package com.branelix.musicplayer.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.RecommendFrenListActivity;
import com.branelix.musicplayer.models.Friends;
import com.branelix.musicplayer.models.User;
import com.branelix.musicplayer.models.YoutubeVideoItem;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for displaying friends list and manages accordingly
 *
 */
public class RecommendFriendsAdapter extends RecyclerView.Adapter<RecommendFriendsAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference, so unfriending removes entries straight from the list the caller passed
     * in.
     */
    private ArrayList<Friends> frensList;
    /**
     * Null selects unfriend mode and non-null selects recommend mode, for both the row button and
     * the row tap; it never changes after construction.
     */
    YoutubeVideoItem videoItem;

    public RecommendFriendsAdapter(Context context, YoutubeVideoItem videoItem, ArrayList<Friends> friends) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.frensList = friends;
        this.videoItem = videoItem;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_fren_list, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Friends fren = frensList.get(position);

        /**
         * Hiding Unfriend button if it is for recommendation to friend
         */
        if (videoItem != null) {
            // The mode is fixed for the adapter's lifetime, so every row gets the same button
            // state; it is still set on every bind.
            holder.btnRemoveFren.setVisibility(View.GONE);
        } else {
            holder.btnRemoveFren.setVisibility(View.VISIBLE);
            holder.btnRemoveFren.setText("Unfriend");
        }
        holder.name.setText(fren.frenObj.name);

        // setting up the bitmap for profile pic
        byte[] data = new byte[0];
        // If the picture fetch fails, data stays an empty array, decodeByteArray returns null, and
        // the image view is cleared instead of keeping a recycled row's picture.
        try {
            data = fren.frenObj.proPic.getData();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        holder.proPic.setImageBitmap(bitmap);

        holder.btnRemoveFren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(context)
                        .title("Unfriend")
                        .content("Are you sure you want to remove your friend?")
                        .positiveText("Yes")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Not cancelable, so the screen stays blocked while the delete is
                                // pending. It is dismissed when the fetch fails or the delete ends.
                                final ProgressDialog progressDialog = new ProgressDialog(context);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage("Removing...");
                                progressDialog.show();
                                ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("Friends");
                                // The Friends row is fetched by its object id before it is
                                // deleted, so a failed fetch only shows the error and changes
                                // nothing.
                                parseQuery.getInBackground(fren.objectId, new GetCallback<ParseObject>() {
                                    public void done(ParseObject object, ParseException e) {
                                        if (e == null) {
                                            object.deleteInBackground(new DeleteCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    // The progress dialog is dismissed before the error
                                                    // check, so it closes on both success and failure.
                                                    progressDialog.dismiss();
                                                    Crouton.cancelAllCroutons();
                                                    if (e != null) {
                                                        Crouton.makeText((RecommendFrenListActivity) context, "Something went wrong. Try Again.", Style.ALERT).show();
                                                        return;
                                                    }
                                                    Crouton.makeText((RecommendFrenListActivity) context, "Deleted.", Style.CONFIRM).show();
                                                    // position is the one captured when this row was
                                                    // bound; notifyDataSetChanged then rebinds every
                                                    // row, so later rows pick up their new positions.
                                                    frensList.remove(position);
                                                    notifyDataSetChanged();
                                                    // The count is set from the local list right away
                                                    // and set again when the reload below finishes.
                                                    MusicApp.app.friendCount = frensList.size();
                                                    getFrenListFromParse();
                                                }
                                            });
                                        } else {
                                            progressDialog.dismiss();
                                            Crouton.cancelAllCroutons();
                                            Crouton.makeText((RecommendFrenListActivity) context, "Something went wrong. Try Again.", Style.ALERT).show();
                                        }
                                    }
                                });
                            }
                        })
                        .negativeText("No")
                        .show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return frensList.size();
    }

    /**
     * Rows are clickable in both modes, but onClick acts only when a video item was given.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context mCon;
        private TextView name;
        private TextView btnRemoveFren;
        CircleImageView proPic;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mCon = itemView.getContext();
            name = (TextView) itemView.findViewById(R.id.name);

            /**
             * when clicking, if it is for recommendation->recommend else unfriend
             */
            btnRemoveFren = (TextView) itemView.findViewById(R.id.btnAddFren);
            proPic = (CircleImageView) itemView.findViewById(R.id.proPic);
        }

        @Override
        public void onClick(View v) {
            if (videoItem != null) {
                new MaterialDialog.Builder(mCon)
                        .title("Recommend to a friend")
                        .customView(R.layout.custom_send_msg_dialog, true)
                        .positiveText("Recommend")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // msg comes from the custom view set with customView, and its text
                                // becomes the saved "message" field.
                                TextView msg = (TextView) dialog.findViewById(R.id.message);

                                final ProgressDialog progressDialog = new ProgressDialog(mCon);
                                progressDialog.setMessage("Please wait...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();

                                // The friend is read at the holder's current adapter position when
                                // the dialog is confirmed, not at a position captured at bind
                                // time.
                                Friends fren = frensList.get(getAdapterPosition());
                                /**
                                 * Send Push Notification
                                 */
                                ParseUser parseUser = ParseUser.getCurrentUser();
                                ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
                                // The push goes only to installations whose usrObjId equals the
                                // friend's object id.
                                pushQuery.whereEqualTo("usrObjId", fren.frenObj.ObjectId);

                                // Send the push notification
                                ParsePush push = new ParsePush();
                                push.setQuery(pushQuery); // Set our Installation query
                                // For a sender name N and a video title T the text is "N
                                // recommended you a song T.". The push is sent without a callback,
                                // so only the save below decides the message the user sees.
                                push.setMessage(parseUser.getString("name") + " recommended you a song " + videoItem.title + ".");
                                push.sendInBackground();
                                // Adds the notificaton data to save

                                ParseObject parseObject = new ParseObject("Recommendations");
                                parseObject.put("description", videoItem.title);
                                parseObject.put("videoId", videoItem.id);
                                parseObject.put("picUrl", videoItem.thumbnailURL);
                                parseObject.put("message", msg.getText().toString());
                                // createWithoutData builds pointers from bare ids, so sender and
                                // receiver are stored as references to _User rows without fetching
                                // them.
                                parseObject.put("sender", ParseObject.createWithoutData("_User", parseUser.getObjectId()));
                                parseObject.put("receiver", ParseObject.createWithoutData("_User", fren.frenObj.ObjectId));
                                parseObject.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        // The possibly null error is handed to the activity, which
                                        // picks the message; the progress dialog closes either
                                        // way.
                                        progressDialog.dismiss();
                                        ((RecommendFrenListActivity) context).showCrouton(e);
                                    }
                                });
                            }
                        })
                        .negativeText("Cancel")
                        .show();
            }

        }
    }

    /**
     * Reloads the Friends rows where the current user is on either side. The
     * include calls make the user pointers arrive fetched, so name and profilePic are readable. On
     * error the global list is left as it was. This adapter's own frensList is not changed.
     */
    void getFrenListFromParse() {
        String me = ParseUser.getCurrentUser().getObjectId();
        ParseQuery<ParseObject> userQuery = ParseQuery.getQuery("Friends");
        // Both conditions compare pointer columns, so the user's id is wrapped in a _User pointer
        // built without a fetch; ParseQuery.or then merges the two queries into one request.
        userQuery.whereEqualTo("usrObjId", ParseObject.createWithoutData("_User", me));
        ParseQuery<ParseObject> frenQuery = ParseQuery.getQuery("Friends");
        frenQuery.whereEqualTo("frenObjId", ParseObject.createWithoutData("_User", me));
        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        queries.add(userQuery);
        queries.add(frenQuery);
        ParseQuery<ParseObject> query = ParseQuery.or(queries);
        query.include("usrObjId");
        query.include("frenObjId");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> listObj, ParseException e) {
                if (e == null) {
                    ParseUser parseUser = ParseUser.getCurrentUser();
                    ArrayList<Friends> friendsList = new ArrayList<>();
                    for (ParseObject pObj : listObj) {
                        ParseUser usr = pObj.getParseUser("usrObjId");
                        ParseUser frend = pObj.getParseUser("frenObjId");

                        // Repeats the query's condition on the client and keeps only rows where
                        // the current user is usrObjId or frenObjId.
                        if (usr.getObjectId().toString().equals(parseUser.getObjectId()) || frend.getObjectId().toString().equals(parseUser.getObjectId())) {
                            User user = new User();
                            user.ObjectId = usr.getObjectId();
                            user.name = usr.getString("name");
                            user.proPic = usr.getParseFile("profilePic");

                            // Both sides are copied as stored, so in a given entry the current
                            // user may be either usrObj or frenObj.
                            User fren = new User();
                            fren.ObjectId = frend.getObjectId();
                            fren.name = frend.getString("name");
                            fren.proPic = frend.getParseFile("profilePic");

                            Friends friend = new Friends();
                            friend.usrObj = user;
                            friend.frenObj = fren;
                            friend.status = pObj.getString("status");
                            friend.objectId = pObj.getObjectId();
                            friend.createdAt = pObj.getCreatedAt().toString();

                            friendsList.add(friend);
                        }
                    }
                    // The app-wide list and count are replaced only on success, and both come from
                    // the same new list.
                    MusicApp.app.frenList = friendsList;
                    MusicApp.app.friendCount = friendsList.size();
                }
            }
        });
    }
}
