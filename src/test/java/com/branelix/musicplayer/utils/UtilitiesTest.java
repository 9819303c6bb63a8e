/*
 * Pins the output of the Utilities helpers: timer labels, conversion between progress percentage
 * and seek position, cleaning of song names, and date formatting.
 */
package com.branelix.musicplayer.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Utilities utils = new Utilities();

    @Test
    public void timerLabelsShowMinutesAndSecondsAndHoursWhenThereAreAny() {
        assertEquals("0:00", utils.milliSecondsToTimer(0));
        // 9999 ms gives 9 seconds, not 10, so partial seconds are cut off.
        assertEquals("0:09", utils.milliSecondsToTimer(9999));
        assertEquals("5:01", utils.milliSecondsToTimer(301000));
        // 3725000 ms is 1 h 2 min 5 s; the hour part appears only when it is nonzero.
        assertEquals("1:02:05", utils.milliSecondsToTimer(3725000));
    }

    @Test
    public void progressAndSeekPositionsShareOneScale() {
        assertEquals(50, utils.getProgressPercentage(150500, 301000));
        assertEquals(100, utils.getProgressPercentage(301000, 301000));
        // A zero duration must give 0 rather than fail.
        assertEquals(0, utils.getProgressPercentage(0, 0));
        assertEquals(150500, utils.progressToTimer(50, 301000));
        assertEquals(301000, utils.progressToTimer(100, 301000));
        // Round trip over 2 hours: for example, 37 gives 2664000 ms, which must give 37 back.
        for (int progress = 0; progress <= 100; progress++) {
            assertEquals(progress, utils.getProgressPercentage(utils.progressToTimer(progress, 7200000), 7200000));
        }
    }

    @Test
    public void namesAndDatesAreMadeReadable() {
        // Underscores become spaces, the bracketed parts are dropped, and the double space
        // collapses.
        assertEquals("My Song by Band", Utilities.formatName("My_Song (Remix) [HD]  by Band"));
        assertEquals("Ann Lee", Utilities.toTitleCase("aNN lee"));
        Date date = new Date(1457188200000L);
        // The expected text uses the same pattern and the same default time zone as Date.toString,
        // so the test holds in any zone.
        assertEquals(new java.text.SimpleDateFormat("dd MMM yyyy, hh:mm a", java.util.Locale.US).format(date),
                Utilities.convertDate(date.toString()));
        // Text that does not parse as a date is expected back unchanged.
        assertEquals("yesterday", Utilities.convertDate("yesterday"));
    }
}
