package com.branelix.musicplayer.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.branelix.musicplayer.utils.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Sets up the parts of the phone that the app finds there: the media store with the songs of a
 * CSV file, and the media player, told how long each of those songs plays.
 */
public final class Phone {

    private Phone() {
    }

    /**
     * An installed app is signed; the start-up logs the signing certificate's hash.
     */
    public static void signApp() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo app = Shadows.shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        app.signatures = new Signature[]{new Signature("3082015b30820104a003020102")};
    }

    /**
     * The system creates MusicService and hands its binder to whoever binds to it.
     */
    public static MusicService runMusicService() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(null));
        return service;
    }

    public static void installSongs(String csvResource) {
        MediaStoreProvider.rowsFile = csvResource;
        for (String[] row : MediaStoreProvider.rows()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(row[4]),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(row[6]), 0));
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    public static void installSongs() {
        installSongs("/media-store.csv");
    }
}
