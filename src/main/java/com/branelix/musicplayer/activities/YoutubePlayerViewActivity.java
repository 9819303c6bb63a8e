/*
 * Plays one YouTube video whose id and post details arrive as intent extras, and offers actions on
 * it. onCreate reads the extras, fills the header views, starts the player view and wires the
 * buttons. Recommend and the floating button's sheet open SuggestActivity_ with the song name and
 * a source tag. Share publishes a feed post through SimpleFacebook, and download loads a converter
 * page in a WebView and hands the file it serves to DownloadManager. The video is cued only once
 * onInitializationSuccess is called, and the SimpleFacebook instance is fetched again in onResume
 * and onActivityResult.
 */
package com.branelix.musicplayer.activities;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.utils.Utilities;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.parse.ParseUser;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * The player view's initialize call in onCreate passes this activity as the listener, so
 * onInitializationSuccess is reached through the base class.
 */
public class YoutubePlayerViewActivity extends YouTubeFailureRecoveryActivity {

    TextView msg;
    TextView tvUsername;
    TextView title;
    TextView tvDate;

    ImageView btnBack;
    Button recommend;
    Button share;
    Button download;

    ProgressDialog progressDialog;
    FloatingActionButton fabBtn;

    /**
     * Filled from intent extras; each stays null when the caller left its extra out.
     */
    String date;
    String picUrl;
    String videoId;
    String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        // Read once; the login checks in recommend and shareSong use this value, so a login made
        // while this screen is open is not seen.
        parseUser = ParseUser.getCurrentUser();
        if(getIntent()!=null){
            videoId = getIntent().getStringExtra("videoId");
            songName = getIntent().getStringExtra("songName");
            message = getIntent().getStringExtra("message");
            username = getIntent().getStringExtra("username");
            date = getIntent().getStringExtra("date");
            picUrl = getIntent().getStringExtra("picUrl");
        }

        btnBack = (ImageView) findViewById(R.id.btnBack);
        download = (Button) findViewById(R.id.btnDownload);
        recommend = (Button) findViewById(R.id.btnRecommend);
        share = (Button) findViewById(R.id.btnShare);
        msg = (TextView) findViewById(R.id.msg);
        title = (TextView) findViewById(R.id.title);
        tvUsername = (TextView) findViewById(R.id.username);
        tvDate = (TextView) findViewById(R.id.tvDate);
        fabBtn = (FloatingActionButton) findViewById(R.id.fabBtn);

        // Only the message is null-checked; Html.fromHtml renders its markup as styled text.
        if(message!=null)
        msg.setText(Html.fromHtml(message));
        tvUsername.setText(username);
        // The raw date extra is reformatted by Utilities.convertDate before display.
        tvDate.setText(Utilities.convertDate(date));

        title.setText(songName);

        YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // Initialization is asynchronous; the API key comes from resources and the result arrives
        // at onInitializationSuccess.
        youTubeView.initialize(getString(R.string.youtube_api), this);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicApp.app.resume = false;
                finish();
            }
        });

        recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recommending needs a logged-in user with a session token; otherwise an alert
                // asks the user to log in.
                if(parseUser!=null && parseUser.getSessionToken()!=null) {
                    SuggestActivity_.intent(YoutubePlayerViewActivity.this)
                            .extra("trackName", songName)
                            .extra("from", "recommend").start();
                }else{
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(YoutubePlayerViewActivity.this,
                            "Please, log in.", Style.ALERT).show();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook();
            }
        });

        fabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet reports the chosen menu item id as which; ids other than the four
                // cases do nothing.
                new BottomSheet.Builder(YoutubePlayerViewActivity.this)
                        .title("Choose Options")
                        .sheet(R.menu.menu_bottom_sheet_yt)
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case R.id.update:
                                        shareSong("update");
                                        break;
                                    case R.id.recommend:
                                        shareSong("recommend");
                                        break;
                                    case R.id.facebook:
                                        shareSong("fb");
                                        break;
                                    case R.id.viber:
                                        shareSong("viber");
                                        break;
                                }
                            }
                        }).show();
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A local dialog, separate from the field used by shareToFacebook. It is
                // cancelable, so the user can close it if no download ever starts.
                final ProgressDialog progressDialog =  new ProgressDialog(YoutubePlayerViewActivity.this);
                progressDialog.setMessage("Downloading song...");
                progressDialog.setCancelable(true);
                progressDialog.show();

                WebView webView = (WebView) findViewById(R.id.webView);
                // The video's watch URL is passed as the video parameter of the converter page.
                webView.loadUrl("https://youtubeinmp3.com/fetch/?video=http://www.youtube.com/watch?v="+videoId);
                System.out.println("download download");
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {
                        // A load error only shows a toast; the dialog stays up until the user
                        // cancels it.
                        Toast.makeText(YoutubePlayerViewActivity.this,
                                "Error playing song.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Only HTTPS pages are followed, so no one on the way can swap the page.
                        if (url.startsWith("https://")) {
                            view.loadUrl(url);
                        }
                        // Returning true stops the WebView from loading the URL itself, so
                        // non-HTTPS links are dropped and HTTPS ones are loaded explicitly.
                        return true;
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {}

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        System.out.println(">>>>>>>>>>>>"+url);
                    }
                });

                // hand the converted file over to the system download manager
                webView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        // Dismissed first, so the dialog closes whether the download is accepted
                        // or refused.
                        progressDialog.dismiss();
                        // A file offered over plain HTTP is refused with a toast.
                        if (!url.startsWith("https://")) {
                            Toast.makeText(YoutubePlayerViewActivity.this,
                                    "Error playing song.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setDescription("Downloading song..");
                        request.setTitle(songName+".mp3");
                        // Lets the media scanner index the finished file so music apps can list
                        // it.
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        // The file name passes through downloadFileName, so a song named "AC/DC
                        // Live" is saved as "AC_DC Live.mp3" directly in Downloads.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName(songName));
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        // The system service performs the download and shows a notification when
                        // it completes.
                        dm.enqueue(request);
                    }
                });
            }
        });
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        // When wasRestored is true the player restored its own state, so cueing again would
        // restart the video; only a fresh start cues and plays.
        if (!wasRestored) {
            player.cueVideo(videoId);
            player.play();
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        // The same view that was initialized in onCreate.
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    /**
     * Publishes a feed post linking the video's watch page, with picUrl as its image.
     * mSimpleFacebook is set in onResume, which runs before any button can be pressed. The dialog
     * cannot be cancelled and is closed only by onPublishListener.
     */
    public void shareToFacebook(){
        progressDialog = new ProgressDialog(YoutubePlayerViewActivity.this);
        progressDialog.setMessage("Sharing on facebook...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        System.out.println("fb share");
        final String name = "Currently listening to "+songName;
        final String description =
        "Musicale - Listen and share your favourite taste in music among friends. " +
        "Now listen to your favourite songs and share them with your musicale circle. " +
        "Musicale music player can play both audio and video files in the same playlist. " +
        "The best part - let your friends know the latest songs you are grooving to in musicale. " +
        "Simply recommend the latest songs on your playlist to your friends on musicale circle. " +
        "Adding friend is as easy. Login through Facebook and add anyone on your friend list " +
        "who is already using musicale. You also get to share the songs you are humming to " +
        "on Facebook and Viber. Musicale is a perfect combination of music and friends - " +
        "a music player to play, share and enjoy.";
        final String caption = "Musicale | Music Player";
        final String link = "https://www.youtube.com/watch?v=" + videoId;
        final String picture = picUrl;
        Feed feed = new Feed.Builder()
                .setName(name)
                .setCaption(caption)
                .setDescription(description)
                .setPicture(picture)
                .setLink(link)
                .build();
        mSimpleFacebook.publish(feed, onPublishListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A recreated screen gets its result before onResume.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        // SimpleFacebook gets the login or publish result before the base class handles it.
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onComplete and onFail close the dialog and leave the screen; onException only closes the
     * dialog and stays.
     */
    OnPublishListener onPublishListener = new OnPublishListener() {
        @Override
        public void onComplete(String id) {
            Log.i("SuggestActivity", "Published successfully. The new post id = " + id);
            Toast.makeText(YoutubePlayerViewActivity.this, "Shared", Toast.LENGTH_SHORT).show();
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
            Toast.makeText(YoutubePlayerViewActivity.this, "Error", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            MusicApp.app.resume = false;
            onBackPressed();
        }

        @Override
        public void onException(Throwable throwable) {
            super.onException(throwable);
            System.out.println("fb share"+throwable.getMessage());
            Toast.makeText(YoutubePlayerViewActivity.this, "Error", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    };

    /**
     * Declared below the methods that use them, which Java allows for fields.
     */
    ParseUser parseUser;
    String songName;
    String message;
    SimpleFacebook mSimpleFacebook;

    /**
     * Both slash kinds become underscores, so a song name cannot add folders below Downloads.
     */
    private static String downloadFileName(String name) {
        return (name + ".mp3").replace('/', '_').replace('\\', '_');
    }

    void shareSong(String option){
        // The match ignores case. The "viber" option opens SuggestActivity_ without a login; every
        // other option needs a session token, and the option is passed on as the "from" extra.
        if(option.equalsIgnoreCase("viber")){
            SuggestActivity_.intent(this)
                    .extra("trackName", songName)
                    .extra("from", option).start();
        }else if(parseUser!=null && parseUser.getSessionToken()!=null){
            SuggestActivity_.intent(this)
                    .extra("trackName",songName)
                    .extra("from",option).start();
        }else{
            Crouton.cancelAllCroutons();
            Crouton.makeText(this, "Please, log in.", Style.ALERT).show();
        }
    }
}
