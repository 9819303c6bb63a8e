/*
 * Serializable record linking two users, with a status and object id.
 */
package com.branelix.musicplayer.models;

import java.io.Serializable;

public class Friends implements Serializable{

    public User usrObj;
    public User frenObj;
    public String status;
    public String objectId;
    public String createdAt;
}
