package com.branelix.musicplayer.activities;

import android.content.Intent;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splashOpensTour() throws Exception {
        Phone.signApp();
        Phone.installSongs();
        SplashActivity_ splash = Robolectric.setupActivity(SplashActivity_.class);
        for (int i = 0; i < 50 && MusicApp.app.AllSongs == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        System.out.println("next " + next + " songs " + MusicApp.app.AllSongs.size());
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
    }
}
