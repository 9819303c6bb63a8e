/*
 * Checks SearchAdapter's filter directly on four hand-made songs, one of them without a name.
 */
package com.branelix.musicplayer.adapters;

import com.branelix.musicplayer.activities.SearchActivity;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;
import com.branelix.musicplayer.models.SongsClass;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SearchFilterTest extends RunsOnPhone {

    @Test
    public void matchesAnyCaseAnywhereInTheNameAndNeverASongWithoutOne() {
        List<SongsClass> songs = new ArrayList<>();
        for (String name : new String[]{"Hello", "Love Song", null, "Yellow"}) {
            SongsClass song = new SongsClass();
            song.trackName = name;
            songs.add(song);
        }
        SearchAdapter adapter = new SearchAdapter(Robolectric.buildActivity(SearchActivity.class).get(), songs);

        // "LO" matches Hello, Love Song and Yellow regardless of case and position, giving 3; the
        // unnamed song is left out.
        adapter.getFilter().filter("LO");
        // The filter publishes its results asynchronously, hence the short pause before each
        // count.
        Screens.pass(100);
        assertEquals(3, adapter.getItemCount());
        // An empty query still gives 3, not 4, because the unnamed song is excluded there too.
        adapter.getFilter().filter("");
        Screens.pass(100);
        assertEquals(3, adapter.getItemCount());
        adapter.getFilter().filter("xyz");
        Screens.pass(100);
        assertEquals(0, adapter.getItemCount());
    }
}
