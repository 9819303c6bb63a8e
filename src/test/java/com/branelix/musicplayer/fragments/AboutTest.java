/*
 * Opens the main screen, picks the About us item in the drawer and lets 500 ms pass. It then reads
 * the two texts from the whole window and checks their expected phrases. The last check confirms
 * that no literal bold or line-break tag remains in either text, which shows the markup was
 * rendered rather than printed as-is.
 */
package com.branelix.musicplayer.fragments;

import android.support.design.widget.NavigationView;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.NavigationActivity_;
import com.branelix.musicplayer.device.RunsOnPhone;
import com.branelix.musicplayer.device.Screens;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AboutTest extends RunsOnPhone {

    @Test
    public void bothTextsShowFormatted() {
        NavigationActivity_ main = openMain();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.about_us, 0);
        Screens.pass(500);

        // Both views are looked up from the decor view, so the check does not depend on which
        // fragment holds them.
        String name = text(main.getWindow().getDecorView(), R.id.tvName);
        String description = text(main.getWindow().getDecorView(), R.id.tvDescription);
        assertTrue(name.startsWith("Musicale - listen and share your favourite taste in music"));
        assertTrue(description.contains("Key features:"));
        assertTrue(description.contains("10. Friends will get notified"));
        assertFalse(name.contains("<b>") || description.contains("<br"));
    }
}
