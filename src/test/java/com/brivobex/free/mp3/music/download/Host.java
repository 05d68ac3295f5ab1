package com.brivobex.free.mp3.music.download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

import site.MusicSite;

/**
 * The device's and the network's part for a run of the app under Robolectric: the music site
 * stand-in, a decoder that knows every source, mounted storage, a device id and, when asked, the
 * user's "Allow" for storage.
 */
public class Host {
    public static final int SONG_MILLIS = 65000;

    public static MusicSite start(boolean allowStorage) throws IOException {
        MusicSite site = new MusicSite();
        System.setProperty("search.site", site.start());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        if (allowStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return site;
    }
}
