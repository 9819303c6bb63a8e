package com.branelix.musicplayer.adapters;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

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
import com.parse.ParseUser;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class FriendsTest extends RunsOnPhone {

    private String word;
    private String me;
    private String myName;

    private NavigationActivity_ signedIn() {
        NavigationActivity_ main = openMain();
        word = Backend.uniqueName("Ann").substring(4);
        myName = "Ann " + word;
        signIn(main, myName).finish();
        me = ParseUser.getCurrentUser().getObjectId();
        return main;
    }

    private String person(String first) {
        return Backend.person(first + " " + word);
    }

    private static void friends(String from, String to, String status) {
        Backend.save("Friends", "{\"usrObjId\":" + Backend.pointer(from) + ",\"frenObjId\":" + Backend.pointer(to)
                + ",\"status\":\"" + status + "\"}");
    }

    private static String status(String from, String to) {
        JSONArray rows = Backend.find("Friends", "{\"usrObjId\":" + Backend.pointer(from) + ",\"frenObjId\":" + Backend.pointer(to) + "}");
        return rows.length() == 0 ? "none" : rows.optJSONObject(0).optString("status");
    }

    /** The rows of the list by the text in the given view, each with the label of its button. */
    private static Map<String, View> rows(RecyclerView list, int nameId) {
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.put(text(row(list, i), nameId), row(list, i));
        }
        return rows;
    }

    @Test
    public void searchShowsEachPersonsStandingAndAddOrAcceptActs() {
        NavigationActivity_ main = signedIn();
        String bob = person("Bob"), cat = person("Cat"), dan = person("Dan"), eve = person("Eve");
        friends(cat, me, "pending");
        friends(dan, me, "accepted");
        friends(me, eve, "pending");
        openActivityTab(main, 1);
        click(main, R.id.fabBtn);
        SearchFriendsActivity_ search = Screens.open(SearchFriendsActivity_.class);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);

        ((SearchView) search.findViewById(R.id.searchView)).setQuery(word.toLowerCase(), true);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        Map<String, View> rows = rows(list, R.id.name);
        assertEquals("Add", text(rows.get("Bob " + word), R.id.btnAddFren));
        assertEquals("Accept", text(rows.get("Cat " + word), R.id.btnAddFren));
        assertEquals("Friends", text(rows.get("Dan " + word), R.id.btnAddFren));
        assertEquals("Requested", text(rows.get("Eve " + word), R.id.btnAddFren));

        rows.get("Bob " + word).findViewById(R.id.btnAddFren).performClick();
        rows.get("Cat " + word).findViewById(R.id.btnAddFren).performClick();
        assertEquals("Requested", text(rows.get("Bob " + word), R.id.btnAddFren));
        assertEquals("Friends", text(rows.get("Cat " + word), R.id.btnAddFren));
        Screens.waitUntil(() -> status(me, bob).equals("pending") && status(cat, me).equals("accepted"));
        Screens.waitUntil(() -> Backend.pushesTo(bob).size() == 1 && Backend.pushesTo(cat).size() == 1);
        assertEquals("Friend request sent by " + myName, Backend.pushesTo(bob).get(0));
        assertEquals("Friend request accepted by " + myName, Backend.pushesTo(cat).get(0));

        ((SearchView) search.findViewById(R.id.searchView)).setQuery("Nobody" + word, true);
        showsText(search, "No Friends.");
        ConnectivityManager network = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(word, true);
        showsText(search, "No internet connection");
    }

    @Test
    public void requestsTabListsReceivedRequestsToAcceptOrReject() {
        NavigationActivity_ main = signedIn();
        String cat = person("Cat"), dan = person("Dan"), eve = person("Eve");
        friends(cat, me, "pending");
        friends(dan, me, "pending");
        friends(me, eve, "pending");
        openActivityTab(main, 1);
        RecyclerView list = (RecyclerView) tab(main, FrenRequestFragment.class).getView().findViewById(R.id.recyclerView);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        Map<String, View> rows = rows(list, R.id.userName);
        rows.get("Cat " + word).findViewById(R.id.btnAccept).performClick();
        Screens.waitUntil(() -> status(cat, me).equals("accepted") && list.getAdapter().getItemCount() == 1);
        Screens.waitUntil(() -> Backend.pushesTo(cat).size() == 1);
        assertEquals("Friend request accepted by " + myName, Backend.pushesTo(cat).get(0));

        row(list, 0).findViewById(R.id.btnReject).performClick();
        Screens.waitUntil(() -> status(dan, me).equals("none") && list.getAdapter().getItemCount() == 0);
        showsText(main, "No Friend Request.");
        assertEquals("pending", status(me, eve));
    }

    @Test
    public void friendsListShowsAcceptedFriendsByNameAndUnfriendRemovesOne() {
        NavigationActivity_ main = signedIn();
        click(main, R.id.imgProfile);
        FacebookLoginActivity_ profile = Screens.open(FacebookLoginActivity_.class);
        click(profile, R.id.btnFriends);
        RecommendFrenListActivity_ noFriends = Screens.open(RecommendFrenListActivity_.class);
        showsText(noFriends, "No Friends.");
        assertEquals(View.GONE, noFriends.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, ((RecyclerView) noFriends.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        noFriends.finish();

        String bob = person("Bob"), cat = person("Cat"), dan = person("Dan");
        friends(me, cat, "accepted");
        friends(bob, me, "accepted");
        friends(me, dan, "pending");
        click(profile, R.id.btnFriends);
        RecommendFrenListActivity_ friendsList = Screens.open(RecommendFrenListActivity_.class);
        RecyclerView list = (RecyclerView) friendsList.findViewById(R.id.recyclerView);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        assertEquals("Bob " + word, text(row(list, 0), R.id.name));
        assertEquals("Cat " + word, text(row(list, 1), R.id.name));
        assertEquals("Unfriend", text(row(list, 0), R.id.btnAddFren));

        row(list, 0).findViewById(R.id.btnAddFren).performClick();
        Dialogs.click("Yes");
        Screens.waitUntil(() -> status(bob, me).equals("none") && list.getAdapter().getItemCount() == 1);
        assertEquals("Cat " + word, text(row(list, 0), R.id.name));
    }
}
