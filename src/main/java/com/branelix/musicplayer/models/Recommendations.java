/*
 * Serializable record of one user recommending a video to another, with a message.
 */
package com.branelix.musicplayer.models;

import java.io.Serializable;

public class Recommendations implements Serializable {

    public User sender;
    public User receiver;
    public String videoId;
    public String message;
    public String description;
    public String picUrl;
    public String createdAt;

}
