package com.branelix.musicplayer;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.branelix.musicplayer.activities.NavigationActivity_;
import com.branelix.musicplayer.activities.SplashActivity_;
import com.branelix.musicplayer.activities.TourActivity;
import com.branelix.musicplayer.device.Phone;
import com.branelix.musicplayer.device.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): runs the app on Robolectric's phone from its launcher activity, with a media
 * store holding the sample songs of media-store.csv. It goes through the splash to the tour (a
 * first launch), dismisses the tour to the main screen and opens its All Songs tab, then launches
 * once more, which goes straight to the main screen. Each screen's texts are printed and its
 * picture saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int shot;

    @Test
    public void start() throws Exception {
        Phone.signApp();
        Phone.installSongs();
        Phone.runMusicService();

        show(Robolectric.buildActivity(SplashActivity_.class).setup().get(), "splash");
        TourActivity tour = Screens.open(TourActivity.class);
        show(tour, "tour page 1");
        ((ViewPager) tour.findViewById(R.id.tour_pager)).setCurrentItem(4, false);
        show(tour, "tour page 5");
        tour.findViewById(R.id.btnDismiss).performClick();

        NavigationActivity_ main = Screens.open(NavigationActivity_.class);
        show(main, "main screen, playlists");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        show(main, "main screen, all songs");

        show(Robolectric.buildActivity(SplashActivity_.class).setup().get(), "second launch, splash");
        show(Screens.open(NavigationActivity_.class), "second launch, main screen");
    }

    private void show(Activity activity, String name) throws Exception {
        Screens.pass(1000);
        File png = new File("target/screens/" + (++shot) + " " + name + ".png");
        Screens.screenshot(activity, png);
        System.out.println("=== " + name + " (" + png + ")\n" + Screens.texts(activity));
    }
}
