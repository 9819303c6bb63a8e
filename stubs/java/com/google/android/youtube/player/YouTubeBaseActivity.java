/*
 * Stand-in for the YouTube Android Player API (not served by any registry): the YouTube app is
 * the real player. This base activity only hosts a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
