/*
 * Handles any intent by cancelling the app's notification and then ending the whole process with
 * System.exit.
 */
package com.branelix.musicplayer.utils;

import android.app.IntentService;
import android.content.Intent;

public class NotificationService extends IntentService {

    public NotificationService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Utilities.cancelNotification(this);
        System.exit(0);
    }
}
