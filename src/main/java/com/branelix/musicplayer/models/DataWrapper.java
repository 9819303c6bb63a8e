/*
 * Holds a song list in one Serializable object so the whole list travels as one value.
 */
package com.branelix.musicplayer.models;

import java.io.Serializable;
import java.util.List;

public class DataWrapper implements Serializable {

    private List<SongsClass> songsList;

    public DataWrapper(List<SongsClass> data) {
        this.songsList = data;
    }

    public List<SongsClass> getSongsList() {
        return this.songsList;
    }
}
