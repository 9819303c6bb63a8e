/*
 * Drives the playlist grid on the main screen through its UI and checks both the cards it shows
 * and the Playlists and SongsClass records that are stored. The first test expects four playlists
 * in a fixed order with their song counts. It then expects an empty name to be refused with a
 * message, and a named playlist to be stored and shown. The second test saves a custom playlist
 * with one song before the screen is reopened. It then expects a long-click on the first card to
 * be refused, and a rename and a delete on the custom card to change the store and the grid.
 */
package com.branelix.musicplayer.fragments;

import android.support.v7.widget.RecyclerView;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.NavigationActivity_;
import com.branelix.musicplayer.device.Dialogs;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;
import com.branelix.musicplayer.models.Playlists;
import com.branelix.musicplayer.models.SongsClass;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PlaylistsTest extends RunsOnPhone {

    /**
     * Builds the same "name: count" text that the assertions compare against, from the card at
     * that adapter position.
     */
    private static String shown(RecyclerView grid, int position) {
        return text(row(grid, position), R.id.playlistName) + ": " + text(row(grid, position), R.id.noOfSongs);
    }

    /** The cards that the grid shows after it is scrolled to its end, without laying it out anew. */
    private static List<String> cardsAfterScroll(RecyclerView grid) {
        // Scrolls by one grid height so that a card past the first four comes into view.
        // getChildAt counts only attached children, so a card scrolled off the top is missing from
        // the result.
        grid.scrollBy(0, grid.getHeight());
        Screens.pass(300);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cards.add(text(grid.getChildAt(i), R.id.playlistName) + ": " + text(grid.getChildAt(i), R.id.noOfSongs));
        }
        return cards;
    }

    @Test
    public void gridShowsEachPlaylistWithItsCountAndANewOneIsAdded() {
        NavigationActivity_ main = openMain();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rvPlaylist);

        assertEquals("Audio Songs: 3 song(s)", shown(grid, 0));
        assertEquals("Video Songs: 2 song(s)", shown(grid, 1));
        assertEquals("Recently Added: 0 song(s)", shown(grid, 2));
        assertEquals("Favourites: 0 song(s)", shown(grid, 3));

        click(main, R.id.fabBtn);
        Dialogs.type("");
        Dialogs.click("Add");
        showsText(main, "Please enter playlist name");
        // The empty name must not add a record, so the store still holds only the four playlists.
        assertEquals(4, Playlists.listAll(Playlists.class).size());

        click(main, R.id.fabBtn);
        Dialogs.type("Road Trip");
        Dialogs.click("Add");
        // The new playlist is expected to take id 5, the next after the four that already exist.
        assertEquals("Road Trip", Playlists.findById(Playlists.class, 5L).playlistName);
        Screens.pass(500);
        List<String> cards = cardsAfterScroll(grid);
        // Uses contains because the card's index among the attached children depends on the
        // scroll; on failure the message lists every card that was read.
        assertTrue(cards.toString(), cards.contains("Road Trip: 0 song(s)"));
    }

    @Test
    public void aCustomPlaylistIsRenamedAndDeletedWithItsSongsButBuiltInOnesRefuse() {
        // Opening and closing the screen once makes the four playlists exist before Road Trip is
        // saved, so Road Trip lands at grid position 4.
        openMain().finish();
        Playlists roadTrip = new Playlists();
        roadTrip.playlistName = "Road Trip";
        roadTrip.save();
        SongsClass song = new SongsClass();
        song.trackName = "Sunrise Song";
        song.playlists = roadTrip;
        song.status = "add";
        song.save();
        // Reopened so that the grid reads the playlist and song saved just above.
        NavigationActivity_ main = openMain();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rvPlaylist);
        assertEquals("Road Trip: 1 song(s)", shown(grid, 4));

        row(grid, 0).performLongClick();
        showsText(main, "Cannot edit this playlist");

        row(grid, 4).performLongClick();
        Dialogs.pick("Edit");
        Dialogs.type("Long Trip");
        Dialogs.click("Update");
        assertEquals("Long Trip", Playlists.findById(Playlists.class, roadTrip.getId()).playlistName);
        // The card must change without the screen being reopened.
        assertEquals("Long Trip: 1 song(s)", shown(grid, 4));

        row(grid, 4).performLongClick();
        Dialogs.pick("Delete");
        assertNull(Playlists.findById(Playlists.class, roadTrip.getId()));
        // Sunrise Song is the only song saved, so an empty song table shows that it was deleted
        // with its playlist.
        assertEquals(0, SongsClass.listAll(SongsClass.class).size());
        assertEquals(4, grid.getAdapter().getItemCount());
    }
}
