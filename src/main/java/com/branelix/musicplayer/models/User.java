package com.branelix.musicplayer.models;

import com.parse.ParseFile;

import java.io.Serializable;

/**
 * Holds a user's name, object id and profile picture file. Serializable, as the holders that
 * carry it are; the picture file is not, so it is left out.
 */
public class User implements Serializable {

    public String name;
    public String ObjectId;
    public transient ParseFile proPic;
}
