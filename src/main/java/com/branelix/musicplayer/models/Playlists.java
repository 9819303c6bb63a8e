/*
 * Named playlist that is stored as a Sugar ORM record.
 */
package com.branelix.musicplayer.models;

import com.orm.SugarRecord;

import java.io.Serializable;

public class Playlists extends SugarRecord<Playlists> implements Serializable {

    public String playlistName;
}
