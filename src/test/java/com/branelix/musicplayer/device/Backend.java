package com.branelix.musicplayer.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The tests' own look at the Parse backend that scripts/servers.sh runs: they make the other
 * people and their rows, and read back what the app wrote, with the server's master key.
 */
public final class Backend {

    private static final String URL = "http://127.0.0.1:1337/parse/";
    private static final Random RANDOM = new Random();

    private Backend() {
    }

    /** A name no other test uses, in title case, starting with the given word. */
    public static String uniqueName(String first) {
        StringBuilder name = new StringBuilder(first).append(' ');
        name.append((char) ('A' + RANDOM.nextInt(26)));
        for (int i = 0; i < 7; i++) {
            name.append((char) ('a' + RANDOM.nextInt(26)));
        }
        return name.toString();
    }

    /** The SimpleFacebook stand-in's account for a new person: "id|name|picture". */
    public static String account(String name) {
        return System.nanoTime() + "|" + name + "|file://" + Backend.class.getResource("/avatar.png").getPath();
    }

    /** Signs up a person with a Facebook id, as the app does, and gives them a name; returns the user id. */
    public static String person(String name) {
        String id = String.valueOf(System.nanoTime());
        JSONObject user = call("POST", "users", "{\"authData\":{\"facebook\":{\"id\":\"" + id
                + "\",\"access_token\":\"token-" + id + "\"}}}");
        String objectId = user.optString("objectId");
        JSONObject picture;
        try (InputStream png = Backend.class.getResourceAsStream("/avatar.png")) {
            picture = send("POST", "files/profile.png", "image/png", read(png));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        call("PUT", "users/" + objectId, "{\"name\":" + JSONObject.quote(name) + ",\"profilePic\":{\"__type\":\"File\",\"name\":"
                + JSONObject.quote(picture.optString("name")) + ",\"url\":" + JSONObject.quote(picture.optString("url")) + "}}");
        return objectId;
    }

    public static String pointer(String userId) {
        return "{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + userId + "\"}";
    }

    /** Saves a row of the class; returns its id. */
    public static String save(String className, String json) {
        return call("POST", "classes/" + className, json).optString("objectId");
    }

    /** Deletes a row of the class, as the other person's phone does. */
    public static void delete(String className, String objectId) {
        call("DELETE", "classes/" + className + "/" + objectId, null);
    }

    /**
     * Makes the server refuse the given operations on the class (find, get, create, update,
     * delete) to the app, as a failing server does; with none, it allows all again.
     */
    public static void refuse(String className, String... operations) {
        StringBuilder permissions = new StringBuilder("{\"protectedFields\":{\"*\":[]}");
        for (String operation : new String[]{"find", "count", "get", "create", "update", "delete", "addField"}) {
            boolean refused = Arrays.asList(operations).contains(operation);
            permissions.append(",\"").append(operation).append("\":").append(refused ? "{}" : "{\"*\":true}");
        }
        call("PUT", "schemas/" + className, "{\"classLevelPermissions\":" + permissions + "}}");
    }

    /** The rows of the class that match the where clause (JSON). */
    public static JSONArray find(String className, String where) {
        try {
            return call("GET", "classes/" + className + "?where=" + URLEncoder.encode(where, "UTF-8"), null)
                    .getJSONArray("results");
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The alerts of the pushes that the app sent to the user's installations. */
    public static List<String> pushesTo(String userId) {
        List<String> alerts = new ArrayList<>();
        JSONArray pushes = find("_PushStatus", "{}");
        for (int i = 0; i < pushes.length(); i++) {
            try {
                JSONObject push = pushes.getJSONObject(i);
                if (new JSONObject(push.getString("query")).optString("usrObjId").equals(userId)) {
                    alerts.add(new JSONObject(push.getString("payload")).getString("alert"));
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return alerts;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static JSONObject call(String method, String path, String body) {
        return send(method, path, "application/json", body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject send(String method, String path, String type, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-Parse-Application-Id", "musicale");
            connection.setRequestProperty("X-Parse-Master-Key", "musicale-master-key");
            connection.setRequestProperty("Content-Type", type);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject answer = new JSONObject(new String(read(in), StandardCharsets.UTF_8));
            if (connection.getResponseCode() >= 400) {
                throw new AssertionError(method + " " + path + ": " + answer);
            }
            return answer;
        } catch (IOException | JSONException e) {
            throw new AssertionError(method + " " + path, e);
        }
    }
}
