package com.branelix.musicplayer.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {

    /**
     * Song length as h:mm:ss, or m:ss under an hour, e.g. 3725000 gives "1:02:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        String timer = hours > 0 ? hours + ":" + (minutes < 10 ? "0" : "") : "";
        return timer + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    /**
     * The played share as a seek bar position from 0 to 100.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * A seek bar position from 0 to 100 back to milliseconds, on getProgressPercentage's scale.
     */
    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }

    /**
     * Hands the song file to any app that takes a shared file.
     */
    public static void shareSong(Context context, String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(share, "Share song"));
    }

    /**
     * Makes a song name ready for a search: bracketed parts, underscores and extra spaces go, e.g.
     * "My_Song (Remix) by Band" gives "My Song by Band".
     */
    public static String formatName(String name) {
        return name.replaceAll("\\(.*?\\)|\\[.*?\\]", " ").replace('_', ' ')
                .replaceAll("\\s+", " ").trim();
    }

    /**
     * Milliseconds since the epoch as a day, e.g. "05 Mar 2016".
     */
    public static String convertToDate(long millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(millis));
    }

    /**
     * Text from Date.toString() as a day and time, e.g. "05 Mar 2016, 02:30 PM"; text in another
     * form comes back as it is.
     */
    public static String convertDate(String date) {
        try {
            Date parsed = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date);
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Capitalises each word, e.g. "aNN lee" gives "Ann Lee".
     */
    public static String toTitleCase(String text) {
        StringBuilder result = new StringBuilder();
        boolean wordStart = true;
        for (char c : text.toLowerCase(Locale.US).toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }

    /**
     * Removes the playback notification.
     */
    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(MusicService.NOTIFY_ID);
    }

    /**
     * A list's load failed: the progress bar and a running pull-to-refresh stop, the pull is
     * enabled again, and the message says so.
     */
    public static void showLoadFailed(ProgressBar progressBar, TextView msg, SwipeRefreshLayout swipeRefreshLayout) {
        progressBar.setVisibility(View.GONE);
        msg.setText("Something went wrong. Try Again.");
        msg.setVisibility(View.VISIBLE);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
