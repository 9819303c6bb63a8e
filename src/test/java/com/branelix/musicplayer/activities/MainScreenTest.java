/*
 * Walks once through the main screen. It checks the header while signed out and the first
 * analytics screen view, then uses the drawer to swap the container fragment and the action bar
 * title. Last, the search menu item must start SearchActivity.
 */
package com.branelix.musicplayer.activities;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;
import com.branelix.musicplayer.fragments.AboutFragment_;
import com.branelix.musicplayer.fragments.ViewPagerFragment_;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends RunsOnPhone {

    @Test
    public void drawerSwapsScreensSearchOpensAndHeaderAsksToSignIn() {
        NavigationActivity_ main = openMain();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.navigationView);

        assertEquals("Sign in", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        // The first message logged under the "Analytics" tag must be the screen view for the main
        // activity.
        String hit = ShadowLog.getLogsForTag("Analytics").get(0).msg;
        assertTrue(hit.contains("cd=MainActivity") && hit.contains("t=screenview"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ViewPagerFragment_);
        assertTrue(Screens.texts(main).contains("All Songs"));

        // performIdentifierAction fires the drawer's item handler the way a tap would.
        drawer.getMenu().performIdentifierAction(R.id.about_us, 0);
        // Lets the posted fragment transaction run before the container is inspected.
        Screens.pass(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment_);
        assertEquals("About", main.getSupportActionBar().getTitle());

        drawer.getMenu().performIdentifierAction(R.id.activity, 0);
        Screens.pass(1000);
        assertEquals("Activity", main.getSupportActionBar().getTitle());
        // No user is signed in, so the Activity screen shows its signed-out message.
        assertTrue(Screens.texts(main).contains("Not logged in."));

        drawer.getMenu().performIdentifierAction(R.id.dashboard, 0);
        Screens.pass(1000);
        assertEquals("Music", main.getSupportActionBar().getTitle());
        assertTrue(Screens.texts(main).contains("Audio Songs"));

        Shadows.shadowOf(main).clickMenuItem(R.id.action_search);
        // The search screen is started for a result, which is why it is read from the for-result
        // queue.
        Intent search = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }
}
