/*
 * Tests the app's three paged lists against the local Parse server: the friends' activity feed,
 * received recommendations, and the user's own posts. Each test opens the main screen and signs in
 * a new person named Ann with a random suffix. It then saves rows for her and for other people
 * through Backend with the master key, opens the list, and checks ordering, the page pointers kept
 * in MusicApp.app, taps that start the YouTube player, post removal and the failure messages.
 * Server rows are tied to freshly created user ids, so rows left by earlier tests are not counted.
 */
package com.branelix.musicplayer.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.FacebookLoginActivity_;
import com.branelix.musicplayer.activities.NavigationActivity_;
import com.branelix.musicplayer.activities.YourPostsActivity_;
import com.branelix.musicplayer.activities.YoutubePlayerViewActivity;
import com.branelix.musicplayer.device.Backend;
import com.branelix.musicplayer.device.Dialogs;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;

public class FeedsTest extends RunsOnPhone {

    /**
     * me is the signed-in user's Parse objectId; word is the random suffix that every person in a
     * test shares.
     */
    private String me;
    private String word;

    private NavigationActivity_ signedIn() {
        NavigationActivity_ main = openMain();
        // uniqueName("Ann") gives for example "Ann Qxkzpwma", and dropping the first four
        // characters leaves "Qxkzpwma".
        word = Backend.uniqueName("Ann").substring(4);
        // Closing the profile screen leaves the main screen in front again.
        signIn(main, "Ann " + word).finish();
        me = ParseUser.getCurrentUser().getObjectId();
        return main;
    }

    /**
     * The song is pasted raw into the JSON, so it must contain no quotes; the video id becomes
     * "v-" plus the song, which the player tests check.
     */
    private static void post(String user, String song) {
        Backend.save("Activity", "{\"usrObjId\":" + Backend.pointer(user) + ",\"description\":\"" + song
                + "\",\"videoId\":\"v-" + song + "\",\"picUrl\":\"https://i.ytimg.com/vi/v-" + song + "/default.jpg\"}");
    }

    private static void recommend(String from, String to, String song, String message) {
        Backend.save("Recommendations", "{\"sender\":" + Backend.pointer(from) + ",\"receiver\":" + Backend.pointer(to)
                + ",\"description\":\"" + song + "\",\"message\":\"" + message + "\",\"videoId\":\"v-" + song
                + "\",\"picUrl\":\"https://i.ytimg.com/vi/v-" + song + "/default.jpg\"}");
    }

    /**
     * Waits until the adapter holds exactly count items, then reads each row through row() so that
     * rows off screen get scrolled to and bound first.
     */
    private static List<String> listed(RecyclerView list, int id, int count) {
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    /**
     * The first page of five and the next one it chains to have moved the pointer to 10; reading
     * the rows scrolls to the end, which asks for a further page each time, five rows on.
     */
    private static void pagedByFives(RecyclerView list, int count, IntSupplier pointer, Supplier<List<?>> rows) {
        // A page's loading row (null) counts as a row until the page comes.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && rows.get() != null && !rows.get().contains(null));
        // With seven or more rows, the first page (0–4) and the page it chains to (5–9) leave the
        // pointer at 10.
        assertEquals(10, pointer.getAsInt());
        // Scrolling to the last row makes the list ask for the next page.
        row(list, count - 1);
        Screens.waitUntil(() -> pointer.getAsInt() > 10 && !rows.get().contains(null));
        // The pointer grows by five per page even when a page brings no rows: seven rows give
        // pages ending at 10, then 15, while the row count stays at seven.
        assertEquals(0, pointer.getAsInt() % 5);
        assertEquals(count, rows.get().size());
    }

    @Test
    public void feedListsOwnAndFriendsPostsNewestFirstByPagesOfFiveAndRefreshes() {
        NavigationActivity_ main = signedIn();
        // Bob's accepted friendship makes his posts part of Ann's feed; Cat has no friendship with
        // Ann, so her C posts must never appear.
        String bob = Backend.person("Bob " + word), cat = Backend.person("Cat " + word);
        Backend.save("Friends", "{\"usrObjId\":" + Backend.pointer(bob) + ",\"frenObjId\":" + Backend.pointer(me) + ",\"status\":\"accepted\"}");
        for (int i = 1; i <= 7; i++) {
            // Odd songs are Bob's and even songs Ann's, saved in order so S7 is the newest.
            post(i % 2 == 0 ? me : bob, "S" + i);
            post(cat, "C" + i);
        }
        openActivityTab(main, 0);
        RecyclerView list = (RecyclerView) tab(main, ActivitiesFragment.class).getView().findViewById(R.id.recyclerView);

        pagedByFives(list, 7, () -> MusicApp.app.activitiesLastPointer, () -> MusicApp.app.activitiesList);
        assertEquals(java.util.Arrays.asList("Listening to S7.", "Listening to S6.", "Listening to S5.", "Listening to S4.",
                "Listening to S3.", "Listening to S2.", "Listening to S1."), listed(list, R.id.description, 7));
        // S7 is on top and, being odd, was posted by Bob.
        assertEquals("Bob " + word, text(row(list, 0), R.id.userName));

        post(me, "S8");
        // Refreshing only after the loading row is gone keeps the refresh from overlapping a page
        // that is still loading.
        Screens.waitUntil(() -> !MusicApp.app.activitiesList.contains(null));
        tab(main, ActivitiesFragment.class).onRefresh();
        Screens.waitUntil(() -> list.getAdapter().getItemCount() >= 8);
        assertEquals("Listening to S8.", text(row(list, 0), R.id.description));

        // After the refresh S8 is first, so row 1 is S7, whose video id is v-S7.
        row(list, 1).performClick();
        Intent player = Screens.nextStarted();
        assertEquals(YoutubePlayerViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("v-S7", player.getStringExtra("videoId"));
    }

    @Test
    public void recommendationsTabListsThoseReceivedNewestFirstAndOpensThePlayerWithTheMessage() {
        NavigationActivity_ main = signedIn();
        String bob = Backend.person("Bob " + word), cat = Backend.person("Cat " + word);
        for (int i = 1; i <= 6; i++) {
            recommend(bob, me, "R" + i, "Hear this " + i);
        }
        // A recommendation sent to Cat, which must not be among Ann's six.
        recommend(bob, cat, "Other", "Not for Ann");
        openActivityTab(main, 2);
        RecyclerView list = (RecyclerView) tab(main, RecommendationFragment.class).getView().findViewById(R.id.recyclerView);

        pagedByFives(list, 6, () -> MusicApp.app.recommendationLastPointer, () -> MusicApp.app.recommendationList);
        List<String> shown = listed(list, R.id.description, 6);
        // Newest first: R6 is at position 0 and R1 at position 5.
        assertEquals("Bob " + word + " recommended you a song R6.", shown.get(0));
        assertEquals("Bob " + word + " recommended you a song R1.", shown.get(5));

        row(list, 0).performClick();
        Intent player = Screens.nextStarted();
        assertEquals("v-R6", player.getStringExtra("videoId"));
        assertEquals("Hear this 6", player.getStringExtra("message"));
        // The player receives the sender's message and a "Recommended by" line along with the
        // video id.
        assertEquals("Recommended by Bob " + word, player.getStringExtra("username"));
    }

    @Test
    public void yourPostsListsOnlyYoursAndALongPressRemovesOne() {
        NavigationActivity_ main = signedIn();
        String bob = Backend.person("Bob " + word);
        for (int i = 1; i <= 6; i++) {
            post(me, "P" + i);
        }
        // Bob's post must stay out of Ann's own posts, so exactly six are listed.
        post(bob, "B1");
        click(main, R.id.imgProfile);
        click(Screens.open(FacebookLoginActivity_.class), R.id.btnYourPosts);
        YourPostsActivity_ posts = Screens.open(YourPostsActivity_.class);
        RecyclerView list = (RecyclerView) posts.findViewById(R.id.recyclerView);

        pagedByFives(list, 6, () -> MusicApp.app.userPostLastPointer, () -> MusicApp.app.userActivitiesList);
        assertEquals("Listening to P6.", listed(list, R.id.description, 6).get(0));

        // A long press opens the options sheet; confirming removes P6 both from the list and from
        // the server.
        row(list, 0).performLongClick();
        Dialogs.pick("Remove post");
        Dialogs.click("Yes");
        showsText(posts, "Post removed.");
        assertEquals("Listening to P5.", listed(list, R.id.description, 5).get(0));
        Screens.waitUntil(() -> Backend.find("Activity", "{\"usrObjId\":" + Backend.pointer(me) + "}").length() == 5);

        // A post already removed elsewhere says so and stays listed.
        Backend.delete("Activity", MusicApp.app.userActivitiesList.get(0).objectId);
        // Row 0 is now P5, deleted on the server first, so the removal fails: the message shows,
        // the dialog closes, and P5 stays on top of five rows.
        row(list, 0).performLongClick();
        Dialogs.pick("Remove post");
        Dialogs.click("Yes");
        showsText(posts, "Something went wrong. Try Again.");
        Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Listening to P5.", listed(list, R.id.description, 5).get(0));
    }

    /**
     * Failure means the message text is shown and the spinner is hidden.
     */
    private static void saysItFailed(Fragment tab) {
        Screens.waitUntil(() -> text(tab.getView(), R.id.msg).equals("Something went wrong. Try Again."));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void eachFeedSaysSoWhenTheServerFailsAndAFailedPageIsAskedForAgain() {
        NavigationActivity_ main = signedIn();
        String bob = Backend.person("Bob " + word);
        for (int i = 1; i <= 7; i++) {
            recommend(bob, me, "R" + i, "Hear this " + i);
        }
        post(me, "P1");
        Backend.save("Friends", "{\"usrObjId\":" + Backend.pointer(bob) + ",\"frenObjId\":" + Backend.pointer(me) + ",\"status\":\"accepted\"}");
        try {
            // Refusing finds on Friends makes both the activity feed and the friend-request
            // fragment report the failure, while the recommendations tab still loads.
            Backend.refuse("Friends", "find");
            openActivityTab(main, 2);
            saysItFailed(tab(main, ActivitiesFragment.class));
            saysItFailed(tab(main, FrenRequestFragment.class));

            // The recommendations load; a next page that fails is asked for again later.
            RecyclerView list = (RecyclerView) tab(main, RecommendationFragment.class).getView().findViewById(R.id.recyclerView);
            // All seven recommendations are listed and the first two pages are done.
            Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7
                    && MusicApp.app.recommendationLastPointer >= 10 && !MusicApp.app.recommendationList.contains(null));
            // With finds refused, scrolling to the end asks for a page that fails.
            Backend.refuse("Recommendations", "find");
            row(list, 0);
            row(list, 6);
            Screens.pass(1000);
            // With finds allowed again, scrolling to the end once more moves the pointer past its
            // old value, which shows the failed page is asked for again.
            Backend.refuse("Recommendations");
            int pointer = MusicApp.app.recommendationLastPointer;
            row(list, 0);
            row(list, 6);
            Screens.waitUntil(() -> MusicApp.app.recommendationLastPointer > pointer);

            Backend.refuse("Friends");
            Backend.refuse("Recommendations", "find");
            Backend.refuse("Activity", "find");
            // The feed fails to load, refreshing the recommendations fails, and the Your posts
            // screen fails too, with its spinner hidden.
            openActivityTab(main, 0);
            saysItFailed(tab(main, ActivitiesFragment.class));
            tab(main, RecommendationFragment.class).onRefresh();
            saysItFailed(tab(main, RecommendationFragment.class));
            click(main, R.id.imgProfile);
            click(Screens.open(FacebookLoginActivity_.class), R.id.btnYourPosts);
            YourPostsActivity_ posts = Screens.open(YourPostsActivity_.class);
            showsText(posts, "Something went wrong. Try Again.");
            assertEquals(View.GONE, posts.findViewById(R.id.progressBar).getVisibility());
        } finally {
            Backend.refuse("Friends");
            Backend.refuse("Recommendations");
            Backend.refuse("Activity");
        }
    }
}
