/*
 * Startup screen that prepares shared song data before the main screens open. init removes songs
 * marked for deletion and starts a background scan of the device's songs. It also logs a Base64
 * SHA digest of each signing certificate of the app package. The scan result comes back on the UI
 * thread. There the default playlists are created if missing, the songs are sorted and counted by
 * type into MusicApp.app, and the user is sent to the tour on first launch or to the navigation
 * screen otherwise. The splash finishes itself in every branch.
 */
package com.branelix.musicplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.ProgressBar;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.models.Playlists;
import com.branelix.musicplayer.models.SongsClass;
import com.branelix.musicplayer.utils.SongsManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends AppCompatActivity{
    final Context context = this;

    @ViewById
    ProgressBar progressBar;

    @AfterViews
    void init(){
        // Runs synchronously on the UI thread before the background scan is started.
        deleteSongs();
        getAllSongs();

        try {
            // Reads the signing certificates of the package with this fixed name so their key
            // hashes can be logged. Both exceptions are swallowed, so a missing package or digest
            // algorithm simply logs nothing and startup continues.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.branelix.musicplayer",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * The scan runs off the UI thread, and the result is handed back to the UI thread.
     */
    @Background
    void getAllSongs() {

        SongsManager songsManager = new SongsManager();
        List<SongsClass> songsList = songsManager.getAllSongs(this);
        // Called from the background thread. The @UiThread annotation has the generated subclass
        // post this call to the UI thread.
        AfterGettingSongs(songsList);
    }

    @UiThread
    void AfterGettingSongs(final List<SongsClass> songsList) {

        // "Audio Songs" serves as a marker. If it is absent, all four defaults are created, so
        // later launches skip this step. If it exists but another default such as "Favourites"
        // does not, nothing is recreated.
        List<Playlists> pLists = Playlists.find(Playlists.class, "playlist_name = ?", "Audio Songs");
        if(pLists.size() == 0) {
            Playlists pa = new Playlists();
            pa.playlistName = "Audio Songs";
            pa.save();

            Playlists pv = new Playlists();
            pv.playlistName = "Video Songs";
            pv.save();

            Playlists ra = new Playlists();
            ra.playlistName = "Recently Added";
            ra.save();

            Playlists fav = new Playlists();
            fav.playlistName = "Favourites";
            fav.save();
        }

        // A null or empty scan leaves MusicApp.app with a null list and zero counts rather than
        // any earlier list.
        if (songsList == null || songsList.isEmpty()) {

            MusicApp.app.AllSongs = null;
            MusicApp.app.audioSongSize = 0;
            MusicApp.app.videoSongSize = 0;

            // The first-launch flag is cleared before the tour starts, so the tour is shown only
            // once.
            if (MusicApp.app.pref.getFirstLaunch()) {
                MusicApp.app.pref.setFirstLaunch(false);
                Intent i = new Intent(this, TourActivity.class);
                startActivity(i);
                finish();
            } else {
                MusicApp.app.resume = false;
                NavigationActivity_.intent(this).extra("from", "splash").start();
                finish();
            }
        } else {

            Collections.sort(songsList, new Comparator<SongsClass>() {
                @Override
                public int compare(final SongsClass object1, final SongsClass object2) {
                    return object1.trackName.compareToIgnoreCase(object2.trackName);
                }
            });

            int audioSize = 0;
            int videoSize = 0;
            // Type values other than audio or video, in any letter case, count toward neither
            // total. For example, the types audio, VIDEO, Audio and other give 2 audio and 1
            // video.
            for (SongsClass song : songsList) {

                if(song.type.equalsIgnoreCase("audio")){
                    audioSize++;
                }else if(song.type.equalsIgnoreCase("video")){
                    videoSize++;
                }
            }

            MusicApp.app.AllSongs = songsList;
            MusicApp.app.audioSongSize = audioSize;
            MusicApp.app.videoSongSize = videoSize;

            if (MusicApp.app.pref.getFirstLaunch()) {
                MusicApp.app.pref.setFirstLaunch(false);
                Intent i = new Intent(this, TourActivity.class);
                startActivity(i);
                finish();
            } else {
                MusicApp.app.resume = false;
                NavigationActivity_.intent(this).extra("from", "splash").start();
                finish();
            }

        }

    }

    /**
     * Removes stored song rows whose status column equals "delete".
     */
    void deleteSongs() {
        SongsClass.deleteAll(SongsClass.class, "status = ?", "delete");
    }
}
