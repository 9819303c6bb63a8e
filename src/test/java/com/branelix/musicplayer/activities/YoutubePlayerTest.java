/*
 * Exercises the video player screen, launched with a fixed set of intent extras, by checking the
 * shown details and then each action button. Signed out, recommend asks the user to log in and
 * share fails with an "Error" toast. The download path loads a converter page in the WebView and
 * hands the listener's file to DownloadManager. The picker reached from the floating button starts
 * an activity tagged with the track name. Signed in, recommend opens the suggest screen, and share
 * reports success and logs the published post.
 */
package com.branelix.musicplayer.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.device.Backend;
import com.branelix.musicplayer.device.Dialogs;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;
import com.branelix.musicplayer.utils.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class YoutubePlayerTest extends RunsOnPhone {

    /**
     * A fixed timestamp rendered by Date.toString, so the expected date text can be computed with
     * the same Utilities.convertDate the screen output is compared against.
     */
    private final String date = new Date(1457188200000L).toString();

    /**
     * Launches the fully set-up player with the video id, song name, HTML message, recommender
     * line and date that the assertions look for.
     */
    private YoutubePlayerViewActivity player(Context context) {
        Intent intent = new Intent(context, YoutubePlayerViewActivity.class)
                .putExtra("videoId", "sUnR1seS0ng")
                .putExtra("songName", "Sunrise Song - Ann Band")
                .putExtra("message", "<b>Hear</b> this")
                .putExtra("username", "Recommended by Bob")
                .putExtra("date", date);
        return Robolectric.buildActivity(YoutubePlayerViewActivity.class, intent).setup().get();
    }

    private static String shown(YoutubePlayerViewActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheVideoShowsItsDetailsAndDownloadsWhatTheConverterOffers() {
        NavigationActivity_ main = openMain();
        YoutubePlayerViewActivity player = player(main);

        assertEquals("Playing video sUnR1seS0ng", shown(player, R.id.youtube_view));
        assertEquals("Sunrise Song - Ann Band", shown(player, R.id.title));
        assertEquals("Recommended by Bob", shown(player, R.id.username));
        // The message extra carries HTML tags, yet the view must show only their text.
        assertEquals("Hear this", shown(player, R.id.msg));
        assertEquals(Utilities.convertDate(date), shown(player, R.id.tvDate));

        // No user is signed in yet, so recommending is refused with a prompt instead of opening
        // another screen.
        click(player, R.id.btnRecommend);
        showsText(player, "Please, log in.");

        // The floating button opens a picker; its share entry starts an activity whose extras
        // carry the source tag and the track name.
        click(player, R.id.fabBtn);
        Dialogs.pick("Share on Viber");
        Intent viber = Screens.nextStarted();
        assertEquals("viber", viber.getStringExtra("from"));
        assertEquals("Sunrise Song - Ann Band", viber.getStringExtra("trackName"));

        // Download loads the converter page for this video id; the test then fires the page's
        // download listener itself, and exactly one DownloadManager request must follow, titled
        // with the song name plus ".mp3" and pointing at the offered file.
        click(player, R.id.btnDownload);
        WebView page = (WebView) player.findViewById(R.id.webView);
        assertEquals("https://youtubeinmp3.com/fetch/?video=http://www.youtube.com/watch?v=sUnR1seS0ng",
                Shadows.shadowOf(page).getLastLoadedUrl());
        Shadows.shadowOf(page).getDownloadListener().onDownloadStart("https://youtubeinmp3.com/download/sunrise.mp3",
                "agent", "attachment", "audio/mpeg", 4000000);
        ShadowDownloadManager downloads = Shadows.shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("Sunrise Song - Ann Band.mp3", Shadows.shadowOf(request).getTitle().toString());
        assertEquals("https://youtubeinmp3.com/download/sunrise.mp3", Shadows.shadowOf(request).getUri().toString());

        // Sharing while signed out ends in an "Error" toast and closes the player.
        click(player, R.id.btnShare);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void signedInItRecommendsAndSharesToFacebook() {
        NavigationActivity_ main = openMain();
        // Signing in first changes both outcomes: recommend now opens the suggest screen and share
        // succeeds.
        signIn(main, Backend.uniqueName("Ann")).finish();
        YoutubePlayerViewActivity player = player(main);

        click(player, R.id.btnRecommend);
        Intent recommend = Screens.nextStarted();
        assertEquals(SuggestActivity_.class.getName(), recommend.getComponent().getClassName());
        assertEquals("recommend", recommend.getStringExtra("from"));

        click(player, R.id.btnShare);
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        // The published payload is read back from the first log entry under that tag; it must
        // carry the song name and the watch link for the same video id.
        String published = ShadowLog.getLogsForTag("SimpleFacebook").get(0).msg;
        assertTrue(published.contains("name=Currently listening to Sunrise Song - Ann Band"));
        assertTrue(published.contains("link=https://www.youtube.com/watch?v=sUnR1seS0ng"));
    }
}
