/*
 * Drives the friend features against the backend through the Backend helpers: people search, the
 * received-requests tab, the friends list with unfriend, and a search row's avatar. Each signed-in
 * test creates its own people, whose names share one generated word. It links them with Friends
 * rows through friends() and then compares the screens, the stored statuses and the pushes sent.
 * Server work finishes later, so checks poll with Screens.waitUntil instead of asserting at once.
 * Failures are set up by deleting a Friends row, or refusing finds, before the user's tap.
 */
package com.branelix.musicplayer.adapters;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.FrameLayout;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.FacebookLoginActivity_;
import com.branelix.musicplayer.activities.NavigationActivity_;
import com.branelix.musicplayer.activities.RecommendFrenListActivity_;
import com.branelix.musicplayer.activities.SearchFriendsActivity_;
import com.branelix.musicplayer.device.Backend;
import com.branelix.musicplayer.device.Dialogs;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;
import com.branelix.musicplayer.fragments.FrenRequestFragment;
import com.branelix.musicplayer.models.User;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FriendsTest extends RunsOnPhone {

    /**
     * Generated at each sign-in and shared by every name that person() builds, so searching for it
     * finds only this test's people.
     */
    private String word;
    /**
     * Object id of the signed-in user, read from ParseUser after signIn.
     */
    private String me;
    /**
     * Full display name of the signed-in user; push texts are expected to end with it.
     */
    private String myName;

    private NavigationActivity_ signedIn() {
        NavigationActivity_ main = openMain();
        // Keeps the unique name's text after its first four characters as this run's word.
        word = Backend.uniqueName("Ann").substring(4);
        myName = "Ann " + word;
        signIn(main, myName).finish();
        me = ParseUser.getCurrentUser().getObjectId();
        return main;
    }

    private String person(String first) {
        return Backend.person(first + " " + word);
    }

    /**
     * Saves one Friends row pointing from the first user id to the second with the given status,
     * and returns what Backend.save gives back. Tests keep that value to delete the row later.
     */
    private static String friends(String from, String to, String status) {
        return Backend.save("Friends", "{\"usrObjId\":" + Backend.pointer(from) + ",\"frenObjId\":" + Backend.pointer(to)
                + ",\"status\":\"" + status + "\"}");
    }

    /**
     * Static, so the 101 seed rows are written once and reused on later calls while the class
     * stays loaded; they link only the two crowd people.
     */
    private static boolean crowded;

    /** Fills the Friends class with more rows of other people than a query gets by default (100). */
    private static void crowd() {
        if (!crowded) {
            String amy = Backend.person("Amy Crowd"), ben = Backend.person("Ben Crowd");
            for (int i = 0; i < 101; i++) {
                friends(amy, ben, "pending");
            }
            crowded = true;
        }
    }

    /** Submits the search and waits for its results to replace the list's rows. */
    private static void search(SearchFriendsActivity_ search, RecyclerView list, String query) {
        // Keeps the old adapter so the wait ends only when the search installs a new one; a search
        // that reused the same adapter would never satisfy it.
        RecyclerView.Adapter<?> before = list.getAdapter();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(query, true);
        Screens.waitUntil(() -> list.getAdapter() != before);
    }

    /** Taps the row's button (and the dialog's Yes, when given) for a change the server fails; waits for the progress dialog to close. */
    private static void failsWhenTapped(View row, int button, String yes) {
        row.findViewById(button).performClick();
        if (yes != null) {
            Dialogs.click(yes);
        }
        // Waits on the latest shown dialog, which after the tap, or after a confirming Yes, is
        // expected to be the progress dialog rather than the confirmation.
        Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String status(String from, String to) {
        JSONArray rows = Backend.find("Friends", "{\"usrObjId\":" + Backend.pointer(from) + ",\"frenObjId\":" + Backend.pointer(to) + "}");
        // Only the first matching row is read; with no row it gives "none", as after a reject or
        // unfriend has deleted it.
        return rows.length() == 0 ? "none" : rows.optJSONObject(0).optString("status");
    }

    /** The rows of the list by the text in the given view, each with the label of its button. */
    private static Map<String, View> rows(RecyclerView list, int nameId) {
        Map<String, View> rows = new HashMap<>();
        // Keyed by displayed text, so two rows with the same name would keep only the later one.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.put(text(row(list, i), nameId), row(list, i));
        }
        return rows;
    }

    @Test
    public void searchShowsEachPersonsStandingAndAddOrAcceptActs() {
        // Seeds the crowd first so the user's own relations sit behind more than 100 unrelated
        // Friends rows.
        crowd();
        NavigationActivity_ main = signedIn();
        String bob = person("Bob"), cat = person("Cat"), dan = person("Dan"), eve = person("Eve");
        friends(cat, me, "pending");
        friends(dan, me, "accepted");
        friends(me, eve, "pending");
        openActivityTab(main, 1);
        click(main, R.id.fabBtn);
        SearchFriendsActivity_ search = Screens.open(SearchFriendsActivity_.class);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);

        search(search, list, word.toLowerCase());
        Map<String, View> rows = rows(list, R.id.name);
        assertEquals(4, rows.size());
        assertEquals("Add", text(rows.get("Bob " + word), R.id.btnAddFren));
        assertEquals("Accept", text(rows.get("Cat " + word), R.id.btnAddFren));
        assertEquals("Friends", text(rows.get("Dan " + word), R.id.btnAddFren));
        assertEquals("Requested", text(rows.get("Eve " + word), R.id.btnAddFren));

        // Accept relabels the button at once; the waits then confirm the stored status and the
        // refreshed friends list before searching again.
        rows.get("Cat " + word).findViewById(R.id.btnAddFren).performClick();
        assertEquals("Friends", text(rows.get("Cat " + word), R.id.btnAddFren));
        Screens.waitUntil(() -> status(cat, me).equals("accepted"));
        // The next search shows Cat as a friend, from the friends list that the accept refreshed.
        Screens.waitUntil(() -> MusicApp.app.frenList.stream().anyMatch(row -> row.usrObj.ObjectId.equals(cat) && row.status.equals("accepted")));
        search(search, list, word.toLowerCase());
        rows = rows(list, R.id.name);
        assertEquals("Friends", text(rows.get("Cat " + word), R.id.btnAddFren));

        // Sending a request relabels Bob's button to Requested and stores a pending row from me to
        // Bob. Bob and Cat must then each have exactly one push naming me.
        rows.get("Bob " + word).findViewById(R.id.btnAddFren).performClick();
        assertEquals("Requested", text(rows.get("Bob " + word), R.id.btnAddFren));
        Screens.waitUntil(() -> status(me, bob).equals("pending"));
        Screens.waitUntil(() -> Backend.pushesTo(bob).size() == 1 && Backend.pushesTo(cat).size() == 1);
        assertEquals("Friend request sent by " + myName, Backend.pushesTo(bob).get(0));
        assertEquals("Friend request accepted by " + myName, Backend.pushesTo(cat).get(0));

        // An unmatched query shows the empty text; with no active network, the same search reports
        // the missing connection instead.
        search(search, list, "Nobody" + word);
        showsText(search, "No Friends.");
        ConnectivityManager network = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(word, true);
        showsText(search, "No internet connection");
    }

    @Test
    public void requestsTabListsReceivedRequestsToAcceptOrReject() {
        NavigationActivity_ main = signedIn();
        String cat = person("Cat"), dan = person("Dan"), eve = person("Eve"), fay = person("Fay"), gus = person("Gus");
        friends(cat, me, "pending");
        friends(dan, me, "pending");
        friends(me, eve, "pending");
        String fays = friends(fay, me, "pending"), guss = friends(gus, me, "pending");
        openActivityTab(main, 1);
        RecyclerView list = (RecyclerView) tab(main, FrenRequestFragment.class).getView().findViewById(R.id.recyclerView);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);

        // Requests withdrawn meanwhile: accepting or rejecting one says it went wrong.
        Map<String, View> rows = rows(list, R.id.userName);
        // Those rows stay on screen but their server rows are gone, so tapping either one fails.
        Backend.delete("Friends", fays);
        Backend.delete("Friends", guss);
        failsWhenTapped(rows.get("Fay " + word), R.id.btnAccept, null);
        assertEquals("Something went wrong. Try Again.", ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next assertion sees Gus's failure, not Fay's.
        ShadowToast.reset();
        failsWhenTapped(rows.get("Gus " + word), R.id.btnReject, null);
        assertEquals("Something went wrong. Try Again.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getAdapter().getItemCount());

        // After accepting Cat the list holds one row, since Dan's is the only incoming pending
        // request still stored.
        rows.get("Cat " + word).findViewById(R.id.btnAccept).performClick();
        Screens.waitUntil(() -> status(cat, me).equals("accepted") && list.getAdapter().getItemCount() == 1);
        Screens.waitUntil(() -> Backend.pushesTo(cat).size() == 1);
        assertEquals("Friend request accepted by " + myName, Backend.pushesTo(cat).get(0));

        // Rejecting the last row, Dan's, deletes the stored request and empties the list, while my
        // outgoing request to Eve stays pending.
        row(list, 0).findViewById(R.id.btnReject).performClick();
        Screens.waitUntil(() -> status(dan, me).equals("none") && list.getAdapter().getItemCount() == 0);
        showsText(main, "No Friend Request.");
        assertEquals("pending", status(me, eve));
    }

    @Test
    public void friendsListShowsAcceptedFriendsByNameAndUnfriendRemovesOne() {
        crowd();
        NavigationActivity_ main = signedIn();
        click(main, R.id.imgProfile);
        FacebookLoginActivity_ profile = Screens.open(FacebookLoginActivity_.class);
        // A refused find must show the error text and hide the progress bar. The finally block
        // runs the one-argument refuse whether or not these checks pass, and the later loads
        // depend on it.
        try {
            Backend.refuse("Friends", "find");
            click(profile, R.id.btnFriends);
            RecommendFrenListActivity_ failed = Screens.open(RecommendFrenListActivity_.class);
            showsText(failed, "Something went wrong. Try Again.");
            assertEquals(View.GONE, failed.findViewById(R.id.progressBar).getVisibility());
            failed.finish();
        } finally {
            Backend.refuse("Friends");
        }
        // With no relations yet, the friends list is empty and says so.
        click(profile, R.id.btnFriends);
        RecommendFrenListActivity_ noFriends = Screens.open(RecommendFrenListActivity_.class);
        showsText(noFriends, "No Friends.");
        assertEquals(View.GONE, noFriends.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, ((RecyclerView) noFriends.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        noFriends.finish();

        // Cat accepted by me and Bob accepted toward me both count, while Dan's pending request
        // does not, so two rows are expected with Bob first.
        String bob = person("Bob"), cat = person("Cat"), dan = person("Dan");
        String cats = friends(me, cat, "accepted");
        friends(bob, me, "accepted");
        friends(me, dan, "pending");
        click(profile, R.id.btnFriends);
        RecommendFrenListActivity_ friendsList = Screens.open(RecommendFrenListActivity_.class);
        RecyclerView list = (RecyclerView) friendsList.findViewById(R.id.recyclerView);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        assertEquals("Bob " + word, text(row(list, 0), R.id.name));
        assertEquals("Cat " + word, text(row(list, 1), R.id.name));
        assertEquals("Unfriend", text(row(list, 0), R.id.btnAddFren));

        // Unfriend asks for confirmation; after Yes, Bob's row must be gone from both the server
        // and the list.
        row(list, 0).findViewById(R.id.btnAddFren).performClick();
        Dialogs.click("Yes");
        Screens.waitUntil(() -> status(bob, me).equals("none") && list.getAdapter().getItemCount() == 1);
        assertEquals("Cat " + word, text(row(list, 0), R.id.name));

        // The list opened again comes from the friends that the unfriend reloaded.
        Screens.waitUntil(() -> MusicApp.app.frenList != null);
        friendsList.finish();
        click(profile, R.id.btnFriends);
        RecommendFrenListActivity_ reopened = Screens.open(RecommendFrenListActivity_.class);
        RecyclerView again = (RecyclerView) reopened.findViewById(R.id.recyclerView);
        Screens.waitUntil(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 1);
        assertEquals("Cat " + word, text(row(again, 0), R.id.name));

        // A friendship already ended by the other side: unfriending says it went wrong.
        Backend.delete("Friends", cats);
        failsWhenTapped(row(again, 0), R.id.btnAddFren, "Yes");
        showsText(reopened, "Something went wrong. Try Again.");
        assertEquals(1, again.getAdapter().getItemCount());
    }

    @Test
    public void aRecycledSearchRowShowsTheAvatarForAPersonWithoutAPicture() throws ParseException {
        NavigationActivity_ main = openMain();
        MusicApp.app.frenList = new ArrayList<>();
        User withPicture = new User();
        withPicture.name = "Bob";
        // The picture is the profilePic file of a user created on the backend and fetched with a
        // ParseUser query, which may throw ParseException.
        withPicture.proPic = ParseUser.getQuery().get(Backend.person("Bob Picture")).getParseFile("profilePic");
        User without = new User();
        without.name = "Cat";
        SearchFriendsAdapter adapter = new SearchFriendsAdapter(main, new ArrayList<>(Arrays.asList(withPicture, without)));
        // One holder is bound twice, first to the user with a picture and then to the one without,
        // so the second bind must switch the image view to the avatar rather than keep the earlier
        // picture.
        SearchFriendsAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(holder, 0);
        assertFalse(shows(holder.itemView.findViewById(R.id.proPic), R.drawable.avatar));
        adapter.onBindViewHolder(holder, 1);
        assertTrue(shows(holder.itemView.findViewById(R.id.proPic), R.drawable.avatar));
    }
}
