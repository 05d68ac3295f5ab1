/*
 * Robolectric test that every tab's row menu shares its song and opens the licence screen. choose
 * picks a menu entry and takes the activity it started from the Robolectric application shadow;
 * shared checks that item4 starts a chooser and item5 starts LisActivity in a new task, then
 * returns the intent wrapped by the chooser. Search and playlist rows share a link on the
 * search.site address, while a saved row shares the file itself.
 */
package com.brivobex.free.mp3.music.download.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivobex.free.mp3.music.download.Host;
import com.brivobex.free.mp3.music.download.R;
import com.brivobex.free.mp3.music.download.activities.LisActivity;
import com.brivobex.free.mp3.music.download.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private MainActivity main;

    /** Chooses the row's entry and returns what it started. */
    private Intent choose(View row, int item) {
        Host.chooseMenu(row, item);
        // getNextStartedActivity removes the intent it returns, so each call reads only the
        // activity started by this menu choice.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Checks that the row's share entry starts a chooser for what is shared, and returns that. */
    private Intent shared(View row) {
        Intent chooser = choose(row, R.id.item4);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent licence = choose(row, R.id.item5);
        assertEquals(LisActivity.class.getName(), licence.getComponent().getClassName());
        // Masks the flags so that other flags set on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, licence.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // EXTRA_INTENT holds the share intent that the chooser wraps.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private RecyclerView tab(int item) throws Exception {
        RecyclerView rows = Host.tab(main, item);
        Host.titles(rows);
        return rows;
    }

    @Test
    public void rowMenusShareTheirSongAndOpenLicence() throws Exception {
        Host.start(true);
        // The song file is created before the activity starts, so the saved tab has a row for it.
        File song = new File(Environment.getExternalStorageDirectory(), "Musica/Old Town Blues.mp3");
        song.getParentFile().mkdirs();
        song.createNewFile();
        main = Host.startMain();
        RecyclerView rows = Host.search(main, "rain");
        String base = System.getProperty("search.site");
        // A search row shares the site's share link for its song.
        assertEquals(base + "/share/0.mp3", shared(rows.getChildAt(0)).getStringExtra(Intent.EXTRA_TEXT));

        Host.chooseMenu(rows.getChildAt(0), R.id.item3);
        rows = tab(R.id.navigation_playlist);
        // After row 0 is added to the playlist, its playlist row shares the download link instead
        // of the share link.
        assertEquals(base + "/download/0.mp3", shared(rows.getChildAt(0)).getStringExtra(Intent.EXTRA_TEXT));

        rows = tab(R.id.navigation_saved);
        Intent file = shared(rows.getChildAt(0));
        // A saved row shares the file itself as an audio stream, not a link.
        assertEquals("audio/*", file.getType());
        assertEquals(Uri.fromFile(song), file.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
