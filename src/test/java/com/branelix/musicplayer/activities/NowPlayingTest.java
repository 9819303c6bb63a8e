/*
 * Opens the queue screen from the player bar and checks that it lists the five queued songs. It
 * then checks that a row's options menu can share the song and that a tapped row plays once the
 * result returns to the main screen.
 */
package com.branelix.musicplayer.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.device.Dialogs;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NowPlayingTest extends RunsOnPhone {

    @Test
    public void listsTheQueueATapPlaysThatSongAndItsOptionsOpen() {
        NavigationActivity_ main = openMain();
        click(main, R.id.btnPlay);

        click(main, R.id.llLayout);
        // The request is kept so that the queue's result can be handed back to the main screen
        // against it.
        Intent request = Screens.nextStarted();
        NowPlayingActivity_ queue = Screens.open(NowPlayingActivity_.class, request);
        RecyclerView list = (RecyclerView) queue.findViewById(R.id.recyclerView);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Dance Floor", text(row(list, 3), R.id.songTitle));

        row(list, 3).findViewById(R.id.imgMore).performClick();
        Dialogs.pick("Share on Viber");
        // The share option starts the next screen with "viber" in its from extra.
        assertEquals("viber", Screens.nextStarted().getStringExtra("from"));

        row(list, 3).performClick();
        // The tap only changes the playing song once the queue screen's result reaches the main
        // screen.
        returnResult(main, request, queue);
        assertEquals("Dance Floor", service.getSongDetails().trackName);
    }
}
