/*
 * Checks app start-up from the splash screen. A first launch purges stored songs marked deleted,
 * loads the media store sorted by name, counts audio and video, seeds four playlists and opens the
 * tour. Later launches go to the main screen without seeding again, and an empty media store still
 * reaches the main screen.
 */
package com.branelix.musicplayer.activities;

import android.content.Intent;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;
import com.branelix.musicplayer.models.Playlists;
import com.branelix.musicplayer.models.SongsClass;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StartUpTest extends RunsOnPhone {

    /**
     * Saves one song row with the given status, so start-up meets it already in the store.
     */
    private static SongsClass stored(String name, String status) {
        SongsClass song = new SongsClass();
        song.trackName = name;
        song.status = status;
        song.save();
        return song;
    }

    private static List<String> names(List<SongsClass> songs) {
        List<String> names = new ArrayList<>();
        for (SongsClass song : songs) {
            names.add(song.trackName);
        }
        return names;
    }

    @Test
    public void firstLaunchScansSortsCountsSeedsAndOpensTheTour() {
        stored("Removed one", "delete");
        stored("Kept one", "add");

        Robolectric.buildActivity(SplashActivity_.class).setup();
        Screens.open(TourActivity.class);

        // After the first launch only the row with status "add" remains; the "delete" row is
        // purged.
        assertEquals(names(SongsClass.listAll(SongsClass.class)), java.util.Collections.singletonList("Kept one"));
        // Sorting ignores letter case, which puts "blue river" between Autumn Leaves (Live) and
        // City Lights.
        assertEquals(java.util.Arrays.asList("Autumn Leaves (Live)", "blue river", "City Lights", "Dance Floor", "Sunrise Song"),
                names(MusicApp.app.AllSongs));
        assertEquals(3, MusicApp.app.audioSongSize);
        assertEquals(2, MusicApp.app.videoSongSize);
        List<String> playlists = new ArrayList<>();
        for (Playlists playlist : Playlists.listAll(Playlists.class)) {
            playlists.add(playlist.getId() + " " + playlist.playlistName);
        }
        // The ids 1 to 4 are fixed by the seeding order. The playlist tests rely on Recently Added
        // being 3 and Favourites being 4.
        assertEquals(java.util.Arrays.asList("1 Audio Songs", "2 Video Songs", "3 Recently Added", "4 Favourites"), playlists);
    }

    @Test
    public void laterLaunchesOpenTheMainScreenAndSeedThePlaylistsOnce() {
        Robolectric.buildActivity(SplashActivity_.class).setup();
        Screens.open(TourActivity.class);
        // The tour has now been seen, so this second splash starts the main screen, passing
        // "splash" in from.
        Robolectric.buildActivity(SplashActivity_.class).setup();
        Intent next = Screens.nextStarted();

        assertEquals(NavigationActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("splash", next.getStringExtra("from"));
        // Still four playlists: the second launch does not seed again.
        assertEquals(4, Playlists.listAll(Playlists.class).size());
    }

    @Test
    public void withNoSongsTheLibraryStaysEmptyAndTheMainScreenStillOpens() {
        // Replaces the media store with one holding no songs.
        com.branelix.musicplayer.device.Phone.installSongs("/no-songs.csv");

        openMain();

        // With no songs, AllSongs stays null rather than becoming an empty list.
        assertNull(MusicApp.app.AllSongs);
        assertEquals(0, MusicApp.app.audioSongSize + MusicApp.app.videoSongSize);
    }
}
