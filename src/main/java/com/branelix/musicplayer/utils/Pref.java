/*
 * Wraps the app's private "musicale" preferences file with one editor, created in the constructor,
 * and commits each write at once.
 */
package com.branelix.musicplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "musicale";
    private static final String FIRST_LAUNCH = "FIRST_LAUNCH";

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public Pref(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstLaunch(Boolean value) {
        editor.putBoolean(FIRST_LAUNCH, value);
        editor.commit();
    }

    public Boolean getFirstLaunch() {
        // Defaults to true, so a fresh install or cleared data reads as a first launch.
        return pref.getBoolean(FIRST_LAUNCH, true);
    }

    public void clearData() {
        // Removes every key in this file, the first-launch flag included.
        editor.clear();
        editor.commit();
    }
}
