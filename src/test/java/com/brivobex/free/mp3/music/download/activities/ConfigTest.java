/*
 * Checks how a remote config, served from a JSON file, shapes the main screen. startWith writes
 * the config, points the firebase.database.file property at it and starts MainActivity, and the
 * tests then read that activity's private preferences. The button flag decides whether the
 * download button is shown and the adv flag decides banners and interstitials. An interstitial
 * shown records its time, in epoch seconds, under "time", and freq 30 is the base gap before
 * another one may be shown.
 */
package com.brivobex.free.mp3.music.download.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.brivobex.free.mp3.music.download.Host;
import com.brivobex.free.mp3.music.download.R;
import com.flurry.android.FlurryAgent;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by startWith; each call replaces it with a newly started activity.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        Host.start(true);
    }

    /** Serves this config from the Firebase stand-in and starts the app. */
    private SharedPreferences startWith(boolean button, boolean adv) throws Exception {
        // A new file in the rule's temporary folder on each call, so two startWith calls in one
        // test serve different configs.
        File data = folder.newFile();
        Files.writeString(data.toPath(), "{\"config\": {\"freq\": 30, \"button\": " + button
                + ", \"adv\": " + adv + ", \"release\": true}}");
        // Stays set for the rest of the JVM until the next startWith overwrites it.
        System.setProperty("firebase.database.file", data.getPath());
        main = Host.startMain();
        // Runs one 20 ms frame of queued main-thread work before the preferences are handed back.
        Host.waitFor(() -> true);
        return main.getPreferences(Context.MODE_PRIVATE);
    }

    private boolean startAppBannerShown() {
        ViewGroup slot = main.findViewById(R.id.banner_container);
        for (int i = 0; i < slot.getChildCount(); i++) {
            // Counts only a visible StartApp Banner child; hidden banners or other views in the
            // slot do not count.
            if (slot.getChildAt(i) instanceof Banner && slot.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void configShowsDownloadButtonBannersAndRecordsInterstitial() throws Exception {
        SharedPreferences prefs = startWith(true, true);
        assertTrue(FlurryAgent.isSessionActive());
        assertEquals(View.VISIBLE, main.findViewById(R.id.downBtn).getVisibility());
        Host.waitFor(this::startAppBannerShown);
        // Switching tabs is the action expected to show an interstitial here, which stores a
        // nonzero time.
        Host.tab(main, R.id.navigation_playlist);
        assertTrue(prefs.getInt("time", 0) > 0);
    }

    @Test
    public void laterStartSameDayUsesCachedConfig() throws Exception {
        startWith(true, true);
        // The second start serves button and adv as false, yet the earlier true values must
        // remain: the config saved on the first start of the same day is used again.
        SharedPreferences prefs = startWith(false, false);
        assertTrue(prefs.getBoolean("button", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.downBtn).getVisibility());
        Host.waitFor(this::startAppBannerShown);
    }

    @Test
    public void interstitialWaitsForFreqPlusRandomSeconds() throws Exception {
        SharedPreferences prefs = startWith(true, true);
        // Epoch seconds, the same unit as the time preference.
        int now = (int) (System.currentTimeMillis() / 1000L);
        // 20 s ago is under freq 30, so show() must leave the time unchanged.
        prefs.edit().putInt("time", now - 20).commit();
        MainActivity.show();
        assertEquals(now - 20, prefs.getInt("time", 0));
        // 54 s ago exceeds 30 plus the random extra, so show() must store a new time no earlier
        // than now.
        prefs.edit().putInt("time", now - 54).commit();
        MainActivity.show();
        assertTrue(prefs.getInt("time", 0) >= now);
    }

    @Test
    public void advOffShowsNoInterstitialNorBanner() throws Exception {
        SharedPreferences prefs = startWith(false, false);
        Host.tab(main, R.id.navigation_playlist);
        // 0 is the default value, so no interstitial time was ever written.
        assertEquals(0, prefs.getInt("time", 0));
        assertEquals(View.GONE, main.findViewById(R.id.downBtn).getVisibility());
        assertEquals(false, startAppBannerShown());
    }
}
