package com.branelix.musicplayer.models;

import com.parse.ParseFile;

/**
 * Holds a user's name, object id and profile picture file.
 */
public class User {

    public String name;
    public String ObjectId;
    public ParseFile proPic;
}
