/*
 * Checks that each song menu offering "Add to playlist" stores the song in the chosen playlist. A
 * "Road Trip" playlist is saved first. One song is then added from each of four places: the
 * all-songs list, the now-playing panel, the queue screen and the search results. After each step
 * the stored playlist is reread and compared in full.
 */
package com.branelix.musicplayer.adapters;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.NavigationActivity_;
import com.branelix.musicplayer.activities.NowPlayingActivity_;
import com.branelix.musicplayer.activities.SearchActivity;
import com.branelix.musicplayer.device.Dialogs;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;
import com.branelix.musicplayer.models.Playlists;
import com.branelix.musicplayer.models.SongsClass;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AddToPlaylistTest extends RunsOnPhone {

    /**
     * Reads the saved songs whose playlists column holds the playlist's id and whose status is
     * "add", and returns their names after Collections.sort. That ordering is case-sensitive, so
     * "blue river" sorts after "City Lights", "Dance Floor" and "Sunrise Song".
     */
    private static List<String> inRoadTrip(Playlists roadTrip) {
        List<String> names = new ArrayList<>();
        for (SongsClass song : SongsClass.find(SongsClass.class, "playlists = ? AND status = ?",
                String.valueOf(roadTrip.getId()), "add")) {
            names.add(song.trackName);
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void everyOptionsSheetPutsTheSongInTheChosenPlaylist() {
        NavigationActivity_ main = openMain();
        Playlists roadTrip = new Playlists();
        roadTrip.playlistName = "Road Trip";
        roadTrip.save();

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        Screens.pass(1000);
        // First entry point: the More button on row 1 of the all-songs page, reached by switching
        // the pager to page 1.
        row((RecyclerView) main.findViewById(R.id.rvAllSongs), 1).findViewById(R.id.imgMore).performClick();
        Dialogs.pick("Add to playlist");
        Dialogs.pick("Road Trip");
        assertEquals(java.util.Arrays.asList("blue river"), inRoadTrip(roadTrip));

        // Second entry point: tapping row 2 starts it playing, and the More button inside the
        // now-playing panel adds it.
        row((RecyclerView) main.findViewById(R.id.rvAllSongs), 2).performClick();
        Screens.pass(300);
        main.findViewById(R.id.dragView).findViewById(R.id.imgMore).performClick();
        Dialogs.pick("Add to playlist");
        Dialogs.pick("Road Trip");
        assertEquals(java.util.Arrays.asList("City Lights", "blue river"), inRoadTrip(roadTrip));

        // Third and fourth entry points: row 3 of the queue screen, then the first result of a
        // search for "sun". Each pick keeps the earlier songs, so the expected list grows by one.
        click(main, R.id.llLayout);
        NowPlayingActivity_ queue = Screens.open(NowPlayingActivity_.class);
        row((RecyclerView) queue.findViewById(R.id.recyclerView), 3).findViewById(R.id.imgMore).performClick();
        Dialogs.pick("Add to playlist");
        Dialogs.pick("Road Trip");
        assertEquals(java.util.Arrays.asList("City Lights", "Dance Floor", "blue river"), inRoadTrip(roadTrip));

        Shadows.shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity search = Screens.open(SearchActivity.class);
        ((EditText) search.findViewById(R.id.searchText)).setText("sun");
        Screens.pass(300);
        row((RecyclerView) search.findViewById(R.id.recyclerView), 0).findViewById(R.id.imgMore).performClick();
        Dialogs.pick("Add to playlist");
        Dialogs.pick("Road Trip");
        assertEquals(java.util.Arrays.asList("City Lights", "Dance Floor", "Sunrise Song", "blue river"), inRoadTrip(roadTrip));
    }
}
