/*
 * At creation, builds an in-memory SQLite database with two identical tables, audio and video, and
 * fills them from the CSV resource that rowsFile names; the first column of each row picks that
 * row's table. query takes the table name from the URI path and hands the caller's projection,
 * selection, arguments and sort order straight to SQLite. Writes through the provider are refused,
 * so the rows never change after onCreate. rowsFile is static and is read in onCreate, so it has
 * to be set before the provider is created for the table to hold the chosen songs.
 */
package com.branelix.musicplayer.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's media store (authority "media"): the audio and video rows of a CSV
 * file in an SQLite table each, queried with the caller's projection and selection as the real
 * provider does.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * A class-path resource path; static so that it can be set before Robolectric creates the
     * provider.
     */
    static String rowsFile = "/media-store.csv";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so every new provider instance starts empty and
        // fills only from the CSV.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"audio", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                    + " _data TEXT, album_id INTEGER, duration INTEGER, date_added INTEGER, is_music INTEGER)");
        }
        // _id is left out, so SQLite numbers each table's rows 1, 2, … in file order; non-numeric
        // id, duration, date or flag fields throw NumberFormatException here.
        for (String[] row : rows()) {
            ContentValues values = new ContentValues();
            values.put("title", row[1]);
            values.put("artist", row[2]);
            values.put("album", row[3]);
            values.put("_data", row[4]);
            values.put("album_id", Long.parseLong(row[5]));
            values.put("duration", Integer.parseInt(row[6]));
            values.put("date_added", Long.parseLong(row[7]));
            values.put("is_music", Integer.parseInt(row[8]));
            db.insert(row[0], null, values);
        }
        return true;
    }

    /** The rows of the CSV file without its header: kind, title, artist, album, path, album id, duration, date added, is music. */
    static List<String[]> rows() {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                MediaStoreProvider.class.getResourceAsStream(rowsFile), StandardCharsets.UTF_8))) {
            // Skips the header line.
            in.readLine();
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty()) {
                    // Fields are split on plain commas with no quoting, so no field may contain a
                    // comma; String.split also drops trailing empty fields, so every row needs its
                    // last column filled.
                    rows.add(line.split(","));
                }
            }
        } catch (IOException e) {
            // onCreate cannot throw checked exceptions, so the read failure is wrapped.
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/external/audio/media or content://media/external/video/media
        return db.query(uri.getPathSegments().get(1), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * insert, delete and update all throw, so only queries are served.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
