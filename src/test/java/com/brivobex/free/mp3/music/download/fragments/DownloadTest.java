/*
 * Checks downloading from a row's menu (item2) and from the player's download button. Each file
 * must land in the Musica folder on external storage holding exactly the bytes read in the
 * constructor. The queue panel downLL shows the current title and the n/total counters, and goes
 * GONE once the queue is empty. Further cases: a link already queued is not added again, a failed
 * download does not block later ones, and without storage permission nothing is saved.
 */
package com.brivobex.free.mp3.music.download.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivobex.free.mp3.music.download.Host;
import com.brivobex.free.mp3.music.download.R;
import com.brivobex.free.mp3.music.download.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import site.MusicSite;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final byte[] audio;
    private MusicSite site;
    private MainActivity main;
    private RecyclerView rows;

    public DownloadTest() throws Exception {
        // Read once per test instance, and every saved file is compared with these bytes.
        audio = Files.readAllBytes(Paths.get("stubs/placeholder.mp3"));
    }

    private void start(boolean allowStorage) throws Exception {
        MainActivity.searchValue = null;
        site = Host.start(allowStorage);
        main = Host.startMain();
        rows = Host.search(main, "rain");
    }

    private File saved(String title) {
        // Files are named after the title, so saved("").getParentFile() is the Musica folder
        // itself.
        return new File(Environment.getExternalStorageDirectory(), "Musica/" + title + ".mp3");
    }

    /** Waits for the bytes on a download thread alone: the main looper, and so the queue, stay. */
    private void awaitBytes(File file) throws Exception {
        // Polls up to 500 x 20 ms = 10 s until the file is at least as long as the expected audio,
        // then compares the whole content.
        for (int i = 0; i < 500 && file.length() < audio.length; i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void awaitQueueDone() throws Exception {
        Host.waitFor(() -> main.findViewById(R.id.downLL).getVisibility() == View.GONE);
    }

    @Test
    public void queuedDownloadsAreSavedOneAfterAnotherAndListedAsSaved() throws Exception {
        start(true);
        // item2 in a row's menu queues that row's song for download.
        Host.chooseMenu(rows.getChildAt(0), R.id.item2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.downLL).getVisibility());
        assertEquals("Blue Morning Rain", text(R.id.downSongText));
        // Only the bytes are awaited and the looper is not run, so the queue stays on its first
        // item while two more are added: 1/ of 3.
        awaitBytes(saved("Blue Morning Rain"));
        Host.chooseMenu(rows.getChildAt(1), R.id.item2);
        Host.chooseMenu(rows.getChildAt(2), R.id.item2);
        assertEquals("1/", text(R.id.downSongNo));
        assertEquals("3", text(R.id.downSongSize));
        // The second file does not exist yet because the queue only moves on when the main looper
        // runs.
        assertFalse(saved("Dancing in the Rain").exists());

        awaitQueueDone();
        // The counter reads 3/ once all three downloads have run.
        assertEquals("3/", text(R.id.downSongNo));
        awaitBytes(saved("Dancing in the Rain"));
        awaitBytes(saved("Rainy Day Waltz"));

        // The Saved tab lists the three files in name order.
        assertEquals(List.of("Blue Morning Rain", "Dancing in the Rain", "Rainy Day Waltz"),
                Host.titles(Host.tab(main, R.id.navigation_saved)));
    }

    @Test
    public void failedDownloadEndsSoALaterOneRuns() throws Exception {
        start(true);
        // With the site stopped, the first download fails.
        site.stop();
        Host.chooseMenu(rows.getChildAt(0), R.id.item2);
        // A failed download still ends and hides the panel.
        awaitQueueDone();
        assertFalse(saved("Blue Morning Rain").exists());

        // A fresh site and a new search; rows is still the same RecyclerView, which is filled with
        // the new results.
        Host.start(true);
        Host.search(main, "rain");
        Host.waitFor(() -> !MainActivity.musicList.isEmpty());
        Host.chooseMenu(rows.getChildAt(1), R.id.item2);
        awaitBytes(saved("Dancing in the Rain"));
        awaitQueueDone();
    }

    @Test
    public void linkAlreadyQueuedIsNotQueuedAgain() throws Exception {
        start(true);
        Host.chooseMenu(rows.getChildAt(2), R.id.item2);
        // The same row twice leaves the queue total at 1.
        Host.chooseMenu(rows.getChildAt(2), R.id.item2);
        assertEquals("1", text(R.id.downSongSize));
        awaitQueueDone();
    }

    @Test
    public void withoutPermissionItAsksAndSavesNothing() throws Exception {
        start(false);
        ShadowActivity.PermissionsRequest atStart = shadowOf(main).getLastRequestedPermission();
        Host.chooseMenu(rows.getChildAt(0), R.id.item2);
        // Choosing download must make a new permission request, not leave the one from start as
        // the last.
        assertNotSame(atStart, shadowOf(main).getLastRequestedPermission());
        Host.waitFor(() -> true);
        assertFalse(saved("Blue Morning Rain").exists());
        assertEquals(View.GONE, main.findViewById(R.id.downLL).getVisibility());
    }

    @Test
    public void playerDownloadButtonSavesPlayingSongAfterEarlierQueue() throws Exception {
        start(true);
        rows.getChildAt(0).performClick();
        // The player's download button queues the song now playing.
        main.findViewById(R.id.downBtn).performClick();
        awaitBytes(saved("Blue Morning Rain"));
        rows.getChildAt(1).performClick();
        main.findViewById(R.id.downBtn).performClick();
        // Row 1's file is checked only by the final count below.
        awaitQueueDone();
        rows.getChildAt(2).performClick();
        main.findViewById(R.id.downBtn).performClick();
        awaitBytes(saved("Rainy Day Waltz"));
        awaitQueueDone();
        // Exactly three files in Musica, one per song.
        assertEquals(3, saved("").getParentFile().list().length);
    }

    @Test
    public void playerDownloadButtonNamesPlaylistSongAfterItsOwnTitle() throws Exception {
        start(true);
        // item3 adds row 2 to the playlist.
        Host.chooseMenu(rows.getChildAt(2), R.id.item3);
        RecyclerView playlist = Host.tab(main, R.id.navigation_playlist);
        Host.titles(playlist);
        playlist.getChildAt(0).performClick();
        main.findViewById(R.id.downBtn).performClick();
        // The file is named after the playlist song's own title.
        awaitBytes(saved("Rainy Day Waltz"));
        awaitQueueDone();
    }
}
