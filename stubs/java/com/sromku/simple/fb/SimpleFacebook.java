/*
 * Stand-in for SimpleFacebook (com.sromku:simple-fb is not served; Facebook's sign-in and sharing
 * service can't be reached from here). Signs in the account that the run names in the system
 * property "simplefb.account" ("id|name|picture URL"), so a run can be two different people, and
 * writes what it would publish to the log.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.entities.Story;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class SimpleFacebook {

    private static final String TAG = "SimpleFacebook";
    private static Profile signedIn;
    private static int posts;

    /**
     * The library keeps one shared instance and stores the activity; this stub returns a new
     * object and ignores the activity.
     */
    public static SimpleFacebook getInstance(Activity activity) {
        return new SimpleFacebook();
    }

    public void login(OnLoginListener listener) {
        String account = System.getProperty("simplefb.account");
        if (account == null || account.split("\\|").length < 2) {
            listener.onFail("No Facebook account on this device.");
            return;
        }
        String[] parts = account.split("\\|");
        signedIn = new Profile(parts[0], parts[1], parts.length > 2 ? parts[2] : null);
        listener.onLogin("token-" + parts[0]);
    }

    public void logout(OnLogoutListener listener) {
        signedIn = null;
        listener.onLogout();
    }

    public void getProfile(OnProfileListener listener) {
        if (signedIn == null) {
            listener.onFail("Not logged in to Facebook.");
        } else {
            listener.onComplete(signedIn);
        }
    }

    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        publish("feed " + feed, listener);
    }

    public void publish(Feed feed, OnPublishListener listener) {
        publish("feed " + feed, listener);
    }

    public void publish(Story story, OnPublishListener listener) {
        publish("story " + story, listener);
    }

    private void publish(String what, OnPublishListener listener) {
        if (signedIn == null) {
            listener.onFail("Not logged in to Facebook.");
            return;
        }
        listener.onThinking();
        String postId = signedIn.getId() + "_" + (++posts);
        Log.i(TAG, "published " + what + " as " + postId);
        listener.onComplete(postId);
    }

    /**
     * Empty here; the library hands this result to the Facebook SDK to finish a sign-in or dialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
