/*
 * Tests the video suggestion screen. It is reached from a song's options sheet in All Songs, or
 * opened directly with trackName and from extras. The screen searches videos for the song and
 * hands the tapped result to its flow. An update is saved as a feed post and a Facebook share is
 * published. A recommendation goes to a friend picker, saved with a push, and a Viber share is
 * sent to that app. The last test covers no matches, a missing Viber app and no network.
 */
package com.branelix.musicplayer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.device.Backend;
import com.branelix.musicplayer.device.Dialogs;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;
import com.branelix.musicplayer.models.YoutubeVideoItem;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SuggestTest extends RunsOnPhone {

    /** Opens the All Songs options sheet of a song and picks the option. */
    private SuggestActivity_ suggest(NavigationActivity_ main, int song, String option) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Waits for the All Songs tab to settle after switching to it, before reading its rows.
        Screens.pass(1000);
        row((RecyclerView) main.findViewById(R.id.rvAllSongs), song).findViewById(R.id.imgMore).performClick();
        Dialogs.pick(option);
        // The picked option starts the suggestion screen, which is then built from that started
        // intent.
        return Screens.open(SuggestActivity_.class);
    }

    private static List<String> results(SuggestActivity_ suggest) {
        RecyclerView list = (RecyclerView) suggest.findViewById(R.id.recyclerView);
        // Results arrive asynchronously, so the list is read only after the search sets its
        // adapter.
        Screens.waitUntil(() -> list.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(row(list, i), R.id.video_title));
        }
        return titles;
    }

    /**
     * Builds the screen straight from its intent extras, bypassing the options sheet; from selects
     * which flow a tapped result takes.
     */
    private static SuggestActivity_ open(Context context, String trackName, String from) {
        return Robolectric.buildActivity(SuggestActivity_.class,
                SuggestActivity_.intent(context).trackName(trackName).from(from).get()).setup().get();
    }

    @Test
    public void anUpdateIsPostedForTheFeedThenSharedToFacebookWhenTicked() throws Exception {
        NavigationActivity_ main = openMain();
        signIn(main, Backend.uniqueName("Ann")).finish();
        String me = ParseUser.getCurrentUser().getObjectId();

        // Row 4 of All Songs is Sunrise Song; the search text joins the track name and artist with
        // " by ".
        SuggestActivity_ update = suggest(main, 4, "Post an update");
        assertEquals("Sunrise Song by Ann Band", update.getIntent().getStringExtra("trackName"));
        assertEquals(View.VISIBLE, update.findViewById(R.id.llShare).getVisibility());
        assertEquals("Sunrise Song - Ann Band (Official Video)", results(update).get(0));
        // Tapping btnFbShareDisable ticks the box and btnFbShareEnable clears it, so the post
        // below is made with it cleared.
        click(update, R.id.btnFbShareDisable);
        assertTrue(((CheckBox) update.findViewById(R.id.checkboxShare)).isChecked());
        click(update, R.id.btnFbShareEnable);
        assertEquals(false, ((CheckBox) update.findViewById(R.id.checkboxShare)).isChecked());

        row((RecyclerView) update.findViewById(R.id.recyclerView), 0).performClick();
        Screens.waitUntil(update::isFinishing);
        // The post is found through its usrObjId pointer to the signed-in user. It holds the
        // tapped result's title, video id and default thumbnail URL.
        JSONObject post = Backend.find("Activity", "{\"usrObjId\":" + Backend.pointer(me) + "}").getJSONObject(0);
        assertEquals("Sunrise Song - Ann Band (Official Video)", post.getString("description"));
        assertEquals("sUnR1seS0ng", post.getString("videoId"));
        assertEquals("https://i.ytimg.com/vi/sUnR1seS0ng/default.jpg", post.getString("picUrl"));

        SuggestActivity_ shared = suggest(main, 1, "Share on Facebook");
        // The Facebook flow starts with the box ticked.
        assertTrue(((CheckBox) shared.findViewById(R.id.checkboxShare)).isChecked());
        assertEquals(View.GONE, shared.findViewById(R.id.llShare).getVisibility());
        assertEquals("Blue River (Acoustic Cover)", results(shared).get(0));
        row((RecyclerView) shared.findViewById(R.id.recyclerView), 0).performClick();
        Screens.waitUntil(shared::isFinishing);
        // The toast confirms the share, and the first SimpleFacebook log line holds the published
        // feed fields. Those are the "Currently listening to" name, the watch link built from the
        // video id and the caption.
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        String published = ShadowLog.getLogsForTag("SimpleFacebook").get(0).msg;
        assertTrue(published.contains("name=Currently listening to Blue River (Acoustic Cover)"));
        assertTrue(published.contains("link=https://www.youtube.com/watch?v=bLu3R1ver01"));
        assertTrue(published.contains("caption=Musicale | Music Player"));

        // A screen rebuilt while Facebook had the user gets Facebook's answer before it resumes.
        SuggestActivity_ rebuilt = Robolectric.buildActivity(SuggestActivity_.class, shared.getIntent()).create().start().get();
        // There is no assertion: delivering result code 1 to a created and started but not yet
        // resumed screen must simply not throw.
        Shadows.shadowOf(rebuilt).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void aRecommendationIsSavedForTheFriendWithItsMessageAndPushed() throws Exception {
        NavigationActivity_ main = openMain();
        // Dropping the first four characters leaves a suffix used to tag both the signed-in user's
        // name and the friend's name.
        String word = Backend.uniqueName("Ann").substring(4);
        signIn(main, "Ann " + word).finish();
        String me = ParseUser.getCurrentUser().getObjectId();
        String bob = Backend.person("Bob " + word);
        // Saves an accepted Friends row from the new person to the signed-in user, which makes
        // that person the one entry in the friend picker.
        Backend.save("Friends", "{\"usrObjId\":" + Backend.pointer(bob) + ",\"frenObjId\":" + Backend.pointer(me) + ",\"status\":\"accepted\"}");

        SuggestActivity_ recommend = suggest(main, 0, "Recommend");
        // The stored name of row 0 is Autumn Leaves (Live), but the search text leaves out the
        // bracketed part.
        assertEquals("Autumn Leaves by Jazz Trio", recommend.getIntent().getStringExtra("trackName"));
        assertEquals("Autumn Leaves - Jazz Trio", results(recommend).get(0));
        row((RecyclerView) recommend.findViewById(R.id.recyclerView), 0).performClick();
        Intent pick = Screens.nextStarted();
        // The tapped result goes to the friend picker as a serialized YoutubeVideoItem in
        // videoItem.
        assertEquals("aUtUmnL3av5", ((YoutubeVideoItem) pick.getSerializableExtra("videoItem")).id);
        RecommendFrenListActivity_ friends = Screens.open(RecommendFrenListActivity_.class, pick);
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.recyclerView);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // An accepted friend's row hides its add-friend button.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btnAddFren).getVisibility());

        row(list, 0).performClick();
        // The typed message is saved along with the video when Recommend is confirmed in the
        // dialog.
        Dialogs.type("You will love it");
        Dialogs.click("Recommend");
        Screens.waitUntil(friends::isFinishing);
        JSONObject saved = Backend.find("Recommendations", "{\"receiver\":" + Backend.pointer(bob) + "}").getJSONObject(0);
        assertEquals("Autumn Leaves - Jazz Trio", saved.getString("description"));
        assertEquals("You will love it", saved.getString("message"));
        assertEquals("aUtUmnL3av5", saved.getString("videoId"));
        assertEquals(me, saved.getJSONObject("sender").getString("objectId"));
        // The push is sent asynchronously; its text names the sender and the video title.
        Screens.waitUntil(() -> Backend.pushesTo(bob).size() == 1);
        assertEquals("Ann " + word + " recommended you a song Autumn Leaves - Jazz Trio.", Backend.pushesTo(bob).get(0));
    }

    @Test
    public void noMatchNoNetworkAndViberWithAndWithoutTheApp() {
        NavigationActivity_ main = openMain();
        // Keywords with no matching video show the empty-result message.
        showsText(open(main, "Qwxz Plmokn", "viber"), "No data found.");

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Only a mail app answers a plain-text send, so the Viber flow finds no Viber app, toasts
        // and finishes.
        Shadows.shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, mail);
        SuggestActivity_ noViber = open(main, "City Lights by Night Crew", "viber");
        row((RecyclerView) noViber.findViewById(R.id.recyclerView), 0).performClick();
        assertEquals("Oops!! Viber is not installed.", ShadowToast.getTextOfLatestToast());
        assertTrue(noViber.isFinishing());

        ResolveInfo viber = new ResolveInfo();
        viber.activityInfo = new ActivityInfo();
        viber.activityInfo.packageName = "com.viber.voip";
        viber.activityInfo.name = "com.viber.voip.WelcomeShareActivity";
        Shadows.shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, viber);
        SuggestActivity_ withViber = open(main, "City Lights by Night Crew", "viber");
        assertEquals("City Lights - Night Crew", results(withViber).get(0));
        row((RecyclerView) withViber.findViewById(R.id.recyclerView), 0).performClick();
        // The started intent carries the real send in EXTRA_INTENT, as a chooser intent does. That
        // inner send is limited to the Viber package and has the short video link on the line
        // before the title.
        Intent shared = Screens.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.viber.voip", shared.getPackage());
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Shared via Musicale:"));
        assertTrue(text.contains("https://youtu.be/c1tyL1ghts0\nCity Lights - Night Crew"));

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the phone as offline.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        SuggestActivity_ offline = open(main, "City Lights by Night Crew", "update");
        assertTrue(Screens.texts(offline).contains("No Internet Connection."));
        // While offline, the screen shows its no-connection message and the ad view stays visible.
        assertTrue(offline.findViewById(R.id.adView).isShown());
    }
}
