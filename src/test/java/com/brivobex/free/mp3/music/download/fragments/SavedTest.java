/*
 * Robolectric tests of the saved tab, which lists the song files in the Musica folder on external
 * storage. Before each test the folder gets two .mp3 files and a cover.jpg, and the activity is
 * started through its controller so that a test can pause and resume it.
 */
package com.brivobex.free.mp3.music.download.fragments;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brivobex.free.mp3.music.download.Host;
import com.brivobex.free.mp3.music.download.R;
import com.brivobex.free.mp3.music.download.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedTest {
    private final File musica = new File(Environment.getExternalStorageDirectory(), "Musica");
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        Host.start(true);
        musica.mkdirs();
        // cover.jpg is created so the tests can show that only the .mp3 files become rows, named
        // without their extension.
        for (String name : new String[]{"Old Town Blues.mp3", "Highway Drive.mp3", "cover.jpg"}) {
            new File(musica, name).createNewFile();
        }
        controller = Host.startMainController();
        main = controller.get();
        Host.tab(main, R.id.navigation_saved);
    }

    private RecyclerView rows() {
        return main.findViewById(R.id.recycler_view);
    }

    private List<String> titles() throws Exception {
        return Host.titles(rows());
    }

    @Test
    public void savedTabListsSongFilesThatPlayAndNextWalks() throws Exception {
        // Highway Drive comes first although it was created second, so the rows are sorted by
        // name.
        assertEquals(List.of("Highway Drive", "Old Town Blues"), titles());
        rows().getChildAt(0).performClick();
        assertEquals("Highway Drive", ((TextView) main.findViewById(R.id.songName)).getText().toString());
        // For a saved song listenLink holds the local file path rather than a site URL.
        assertEquals(new File(musica, "Highway Drive.mp3").getPath(), MainActivity.listenLink);

        main.findViewById(R.id.nextSongBtn).performClick();
        assertEquals("Old Town Blues", ((TextView) main.findViewById(R.id.songName)).getText().toString());
    }

    @Test
    public void listIsReadAgainOnResume() throws Exception {
        // Reads the list once before the new file exists, so the later check shows the list is
        // read again on resume and not only when first shown.
        titles();
        new File(musica, "Mountain Echo.mp3").createNewFile();
        controller.pause().resume();
        Host.waitFor(() -> true);
        // The new file takes its sorted place between the two older ones.
        assertEquals(List.of("Highway Drive", "Mountain Echo", "Old Town Blues"), titles());
    }
}
