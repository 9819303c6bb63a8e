/*
 * Checks the all-songs page of the main screen. It verifies the row count and the shown titles and
 * artist. A tap must start that song with the list as the play queue. The share option must send
 * the song's file.
 */
package com.branelix.musicplayer.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.NavigationActivity_;
import com.branelix.musicplayer.device.Dialogs;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AllSongsTest extends RunsOnPhone {

    /**
     * Switches the main pager to page 1 without animation and pauses before looking up the list
     * view.
     */
    private RecyclerView openAllSongs(NavigationActivity_ main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        Screens.pass(1000);
        return (RecyclerView) main.findViewById(R.id.rvAllSongs);
    }

    @Test
    public void listsEverySongAndATapPlaysItWithTheListAsQueue() {
        NavigationActivity_ main = openMain();
        RecyclerView list = openAllSongs(main);

        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("blue river", text(row(list, 1), R.id.songTitle));
        assertEquals("<unknown>", text(row(list, 1), R.id.songArtist));
        assertEquals("Sunrise Song", text(row(list, 4), R.id.songTitle));

        // Row 2 is City Lights; Next must then give Dance Floor, the song in row 3, so the queue
        // follows the list order.
        row(list, 2).performClick();
        Screens.pass(300);
        assertEquals("City Lights", service.getSongDetails().trackName);
        click(main, R.id.btnNext);
        assertEquals("Dance Floor", service.getSongDetails().trackName);
    }

    @Test
    public void shareSendsTheSongFile() {
        NavigationActivity_ main = openMain();
        RecyclerView list = openAllSongs(main);

        row(list, 4).findViewById(R.id.imgMore).performClick();
        Dialogs.pick("Share");

        // The started intent is a chooser that wraps the actual ACTION_SEND, whose stream extra is
        // the song's file URI.
        Intent chooser = Screens.nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file:///sdcard/Music/sunrise_song.mp3"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
