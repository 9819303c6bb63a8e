/*
 * Serializable holder for one video's title, description, thumbnail URL and id.
 */
package com.branelix.musicplayer.models;

import java.io.Serializable;

public class YoutubeVideoItem implements Serializable {

    public String title;
    public String description;
    public String thumbnailURL;
    public String id;

}
