package com.branelix.musicplayer.device;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.FacebookLoginActivity_;
import com.branelix.musicplayer.activities.NavigationActivity_;
import com.branelix.musicplayer.activities.SplashActivity_;
import com.branelix.musicplayer.utils.MusicService;

import com.parse.ParseUser;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Base of the tests that run the app as a user does: a signed app on a phone whose media store
 * holds the sample songs, with the music service running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunsOnPhone {

    protected MusicService service;

    @Before
    public void setUpPhone() {
        // The service's modes are static and would carry over from the test before.
        MusicService.isMusicSet = false;
        MusicService.isRepeat = 0;
        MusicService.isShuffle = false;
        Phone.signApp();
        Phone.installSongs();
        service = Phone.runMusicService();
    }

    @After
    public void signOut() {
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.logOut();
        }
        SimpleFacebook.getInstance(null).logout(() -> {
        });
    }

    /**
     * Signs in from the drawer header's profile screen as a new person of that name (the
     * SimpleFacebook stand-in signs in whom it is told to); returns the profile screen.
     */
    protected static FacebookLoginActivity_ signIn(NavigationActivity_ main, String name) {
        System.setProperty("simplefb.account", Backend.account(name));
        click(main, R.id.imgProfile);
        FacebookLoginActivity_ profile = Screens.open(FacebookLoginActivity_.class);
        click(profile, R.id.btnLogin);
        Screens.waitUntil(() -> profile.findViewById(R.id.btnLogout).getVisibility() == View.VISIBLE);
        return profile;
    }

    /** Opens the drawer's Activity screen on the given tab: 0 feed, 1 friend requests, 2 recommendations. */
    protected static void openActivityTab(NavigationActivity_ main, int tab) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.activity, 0);
        Screens.pass(300);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(tab, false);
        Screens.pass(1000);
    }

    /** The fragment of that type on the main screen's current tabs. */
    protected static <T> T tab(NavigationActivity_ main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Launches the app after its first launch, which opens the main screen, and lets it load. */
    protected NavigationActivity_ openMain() {
        MusicApp.app.pref.setFirstLaunch(false);
        Robolectric.buildActivity(SplashActivity_.class).setup();
        NavigationActivity_ main = Screens.open(NavigationActivity_.class);
        Screens.pass(1000);
        return main;
    }

    /** Hands the result that a finished screen set back to the screen that asked for it. */
    protected static void returnResult(Activity caller, Intent request, Activity finished) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished + " did not finish");
        }
        Shadows.shadowOf(caller).receiveResult(request, Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        Screens.pass(500);
    }

    protected static View row(RecyclerView list, int position) {
        Screens.pass(100);
        list.scrollToPosition(position);
        Screens.pass(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits until the screen shows the text, as a message that slides in does. */
    protected static void showsText(Activity activity, String text) {
        Screens.waitUntil(() -> Screens.texts(activity).contains(text));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Screens.pass(300);
    }

    /** A quick horizontal swipe by dx pixels, from a point near the view's top edge. */
    protected static void swipe(View view, float x, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, 10, 0));
        // Past the double-tap timeout, so that the next swipe is not taken for a double tap.
        Screens.pass(500);
    }

    protected static boolean shows(View view, int drawable) {
        return Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable;
    }
}
