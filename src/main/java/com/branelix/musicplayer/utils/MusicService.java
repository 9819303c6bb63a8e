package com.branelix.musicplayer.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.NavigationActivity_;
import com.branelix.musicplayer.models.SongsClass;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Plays a queue of songs with one MediaPlayer. Screens bind to it, hand it the queue and hear of
 * each song that starts through a MusicServiceListener. While a song plays a notification shows;
 * its close action starts NotificationService.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {

    static final int NOTIFY_ID = 1;
    private static final String CHANNEL_ID = "playback";

    /** A song has been handed to the player, so getSongDetails has an answer. */
    public static boolean isMusicSet;
    /** 0 repeats the whole queue, 1 repeats the current song. */
    public static int isRepeat = 0;
    public static boolean isShuffle;

    public interface MusicServiceListener {
        void onPlayMusic(SongsClass song);

        void onStopMusic();
    }

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private final IBinder binder = new MusicBinder();
    private final Random random = new Random();
    private MediaPlayer player;
    private List<SongsClass> songs;
    private int songPosition;
    private MusicServiceListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        player.release();
        isMusicSet = false;
        Utilities.cancelNotification(this);
        super.onDestroy();
    }

    public void setList(List<SongsClass> songs) {
        this.songs = songs;
    }

    public void setMusicServiceListener(MusicServiceListener listener) {
        this.listener = listener;
    }

    public void playSong(int index) {
        songPosition = index;
        SongsClass song = songs.get(index);
        player.reset();
        try {
            player.setDataSource(song.data);
            player.prepareAsync();
        } catch (IOException e) {
            Log.e("MusicService", "Cannot play " + song.data, e);
        }
        isMusicSet = true;
        if (listener != null) {
            listener.onPlayMusic(song);
        }
    }

    /**
     * The next song: a random other one of the queue with shuffle on, else the following one,
     * wrapping to the first after the last.
     */
    public void playNext() {
        if (isShuffle && songs.size() > 1) {
            int next = random.nextInt(songs.size() - 1);
            playSong(next >= songPosition ? next + 1 : next);
        } else {
            playSong((songPosition + 1) % songs.size());
        }
    }

    /**
     * The song before, wrapping to the last before the first.
     */
    public void playPrev() {
        playSong((songPosition - 1 + songs.size()) % songs.size());
    }

    public void pauseSong() {
        player.pause();
        Utilities.cancelNotification(this);
        if (listener != null) {
            listener.onStopMusic();
        }
    }

    public void resumeSong() {
        player.start();
        showNotification();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    public SongsClass getSongDetails() {
        return songs.get(songPosition);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        showNotification();
    }

    /**
     * Repeat one plays the same song again; otherwise the queue moves on as Next does.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (isRepeat == 1) {
            playSong(songPosition);
        } else {
            playNext();
        }
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback",
                    NotificationManager.IMPORTANCE_LOW));
        }
        SongsClass song = getSongDetails();
        PendingIntent open = PendingIntent.getActivity(this, 0,
                new Intent(this, NavigationActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE);
        PendingIntent close = PendingIntent.getService(this, 0,
                new Intent(this, NotificationService.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.music_icon)
                .setContentTitle(song.trackName)
                .setContentText(song.artist)
                .setContentIntent(open)
                .setOngoing(true)
                .addAction(0, "Close", close);
        manager.notify(NOTIFY_ID, builder.build());
    }
}
