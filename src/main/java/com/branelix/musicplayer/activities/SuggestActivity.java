/*
 * Shows video suggestions for a track name and lets the user share a chosen one. init reads the
 * from and trackName extras and sets up the share controls. It then starts a YouTube search on a
 * plain thread, and the result is posted back through handler to updateViews, which hands the
 * items, this activity and from to SuggestAdapter. It also loads a banner ad. The Facebook path
 * publishes a feed through the SimpleFacebook instance taken in onResume. onPublishListener then
 * dismisses the progress dialog, and on success or failure it leaves the screen.
 */
package com.branelix.musicplayer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.adapters.SuggestAdapter;
import com.branelix.musicplayer.models.YoutubeVideoItem;
import com.branelix.musicplayer.utils.NetworkStatus;
import com.branelix.musicplayer.utils.YoutubeConnector;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.ParseUser;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Story;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_suggest)
public class SuggestActivity extends AppCompatActivity {

    @ViewById
    Toolbar toolbar;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    ProgressBar progressBar;
    @ViewById
    TextView msg;
    @ViewById
    TextView btnFbShareDisable, btnFbShareEnable;
    @ViewById
    CheckBox checkboxShare;
    @ViewById
    AdView adView;
    @ViewById
    RelativeLayout llShare;
    /**
     * Decides the share UI: "update" shows the share row and "fb" pre-checks the share box. It
     * must be non-null, since init calls equalsIgnoreCase on it.
     */
    @Extra
    String from;
    /**
     * Search keywords, passed unchanged to YoutubeConnector.search.
     */
    @Extra
    String trackName;
    ParseUser parseUser;
    /**
     * Created while the activity is constructed on the UI thread, so runnables posted to it from
     * the search thread run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Assigned only in shareToFacebook. The publish callbacks dismiss it, so they rely on that
     * method having shown it first.
     */
    ProgressDialog progressDialog;

    /**
     * Refreshed in both onResume and onActivityResult.
     */
    SimpleFacebook mSimpleFacebook;

    /**
     * Written by the search thread and read by the runnable it posts. The Handler post orders the
     * write before the read.
     */
    List<YoutubeVideoItem> searchResults;

    @AfterViews
    void init() {

        initToolbar();

        parseUser = ParseUser.getCurrentUser();

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The two checks are independent. "update" only shows the row, while "fb" checks the box
        // but leaves the row hidden.
        if (from.equalsIgnoreCase("update")) {
            llShare.setVisibility(View.VISIBLE);
        } else {
            llShare.setVisibility(View.GONE);
        }
        if (from.equalsIgnoreCase("fb")) {
            checkboxShare.setChecked(true);
        }

        // The bar is shown before the connectivity check, so the offline branch has to hide it
        // again.
        progressBar.setVisibility(View.VISIBLE);
        if (NetworkStatus.hasInternetConnection(this))
            searchOnYoutube(trackName);
        else{
            progressBar.setVisibility(View.GONE);
            msg.setText("No Internet Connection.");
            msg.setVisibility(View.VISIBLE);
        }

        // The ad loads whether or not the search was started.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void updateViews(List<YoutubeVideoItem> videoItems) {
        progressBar.setVisibility(View.GONE);
        // A null result and an empty list are handled alike: the message shows and no adapter is
        // set.
        if (videoItems == null || videoItems.isEmpty()) {

            progressBar.setVisibility(View.GONE);
            msg.setText("No data found.");
            msg.setVisibility(View.VISIBLE);
        } else {
            SuggestAdapter adapter = new SuggestAdapter(this, videoItems, from);
            recyclerView.setAdapter(adapter);
        }
    }

    void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.primaryColor));
        // Replaces the default activity label in the action bar.
        getSupportActionBar().setTitle("Did you mean:");
    }

    @OptionsItem(android.R.id.home)
    void back() {
        MusicApp.app.resume = false;
        onBackPressed();
    }

    /**
     * Swaps which button is visible and checks the box. The box state, not the buttons, is what
     * shareToFacebook reads to decide whether to publish.
     */
    @Click(R.id.btnFbShareDisable)
    void setBtnFbShareDisable() {
        btnFbShareDisable.setVisibility(View.GONE);
        btnFbShareEnable.setVisibility(View.VISIBLE);
        checkboxShare.setChecked(true);
    }

    /**
     * The reverse swap. It unchecks the box, so a later shareToFacebook just closes the screen
     * without posting.
     */
    @Click(R.id.btnFbShareEnable)
    void setBtnFbShareEnable() {
        btnFbShareDisable.setVisibility(View.VISIBLE);
        btnFbShareEnable.setVisibility(View.GONE);
        checkboxShare.setChecked(false);
    }

    private void searchOnYoutube(final String keywords) {
        // The network search runs off the UI thread. updateViews touches views, so it is posted
        // back through handler instead of being called here.
        new Thread() {
            public void run() {
                YoutubeConnector yc = new YoutubeConnector(SuggestActivity.this);
                searchResults = yc.search(keywords);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateViews(searchResults);
                    }
                });
            }
        }.start();
    }


    /**
     * With the box checked, shows a non-cancelable dialog and publishes a feed built from the
     * item's title, id and thumbnail. showDialog is passed straight to SimpleFacebook's publish.
     * With the box unchecked, nothing is posted and the screen closes at once. The dialog stays up
     * until onPublishListener reports complete, fail or exception.
     */
    public void shareToFacebook(final YoutubeVideoItem song, boolean showDialog) {

        if (checkboxShare.isChecked()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Sharing on facebook...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            System.out.println("fb share");
            String name = "Currently listening to " + song.title;
            String description = "Musicale - Listen and share your favourite taste in music among friends. Now listen to your favourite songs and share them with your musicale circle. Musicale music player can play both audio and video files in the same playlist. The best part - let your friends know the latest songs you are grooving to in musicale. Simply recommend the latest songs on your playlist to your friends on musicale circle. Adding friend is as easy. Login through Facebook and add anyone on your friend list who is already using musicale. You also get to share the songs you are humming to on Facebook and Viber. Musicale is a perfect combination of music and friends - a music player to play, share and enjoy.";
            String caption = "Musicale | Music Player";
            // The link is built from the item's id, so a share points at that exact video.
            String link = "https://www.youtube.com/watch?v=" + song.id;
            String picture = song.thumbnailURL;

            Feed feed = new Feed.Builder()
                    .setName(name)
                    .setCaption(caption)
                    .setDescription(description)
                    .setPicture(picture)
                    .setLink(link)
                    .build();
            mSimpleFacebook.publish(feed, showDialog, onPublishListener);
        } else {
            MusicApp.app.resume = false;
            onBackPressed();
        }
    }

    /**
     * Looks among apps that accept plain-text ACTION_SEND for one whose package or activity name
     * contains com.viber.voip. It pins the intent to the first match and opens a chooser, or shows
     * a toast when there is none. In every case the screen then closes right away. That includes
     * the case where no app handles text at all.
     */
    public void shareToViber(YoutubeVideoItem song) {
        boolean found = false;
        String msg = "Shared via Musicale: <br /> https://youtu.be/" + song.id + "<br />" + song.title;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
                share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName
                        .toLowerCase(Locale.getDefault()).contains(
                                "com.viber.voip")
                        || info.activityInfo.name.toLowerCase(
                        Locale.getDefault()).contains("com.viber.voip")) {
                    // Html.fromHtml turns the br tags into line breaks. Concatenating the result
                    // with "." converts it back to a plain String, so the extra holds text without
                    // markup.
                    share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg) + ".");
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found) {
                Log.d("Suggest Activity", "No viber");
                Toast.makeText(this, "Oops!! Viber is not installed.", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(Intent.createChooser(share, "Select"));
            }
        }
        MusicApp.app.resume = false;
        onBackPressed();
    }

    public void shareStory() {

        // create the object
        Story.StoryObject storyObject = new Story.StoryObject.Builder()
                .setUrl("http://www.youtube.com")
                .setNoun("song")
                .build();

        // create the action
        Story.StoryAction storyAction = new Story.StoryAction.Builder()
                .setAction("listen to")
                .build();

        // create the story
        Story story = new Story.Builder()
                .setObject(storyObject)
                .setAction(storyAction)
                .build();
        mSimpleFacebook.publish(story, onPublishListener);

    }

    /**
     * Listener for the feed publish. Complete and fail both dismiss the dialog and leave the
     * screen. An exception only dismisses it and keeps the user here to try again.
     */
    OnPublishListener onPublishListener = new OnPublishListener() {

        @Override
        public void onComplete(String postId) {
            Log.i("SuggestActivity", "Published successfully. The new post id = " + postId);
            Toast.makeText(SuggestActivity.this, "Shared", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            MusicApp.app.resume = false;
            onBackPressed();
        }

        @Override
        public void onThinking() {
            super.onThinking();
            System.out.println("fb share thinking...");
        }

        @Override
        public void onFail(String reason) {
            super.onFail(reason);
            System.out.println("fb share" + reason);
            Toast.makeText(SuggestActivity.this, "FB Share Failed. Please, try again!", Toast
                    .LENGTH_SHORT).show();
            progressDialog.dismiss();
            MusicApp.app.resume = false;
            onBackPressed();
        }

        @Override
        public void onException(Throwable throwable) {
            super.onException(throwable);
            System.out.println("fb share" + throwable.getMessage());
            Toast.makeText(SuggestActivity.this, "FB Error. Please, try again!", Toast
                    .LENGTH_SHORT).show();
            progressDialog.dismiss();
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Get instance of SimpleFacebook
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwards results to SimpleFacebook so its login or publish flow can finish. A recreated
        // screen gets its result before onResume, so the instance is taken here too.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
