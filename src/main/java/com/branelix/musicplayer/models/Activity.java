package com.branelix.musicplayer.models;

import com.parse.ParseFile;

import java.io.Serializable;

/**
 * Plain data holder; Serializable so it can be passed as an Intent or Bundle extra. The picture
 * file is not, so it is left out.
 */
public class Activity implements Serializable{

    public String objectId;
    public String description;
    public User user;
    public String createdAt;
    public transient ParseFile albumPic;
    public String picUrl;
    public String videoId;
}
