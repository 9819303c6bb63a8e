/*
 * Presses play on the main screen so that a notification is posted, then takes the intent saved in
 * that notification's first action. It runs the intent through a NotificationService built by
 * Robolectric. The test expects this to end the app with status 0 and to leave no notification
 * posted.
 */
package com.branelix.musicplayer.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.NavigationActivity_;
import com.branelix.musicplayer.device.RunsOnPhone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationCloseTest extends RunsOnPhone {

    @Test
    @SuppressWarnings("removal")
    public void theCloseActionRemovesTheNotificationAndEndsTheApp() {
        NavigationActivity_ main = openMain();
        click(main, R.id.btnPlay);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Assumes the first notification posted is the player's, and that its first action is the
        // close action.
        Notification shown = Shadows.shadowOf(manager).getAllNotifications().get(0);
        Intent close = Shadows.shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        NotificationService closer = Robolectric.buildIntentService(NotificationService.class, close).create().get();

        // The app ends with System.exit; here the exit is stopped and seen instead.
        int[] exit = {-1};
        // The empty checkPermission allows every other check, including the later call that clears
        // this manager, so only exiting is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                // Throwing here keeps the JVM alive and unwinds onHandleIntent to the catch below.
                throw new SecurityException("exit");
            }
        });
        try {
            closer.onHandleIntent(close);
        } catch (SecurityException expected) {
            // the exit
        } finally {
            // Cleared in finally so later tests run without this manager even if the call fails in
            // another way.
            System.setSecurityManager(null);
        }

        // The -1 start value stays if exit was never called, so only a real exit with status 0
        // passes.
        assertEquals(0, exit[0]);
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
    }
}
