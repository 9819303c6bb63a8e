/*
 * Lists incoming friend requests, each showing the requester's name, photo and date, with Accept
 * and Reject buttons. Accept sends a push to the requester's devices, fetches the request's
 * Friends row by objectId, sets its status to "accepted" and saves it. Reject fetches the same row
 * and deletes it. After either succeeds, the entry is removed from the list, which is shared with
 * the fragment, the adapter is notified and the fragment refreshes. On failure, a toast appears
 * and the tapped button works again.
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
import android.widget.Toast;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.fragments.FrenRequestFragment;
import com.branelix.musicplayer.models.Friends;
import com.branelix.musicplayer.utils.Utilities;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FrenRequestAdapter extends RecyclerView.Adapter<FrenRequestAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<Friends> frensList;
    private FrenRequestFragment fragment;


    public FrenRequestAdapter(Context context, ArrayList<Friends> list, FrenRequestFragment fragment) {
        try {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.frensList = list;
            this.fragment = fragment;

        } catch (NullPointerException err) {
            err.printStackTrace();
        }
    }

    @Override
    public FrenRequestAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.card_fren_request, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The current user is read on every bind; only its "name" is used, in the push text.
        final ParseUser parseUser = ParseUser.getCurrentUser();
        final Friends requester = frensList.get(position);
        // If the requester's user object or picture is null, filling stops here and the stack
        // trace is printed, but the buttons below are still wired.
        try {
            holder.name.setText(requester.usrObj.name);

            // Defaults to an empty array so that a failed getData still gives a zero-length
            // decode, which produces a null bitmap.
            byte[] data = new byte[]{};
            try {
                data = requester.usrObj.proPic.getData();

            } catch (ParseException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            holder.proPic.setImageBitmap(bitmap);
            holder.date.setText(Utilities.convertDate(requester.createdAt));

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents a second tap from starting another request while this one runs; only
                // the failure paths turn it back on.
                holder.btnAccept.setClickable(false);

                final ProgressDialog progressDialog = new ProgressDialog(context);
                // The user cannot close the dialog. It is dismissed when the fetch or the save
                // ends; a failure lets the button be tapped again.
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Accepting request...");
                progressDialog.show();


                // Find devices associated with these users
                ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
                // Targets installations whose "usrObjId" field equals the requester's ObjectId.
                pushQuery.whereEqualTo("usrObjId", requester.usrObj.ObjectId);

                // Send push notification to query
                ParsePush push = new ParsePush();
                push.setQuery(pushQuery); // Set our Installation query
                push.setMessage("Friend request accepted by " + parseUser.getString("name"));
                // The push goes out at once, before the fetch and save below and regardless of
                // their outcome.
                push.sendInBackground();

                ParseQuery query = ParseQuery.getQuery("Friends");
                // The request row is fetched by objectId, its status is set to "accepted" and it
                // is saved. The list and fragment change only after the save succeeds.
                query.getInBackground(requester.objectId, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e == null) {
                            object.put("status", "accepted");
                            object.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    progressDialog.dismiss();
                                    if (e != null) {
                                        holder.btnAccept.setClickable(true);
                                        Toast.makeText(context, "Something went wrong. Try Again.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Removes by the position captured at bind time;
                                    // notifyDataSetChanged then rebinds the visible rows, which
                                    // gives their listeners fresh positions.
                                    frensList.remove(position);
                                    notifyDataSetChanged();
                                    fragment.refresh();

                                }
                            });
                        } else {
                            progressDialog.dismiss();
                            holder.btnAccept.setClickable(true);
                            Toast.makeText(context, "Something went wrong. Try Again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            }
        });

        holder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled while the fetch and delete run, and is re-enabled only on
                // failure.
                holder.btnReject.setClickable(false);

                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Rejecting request...");
                progressDialog.show();

                ParseQuery query = ParseQuery.getQuery("Friends");
                query.getInBackground(requester.objectId, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e == null) {
                            // Rejecting deletes the row instead of changing its status, and no
                            // push is sent.
                            object.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(ParseException e) {
                                    progressDialog.dismiss();
                                    if (e != null) {
                                        holder.btnReject.setClickable(true);
                                        Toast.makeText(context, "Something went wrong. Try Again.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    frensList.remove(position);
                                    notifyDataSetChanged();
                                    fragment.refresh();

                                }
                            });

                        } else {
                            progressDialog.dismiss();
                            holder.btnReject.setClickable(true);
                            Toast.makeText(context, "Something went wrong. Try Again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            }
        });

    }

    @Override
    public int getItemCount() {
        return frensList.size();
    }


    /**
     * Holds the row's views; both buttons are TextViews that act as buttons.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        Context mCon;
        CircleImageView proPic;
        private TextView name, date;
        private TextView btnAccept, btnReject;

        public MyViewHolder(View itemView) {
            super(itemView);
            mCon = itemView.getContext();

            name = (TextView) itemView.findViewById(R.id.userName);
            date = (TextView) itemView.findViewById(R.id.tvDate);
            btnAccept = (TextView) itemView.findViewById(R.id.btnAccept);
            btnReject = (TextView) itemView.findViewById(R.id.btnReject);
            proPic = (CircleImageView) itemView.findViewById(R.id.proPic);

        }
    }

}
