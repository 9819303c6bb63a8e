/*
 * Checks the first-run tour end to end. After the splash screen runs, the tour must have five
 * pager pages, each with a matching "Page n of 5" label. Its dismiss bar stays hidden until the
 * last page. Dismissing starts the main screen tagged as coming from the splash and finishes the
 * tour.
 */
package com.branelix.musicplayer.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TourTest extends RunsOnPhone {

    @Test
    public void fivePagesWithTheDismissBarOnTheLastOpeningTheMainScreen() {
        Robolectric.buildActivity(SplashActivity_.class).setup();
        TourActivity tour = Screens.open(TourActivity.class);
        ViewPager pager = (ViewPager) tour.findViewById(R.id.tour_pager);
        TextView pageNo = (TextView) tour.findViewById(R.id.pageNo);
        View bottomBar = tour.findViewById(R.id.bottomBar);

        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Page 1 of 5", pageNo.getText().toString());
        assertEquals(View.GONE, bottomBar.getVisibility());
        // Steps through indexes 1 to 4 without animation. The label is one ahead of the zero-based
        // index, and the bottom bar may be visible only at index 4, the fifth page.
        for (int page = 1; page < 5; page++) {
            pager.setCurrentItem(page, false);
            Screens.pass(500);
            assertEquals("Page " + (page + 1) + " of 5", pageNo.getText().toString());
            assertEquals(page == 4 ? View.VISIBLE : View.GONE, bottomBar.getVisibility());
        }
        assertTrue(Screens.texts(tour).contains("Send your favourite tunes to friends on Viber."));

        click(tour, R.id.btnDismiss);
        Intent next = Screens.nextStarted();
        assertEquals(NavigationActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("splash", next.getStringExtra("from"));
        assertTrue(tour.isFinishing());
    }
}
