/*
 * Opens song search from the main menu, filters the five songs by typed text, and checks that a
 * tapped result plays with the filtered list as the queue.
 */
package com.branelix.musicplayer.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class SongSearchTest extends RunsOnPhone {

    @Test
    public void typingFiltersByTrackNameAndATapPlaysTheFilteredList() {
        NavigationActivity_ main = openMain();
        Shadows.shadowOf(main).clickMenuItem(R.id.action_search);
        Intent request = Screens.nextStarted();
        SearchActivity search = Screens.open(SearchActivity.class, request);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);
        assertEquals(5, list.getAdapter().getItemCount());

        ((EditText) search.findViewById(R.id.searchText)).setText("RI");
        // Lets the text watcher's filtering run before the adapter is counted.
        Screens.pass(300);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("blue river", text(row(list, 0), R.id.songTitle));
        assertEquals("Sunrise Song", text(row(list, 1), R.id.songTitle));

        row(list, 1).performClick();
        returnResult(main, request, search);
        assertEquals("Sunrise Song", service.getSongDetails().trackName);
        // Next wraps from Sunrise Song to blue river, the other filtered song, rather than going
        // on through the whole library.
        click(main, R.id.btnNext);
        assertEquals("blue river", service.getSongDetails().trackName);
    }
}
