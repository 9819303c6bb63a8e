/*
 * Signs in through the profile screen against the backend and checks what is stored. The stored
 * data is the user with name and picture, and one installation tying this phone to the user. The
 * test then covers the profile's buttons, the main header after a resume, and signing out, which
 * removes that installation.
 */
package com.branelix.musicplayer.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.device.Backend;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class SignInTest extends RunsOnPhone {

    @Test
    public void signInKeepsTheProfileTiesThisPhoneOpensPostsAndFriendsAndSignsOut() throws Exception {
        NavigationActivity_ main = openMain();
        String name = Backend.uniqueName("Ann");

        FacebookLoginActivity_ profile = signIn(main, name);
        String userId = ParseUser.getCurrentUser().getObjectId();
        // The user row is looked up by its objectId through a JSON where clause.
        JSONObject user = Backend.find("_User", "{\"objectId\":\"" + userId + "\"}").getJSONObject(0);
        assertEquals(name, user.getString("name"));
        assertFalse(user.getJSONObject("profilePic").getString("url").isEmpty());
        JSONArray installations = Backend.find("_Installation", "{\"usrObjId\":\"" + userId + "\"}");
        assertEquals(1, installations.length());
        assertEquals(name, ((TextView) profile.findViewById(R.id.tvName)).getText().toString());

        click(profile, R.id.btnYourPosts);
        assertEquals(YourPostsActivity_.class.getName(), Screens.nextStarted().getComponent().getClassName());
        click(profile, R.id.btnFriends);
        Intent friends = Screens.nextStarted();
        assertEquals(RecommendFrenListActivity_.class.getName(), friends.getComponent().getClassName());
        // Friends opened from the profile carries no videoItem extra, unlike the friend picker
        // reached from a recommendation.
        assertNull(friends.getSerializableExtra("videoItem"));

        // Calling onResume directly stands in for returning to the main screen, which rereads the
        // header name.
        main.onResume();
        assertEquals(name, ((TextView) main.findViewById(R.id.tvName)).getText().toString());

        click(profile, R.id.btnLogout);
        // Signing out finishes asynchronously, so the test waits for the login button to reappear
        // before checking.
        Screens.waitUntil(() -> profile.findViewById(R.id.btnLogin).getVisibility() == View.VISIBLE);
        assertNull(ParseUser.getCurrentUser());
        // Signing out also removes the installation that tied this phone to the user.
        assertEquals(0, Backend.find("_Installation", "{\"usrObjId\":\"" + userId + "\"}").length());
        main.onResume();
        assertEquals("Sign in", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
    }
}
