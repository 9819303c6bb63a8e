/*
 * Tests the playlist screen opened from the main screen's playlist grid. Positions 0 to 3 are the
 * built-in Audio Songs, Video Songs, Recently Added and Favourites lists, and a user list saved
 * later sits at 4. The tests check the listed songs, the track count, playing a list back on the
 * main screen, the empty list, removal, and the ten-newest rule of Recently Added.
 */
package com.branelix.musicplayer.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.device.Dialogs;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;
import com.branelix.musicplayer.models.Playlists;
import com.branelix.musicplayer.models.SongsClass;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PlaylistScreenTest extends RunsOnPhone {

    /**
     * Set by each test before openPlaylist, which reads main and replaces request. returnResult
     * must therefore use the request of the playlist opened last.
     */
    private NavigationActivity_ main;
    private Intent request;

    /** Taps a playlist in the main screen's grid and opens its screen. */
    private PlaylistActivity_ openPlaylist(int position) {
        row((RecyclerView) main.findViewById(R.id.rvPlaylist), position).performClick();
        request = Screens.nextStarted();
        return Screens.open(PlaylistActivity_.class, request);
    }

    /**
     * Titles of every row, in the order the screen shows them.
     */
    private static List<String> listed(PlaylistActivity_ screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvPlaylist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.songTitle));
        }
        return names;
    }

    @Test
    public void builtInListsShowTheirSongsAndPlayOnTheMainScreen() {
        main = openMain();

        PlaylistActivity_ audio = openPlaylist(0);
        assertEquals(java.util.Arrays.asList("Autumn Leaves (Live)", "blue river", "Sunrise Song"), listed(audio));
        assertEquals("3 Tracks", text(audio.getWindow().getDecorView(), R.id.trackNumber));
        // After the result returns, next plays Sunrise Song rather than City Lights, so the queue
        // becomes this three-song list instead of the whole library.
        row((RecyclerView) audio.findViewById(R.id.rvPlaylist), 1).performClick();
        returnResult(main, request, audio);
        assertEquals("blue river", service.getSongDetails().trackName);
        click(main, R.id.btnNext);
        assertEquals("Sunrise Song", service.getSongDetails().trackName);

        assertEquals(java.util.Arrays.asList("City Lights", "Dance Floor"), listed(openPlaylist(1)));

        PlaylistActivity_ recent = openPlaylist(2);
        // This list is ordered by the sample songs' added times, not by name.
        assertEquals(java.util.Arrays.asList("Autumn Leaves (Live)", "Dance Floor", "Sunrise Song", "City Lights", "blue river"),
                listed(recent));
        // The play button starts the list from its first row, and next follows the list's order
        // (Dance Floor), not name order.
        click(recent, R.id.fabBtn);
        returnResult(main, request, recent);
        assertEquals("Autumn Leaves (Live)", service.getSongDetails().trackName);
        click(main, R.id.btnNext);
        assertEquals("Dance Floor", service.getSongDetails().trackName);
    }

    @Test
    public void aStoredPlaylistListsItsSongsAndRemoveDropsOne() {
        openMain().finish();
        Playlists roadTrip = new Playlists();
        roadTrip.playlistName = "Road Trip";
        roadTrip.save();
        for (SongsClass song : MusicApp.app.AllSongs.subList(0, 2)) {
            song.playlists = roadTrip;
            song.status = "add";
            song.save();
        }
        main = openMain();

        PlaylistActivity_ screen = openPlaylist(4);
        assertEquals(java.util.Arrays.asList("Autumn Leaves (Live)", "blue river"), listed(screen));

        row((RecyclerView) screen.findViewById(R.id.rvPlaylist), 0).findViewById(R.id.imgMore).performClick();
        Dialogs.pick("Remove from playlist");
        // Removal updates the list and the "1 Tracks" count at once, and the song's row is kept in
        // the store with status "delete".
        assertEquals(java.util.Collections.singletonList("blue river"), listed(screen));
        assertEquals("1 Tracks", text(screen.getWindow().getDecorView(), R.id.trackNumber));
        assertEquals("delete", SongsClass.find(SongsClass.class, "track_name = ?", "Autumn Leaves (Live)").get(0).status);
    }

    @Test
    public void anEmptyListSaysSoAndRefusesToPlay() {
        main = openMain();

        // Favourites is empty in a fresh store.
        PlaylistActivity_ favourites = openPlaylist(3);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.msg).getVisibility());
        click(favourites, R.id.fabBtn);
        showsText(favourites, "No songs to play.");
        // Refusing to play leaves the screen open instead of returning to the main screen.
        assertFalse(favourites.isFinishing());
    }

    @Test
    public void recentlyAddedHoldsTheTenNewestNewestFirst() {
        main = openMain();
        List<SongsClass> songs = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            SongsClass song = new SongsClass();
            song.trackName = "Song " + i;
            song.type = "audio";
            // 7 and 12 share no factor, so i * 7 % 12 runs through every value 0 to 11 once and
            // each song gets a distinct minute. For example, i = 5 gives 35 % 12 = 11, the newest.
            song.createdAt = 1500000000 + (i * 7 % 12) * 60;
            songs.add(song);
        }
        // These songs are never saved, so the screen has to build Recently Added from AllSongs in
        // memory.
        MusicApp.app.AllSongs = songs;

        PlaylistActivity_ recent = Robolectric.buildActivity(PlaylistActivity_.class,
                PlaylistActivity_.intent(main).id("3").name("Recently Added").get()).setup().get();

        List<String> expected = new ArrayList<>();
        // Ages 11 down to 2 are the ten newest songs, newest first. The two oldest, Song 12 (age
        // 0) and Song 7 (age 1), must be left out.
        for (int age = 11; age >= 2; age--) {
            for (int i = 1; i <= 12; i++) {
                if (i * 7 % 12 == age) {
                    expected.add("Song " + i);
                }
            }
        }
        assertEquals(expected, listed(recent));
    }
}
