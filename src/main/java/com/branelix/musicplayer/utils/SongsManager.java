/*
 * Builds song lists from the device media store. getAudioSongs queries external audio rows marked
 * as music, getVideoSongs queries every external video row, and getAllSongs joins the two with
 * audio first. Each row becomes a new SongsClass tagged "audio" or "video", and audio rows also
 * get an album-art content URI built from their album id. A null cursor ends in the
 * NullPointerException catch, so that query method returns an empty list instead of failing.
 */
package com.branelix.musicplayer.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.branelix.musicplayer.models.SongsClass;

import java.util.ArrayList;

public class SongsManager {


    public ArrayList<SongsClass> getAudioSongs(Context context) {
        ArrayList<SongsClass> songsList = new ArrayList<>();
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] cursor_cols = {MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION, MediaStore.Audio.AudioColumns.DATE_ADDED};
            // Keeps only rows the media store marks as music, so other audio files are left out.
            String where = MediaStore.Audio.Media.IS_MUSIC + "=1";

            // No sort order is passed, so rows arrive in whatever order the provider returns them.
            Cursor cursor = context.getContentResolver().query(uri, cursor_cols, where, null, null);


            // If the query returned null, this call throws, and the empty list is returned from
            // the catch.
            while (cursor.moveToNext()) {
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String track = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                Long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                // DATE_ADDED is seconds since the epoch and is kept in seconds in createdAt.
                int createdAt = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_ADDED));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

                SongsClass song = new SongsClass();
                song.artist = artist;
                song.albumArtUri = String.valueOf(albumArtUri);
                song.albumId = albumId;
                song.data = data;
                song.trackName = track;
                song.album = album;
                song.duration = duration;
                song.createdAt = createdAt;
                song.type = "audio";

                // Multiplying by 1000L makes the product a long, turning seconds into milliseconds
                // without int overflow; for example, 1,500,000,000 seconds times 1000 is far
                // beyond the int range.
                System.out.println(track + " " + Utilities.convertToDate(createdAt * 1000L));

                songsList.add(song);
            }
            cursor.close();
        } catch (NullPointerException err) {
            err.printStackTrace();
        }

        return songsList;
    }


    public ArrayList<SongsClass> getVideoSongs(Context context) {
        ArrayList<SongsClass> songsList = new ArrayList<>();
        try {
            Uri uriVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] cursor_cols_video = {MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED
            };

            // No selection is passed, so every external video row is included, not just music
            // ones.
            Cursor cursorVideo = context.getContentResolver().query(uriVideo, cursor_cols_video, null, null, null);



            while (cursorVideo.moveToNext()) {
                String artist = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                String album = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                String track = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String data = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                int duration = cursorVideo.getInt(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                int createdAt = cursorVideo.getInt(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));


                // Video entries get no albumArtUri, and albumId keeps its default of 0.
                SongsClass song = new SongsClass();
                song.artist = artist;
                song.data = data;
                song.trackName = track;
                song.album = album;
                song.type = "video";
                song.duration = duration;
                song.createdAt = createdAt;

                songsList.add(song);
            }
            cursorVideo.close();
        } catch (NullPointerException err) {
            err.printStackTrace();
        }

        return songsList;
    }

    public ArrayList<SongsClass> getAllSongs(Context context) {
        ArrayList<SongsClass> audioList = new ArrayList<>();
        ArrayList<SongsClass> videoList = new ArrayList<>();

        ArrayList<SongsClass> mixList = new ArrayList<>();

        audioList = getAudioSongs(context);
        videoList = getVideoSongs(context);

        if (audioList != null) {
            for (SongsClass audio : audioList)
                mixList.add(audio);
        }

        if (videoList != null) {
            for (SongsClass video : videoList) {
                mixList.add(video);
            }
        }

        // The result holds every audio entry and then every video entry, each group in provider
        // order.
        return mixList;
    }

}
