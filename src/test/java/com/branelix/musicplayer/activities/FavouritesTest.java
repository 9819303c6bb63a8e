/*
 * Checks the main player's heart button: saving the playing song into Favourites, the button's
 * look and clickability, and how the heart looks when another song with the same name plays.
 */
package com.branelix.musicplayer.activities;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.models.SongsClass;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FavouritesTest extends RunsOnPhone {

    @Test
    public void theHeartSavesTheSongToFavouritesAndShowsForAnySongOfThatName() {
        NavigationActivity_ main = openMain();
        click(main, R.id.btnPlay);
        assertTrue(shows(main.findViewById(R.id.btnFav), R.drawable.fav));

        click(main, R.id.btnFav);
        // Favourites are SongsClass rows whose playlists is 4 and whose status is "add".
        List<SongsClass> favourites = SongsClass.find(SongsClass.class, "playlists = ? AND status = ?", "4", "add");
        assertEquals(1, favourites.size());
        assertEquals("Autumn Leaves (Live)", favourites.get(0).trackName);
        assertTrue(shows(main.findViewById(R.id.btnFav), R.drawable.fav_selected));
        // Once the song is saved, its heart is disabled; moving to the next song shows the plain
        // heart and enables it again.
        assertFalse(main.findViewById(R.id.btnFav).isClickable());

        click(main, R.id.btnNext);
        assertTrue(shows(main.findViewById(R.id.btnFav), R.drawable.fav));
        assertTrue(main.findViewById(R.id.btnFav).isClickable());

        // This song differs from the saved one in the letter case of its name and in its artist,
        // yet it still shows as a favourite.
        SongsClass sameName = new SongsClass();
        sameName.trackName = "AUTUMN LEAVES (LIVE)";
        sameName.artist = "Another Band";
        sameName.data = "/sdcard/Music/autumn_leaves.mp3";
        main.playSong(Collections.singletonList(sameName), 0);
        assertTrue(shows(main.findViewById(R.id.btnFav), R.drawable.fav_selected));
    }
}
