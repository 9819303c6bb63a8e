/*
 * Drives the music service through the main screen's controls: play and pause on both buttons,
 * next, previous and swipes, repeat and shuffle at the end of a track, the timer and seek bar, and
 * the headset and notification. The song names assume the five sample songs queued in name order,
 * Autumn Leaves (Live) first. Playback time is advanced by idling Robolectric's main looper rather
 * than by waiting.
 */
package com.branelix.musicplayer.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;
import com.branelix.musicplayer.utils.MusicService;
import com.branelix.musicplayer.utils.NotificationService;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class PlaybackTest extends RunsOnPhone {

    /**
     * Name of the song the shared service is on now.
     */
    private String playing() {
        return service.getSongDetails().trackName;
    }

    /**
     * The large button and the bottom-bar button use different drawables, and both must show the
     * same state.
     */
    private void assertPlayButtons(NavigationActivity_ main, boolean playing) {
        assertTrue(shows(main.findViewById(R.id.btnPlay), playing ? R.drawable.ic_pause_black_48dp : R.drawable.ic_play_arrow_black_48dp));
        assertTrue(shows(main.findViewById(R.id.btnPlayBottomBar), playing ? R.drawable.ic_av_pause : R.drawable.ic_av_play_arrow));
    }

    /**
     * Idles the looper for the time left plus 50 ms so the completion fires. For example, at 3000
     * ms into a 301000 ms track it idles 298050 ms. The short pass then runs whatever the
     * completion posts.
     */
    private void playToTheEnd() {
        ShadowLooper.idleMainLooper(service.getDuration() - service.getCurrentPosition() + 50, TimeUnit.MILLISECONDS);
        Screens.pass(100);
    }

    @Test
    public void playPauseNextPreviousAndSwipesMoveThroughTheQueue() {
        NavigationActivity_ main = openMain();

        click(main, R.id.btnPlay);
        assertEquals("Autumn Leaves (Live)", playing());
        assertTrue(service.isPlaying());
        assertPlayButtons(main, true);
        assertEquals("Autumn Leaves (Live)", ((TextView) main.findViewById(R.id.songTitleLabel)).getText().toString());

        click(main, R.id.btnPlayBottomBar);
        assertFalse(service.isPlaying());
        assertPlayButtons(main, false);
        click(main, R.id.btnPlay);
        assertTrue(service.isPlaying());
        assertPlayButtons(main, true);

        click(main, R.id.btnNext);
        assertEquals("blue river", playing());
        click(main, R.id.btnPrevious);
        click(main, R.id.btnPrevious);
        assertEquals("Sunrise Song", playing());
        click(main, R.id.btnNext);
        assertEquals("Autumn Leaves (Live)", playing());

        // The swipe with the negative offset moves forward one song and the positive one moves
        // back.
        swipe(main.findViewById(R.id.dragView), 250, -240);
        assertEquals("blue river", playing());
        swipe(main.findViewById(R.id.dragView), 10, 240);
        assertEquals("Autumn Leaves (Live)", playing());
        assertEquals("Autumn Leaves (Live)", ((TextView) main.findViewById(R.id.songTitleLabel)).getText().toString());
    }

    @Test
    public void repeatOneReplaysRepeatAllMovesOnShufflePicksFromTheQueue() {
        NavigationActivity_ main = openMain();
        click(main, R.id.btnPlay);

        // The first tap sets repeat-one (1) and the second sets it back to 0. isRepeat is a static
        // field, so its value is shared with the rest of the process.
        click(main, R.id.btnRepeat);
        assertEquals(1, MusicService.isRepeat);
        assertTrue(shows(main.findViewById(R.id.btnRepeat), R.drawable.ic_repeat_one_black_24dp));
        // With repeat-one on, the end of the track restarts the same song and playback continues.
        playToTheEnd();
        assertEquals("Autumn Leaves (Live)", playing());
        assertTrue(service.isPlaying());

        click(main, R.id.btnRepeat);
        assertEquals(0, MusicService.isRepeat);
        playToTheEnd();
        // With repeat off, the end of the track moves to the next song in queue order.
        assertEquals("blue river", playing());

        click(main, R.id.btnShuffle);
        assertTrue(MusicService.isShuffle);
        assertTrue(shows(main.findViewById(R.id.btnShuffle), R.drawable.ic_av_shuffle));
        Set<String> queue = new HashSet<>(java.util.Arrays.asList("Autumn Leaves (Live)", "blue river", "City Lights", "Dance Floor", "Sunrise Song"));
        // Across six track ends in shuffle mode, each pick must be a queued song different from
        // the one that just ended.
        for (int i = 0; i < 6; i++) {
            String before = playing();
            playToTheEnd();
            assertNotEquals(before, playing());
            assertTrue(queue.contains(playing()));
        }
    }

    @Test
    public void timerAndSeekBarFollowThePlayerAndASeekLandsWhereTheBarSays() {
        NavigationActivity_ main = openMain();
        click(main, R.id.btnPlay);
        // Three seconds of playback give the "0:03" label checked below.
        Screens.pass(3000);
        SeekBar bar = (SeekBar) main.findViewById(R.id.songProgressBar);

        // 5:01 is 301000 ms, the divisor used for the progress percentage below.
        assertEquals("5:01", ((TextView) main.findViewById(R.id.songTotalDurationLabel)).getText().toString());
        assertEquals("0:03", ((TextView) main.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
        // Progress is a whole percentage. For example, 3000 * 100 / 301000 is 0 by integer
        // division.
        assertEquals(service.getCurrentPosition() * 100 / 301000, bar.getProgress());

        // Setting progress between the start and stop callbacks mirrors a drag; the seek lands
        // when tracking stops. 50% of 301000 ms is 150500 ms, shown as "2:30", and the 300 ms
        // delta covers the 200 ms pass.
        main.onStartTrackingTouch(bar);
        bar.setProgress(50);
        main.onStopTrackingTouch(bar);
        Screens.pass(200);
        assertEquals(150500, service.getCurrentPosition(), 300);
        assertEquals("2:30", ((TextView) main.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
    }

    @Test
    public void unpluggingTheHeadsetPausesAndTheNotificationShowsWhilePlaying() {
        NavigationActivity_ main = openMain();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        click(main, R.id.btnPlay);

        // While a song plays, a notification titled with the song exists, and its first action's
        // PendingIntent targets NotificationService.
        Notification shown = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Autumn Leaves (Live)", Shadows.shadowOf(shown).getContentTitle().toString());
        assertEquals(NotificationService.class.getName(), Shadows.shadowOf(shown.actions[0].actionIntent)
                .getSavedIntent().getComponent().getClassName());

        // The headset is plugged in first so that switching it off afterwards is an unplug.
        audio.setWiredHeadsetOn(true);
        Screens.pass(300);
        audio.setWiredHeadsetOn(false);
        Screens.pass(300);
        assertFalse(service.isPlaying());
        assertPlayButtons(main, false);
        // After the unplug pauses playback, no notification remains.
        assertTrue(Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
