/*
 * One audio or video entry stored through Sugar ORM; SongsManager fills createdAt in seconds and
 * type "audio" or "video".
 */
package com.branelix.musicplayer.models;

import com.orm.SugarRecord;

import java.io.Serializable;

public class SongsClass extends SugarRecord<SongsClass> implements Serializable{

    public String trackName, album, artist, data, type, status;
    public String albumArtUri;
    public long albumId;
    public int duration;
    public Playlists playlists;
    public int createdAt;
}
