package com.branelix.musicplayer.device;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.activities.NavigationActivity_;
import com.branelix.musicplayer.activities.SplashActivity_;
import com.branelix.musicplayer.utils.MusicService;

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

    /** Launches the app after its first launch, which opens the main screen, and lets it load. */
    protected NavigationActivity_ openMain() {
        MusicApp.app.pref.setFirstLaunch(false);
        Robolectric.buildActivity(SplashActivity_.class).setup();
        NavigationActivity_ main = Screens.open(NavigationActivity_.class);
        Screens.pass(1000);
        return main;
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
