/*
 * Runs a keyword video search against the configured YouTube Data API endpoint and turns the JSON
 * reply into YoutubeVideoItem objects. search builds the request URL, makes a blocking HTTP call
 * on the calling thread, reads the body through read and maps each entry of items to one item. Any
 * I/O or JSON failure is logged and reported as null, while a reply with no matches gives an empty
 * list.
 */
package com.branelix.musicplayer.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.models.YoutubeVideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches videos with the YouTube Data API v3 (search.list); the base URL and the key are
 * settings.
 */
public class YoutubeConnector {

    /**
     * Both values are read from string resources once, in the constructor. baseUrl is joined to
     * "search" with no separator, so it must end with its slash.
     */
    private final String baseUrl;
    private final String key;

    public YoutubeConnector(Context context) {
        baseUrl = context.getString(R.string.youtube_base_url);
        key = context.getString(R.string.youtube_api);
    }

    /**
     * Videos matching keywords, or null when the search could not be made.
     */
    public List<YoutubeVideoItem> search(String keywords) {
        // The builder encodes each value, so keywords containing spaces or & stay one q parameter.
        // The fields mask limits the reply to the four values read below; dropping one of them
        // makes getString throw and turns the whole search into null.
        String url = Uri.parse(baseUrl + "search").buildUpon()
                .appendQueryParameter("part", "snippet")
                .appendQueryParameter("type", "video")
                .appendQueryParameter("maxResults", "25")
                .appendQueryParameter("q", keywords)
                .appendQueryParameter("key", key)
                .appendQueryParameter("fields", "items(id/videoId,snippet/title,snippet/description,snippet/thumbnails/default/url)")
                .build().toString();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // A non-success HTTP status makes getInputStream throw an IOException, so a
                // rejected key also ends in the null branch.
                JSONArray items = new JSONObject(read(connection.getInputStream())).getJSONArray("items");
                List<YoutubeVideoItem> videos = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    // One item missing any of these fields throws, which fails the whole search
                    // instead of skipping that item.
                    JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
                    YoutubeVideoItem video = new YoutubeVideoItem();
                    video.id = items.getJSONObject(i).getJSONObject("id").getString("videoId");
                    video.title = snippet.getString("title");
                    video.description = snippet.getString("description");
                    video.thumbnailURL = snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url");
                    videos.add(video);
                }
                return videos;
            } finally {
                // Runs after the return as well as after an exception, so the connection is
                // released on both paths.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            Log.d("YoutubeConnector", "Could not search: " + e);
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split across
        // two 4096-byte reads still decodes correctly.
        return out.toString("UTF-8");
    }
}
