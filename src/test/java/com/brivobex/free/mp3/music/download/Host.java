/*
 * Helpers the Robolectric tests call in a fixed order: start prepares the environment and the
 * local music site before any activity is built, then startMain or startMainController walks from
 * the welcome screen to MainActivity. After that, search, tab, titles and chooseMenu drive the
 * main screen. Every wait goes through waitFor, which advances the shadow main looper in 20 ms
 * frames while real threads keep running, so results posted back from network or download threads
 * get delivered.
 */
package com.brivobex.free.mp3.music.download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.brivobex.free.mp3.music.download.activities.MainActivity;
import com.brivobex.free.mp3.music.download.activities.WelcomeActivity;

import site.MusicSite;

/**
 * The device's and the network's part for a run of the app under Robolectric: the music site
 * stand-in, a decoder that knows every source, mounted storage, a device id and, when asked, the
 * user's "Allow" for storage.
 */
public class Host {
    /**
     * Every source reports this duration, 65 s, which ListenTest expects as "01 : 05" and as the
     * seek bar maximum.
     */
    public static final int SONG_MILLIS = 65000;
    /**
     * Matches the real 20 ms sleep in waitFor, so looper time and wall time advance together.
     */
    private static final Duration FRAME = Duration.ofMillis(20);

    public static MusicSite start(boolean allowStorage) throws IOException {
        MusicSite site = new MusicSite();
        // The address returned by site.start() is stored in the search.site system property, and
        // each call replaces it, so a second start points to the new site.
        System.setProperty("search.site", site.start());
        // The shadow player can only prepare a source known to the provider; this one gives every
        // source SONG_MILLIS and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so every run sees the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // When this is false nothing is granted, so the app's path that asks for storage
        // permission runs.
        if (allowStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return site;
    }

    /** Starts the launcher and taps Start, as a user would, and returns the main screen. */
    public static MainActivity startMain() {
        return startMainController().get();
    }

    public static ActivityController<MainActivity> startMainController() {
        // setup() takes the activity through create, start, resume and visible, so the Start
        // button is laid out and can be clicked.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.startBtn).performClick();
        // The click only records an intent, and MainActivity is then built from that same intent
        // so any extras it carries reach it.
        Intent main = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /**
     * Runs the main looper a frame at a time until done holds, as work of other threads comes
     * back to it.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The ten-second limit is measured in wall time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        // One frame always runs first, so waitFor(() -> true) simply flushes 20 ms of pending
        // main-thread work.
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        }
    }

    /** Sends text with the keyboard's Done key on the Search tab and returns its laid out rows. */
    public static RecyclerView search(MainActivity main, String text) throws InterruptedException {
        EditText query = main.findViewById(R.id.searchET);
        query.setText(text);
        // Goes through the editor-action path directly, as the keyboard's Done key would.
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView results = main.findViewById(R.id.recycler_view);
        // Waits only until at least one row is laid out.
        waitFor(() -> results.getChildCount() > 0);
        return results;
    }

    /** Selects the bottom navigation's tab and returns its list once the tab's view is made. */
    public static RecyclerView tab(MainActivity main, int item) throws InterruptedException {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        // The wait ends when the search field's presence matches the chosen tab: it must exist for
        // the Search tab and be gone for any other, e.g. selecting navigation_playlist waits until
        // searchET has left the hierarchy.
        waitFor(() -> (main.findViewById(R.id.searchET) != null) == (item == R.id.navigation_search));
        // Returns the first view with this id in the current hierarchy, which is the list of the
        // tab now shown.
        return main.findViewById(R.id.recycler_view);
    }

    /** The titles of the rows on screen, once there are any. */
    public static List<String> titles(RecyclerView rows) throws InterruptedException {
        waitFor(() -> rows.getChildCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Reads only the rows currently laid out, and each one must contain a singerNameTV
            // TextView.
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.singerNameTV)).getText().toString());
        }
        return titles;
    }

    /** Opens the row's menu and chooses the entry item in it. */
    public static void chooseMenu(View row, int item) {
        row.findViewById(R.id.itemMenu).performClick();
        // Taken from the shadow's record of the last popup shown, which the click above must have
        // created.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu listener directly, as a tap on the entry would; item must exist in this
        // popup's menu, otherwise findItem returns null.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }
}
