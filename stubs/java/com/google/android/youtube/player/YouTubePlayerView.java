/*
 * Stand-in for the YouTube Android Player API (not served by any registry). The YouTube app would
 * play the video here; this view shows which video its player was told to cue and play.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
            return;
        }
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            String videoId;

            @Override
            public void cueVideo(String id) {
                videoId = id;
                setText("Cued video " + id);
            }

            @Override
            public void play() {
                setText("Playing video " + videoId);
            }
        }, false);
    }
}
