/*
 * Syncs four player button icons with the playback state: play or pause from the service's
 * isPlaying, repeat from the static isRepeat, and shuffle bright or dim from the static isShuffle.
 */
package com.branelix.musicplayer.utils;

import android.widget.ImageButton;

import com.branelix.musicplayer.R;

public class Buttons {

    public static void setButtons(MusicService musicSrv, ImageButton btn_play, ImageButton btn_play_short, ImageButton btn_shuffle, ImageButton btn_repeat) {

        if (musicSrv.isPlaying()) {
            btn_play.setImageResource(R.drawable.ic_pause_black_48dp);
            btn_play_short.setImageResource(R.drawable.ic_av_pause);
        } else {
            btn_play.setImageResource(R.drawable.ic_play_arrow_black_48dp);
            btn_play_short.setImageResource(R.drawable.ic_av_play_arrow);

        }

        // Only the values 0 and 1 are mapped, so any other isRepeat value leaves the repeat icon
        // it already shows.
        if (MusicService.isRepeat == 0) {
            btn_repeat.setImageResource(R.drawable.ic_repeat_black_24dp);
        } else if (MusicService.isRepeat == 1) {
            btn_repeat.setImageResource(R.drawable.ic_repeat_one_black_24dp);
        }

        if (MusicService.isShuffle) {
            btn_shuffle.setImageResource(R.drawable.ic_av_shuffle);
        } else {
            btn_shuffle.setImageResource(R.drawable.ic_av_shuffle_dim);
        }

    }
}
