/*
 * Robolectric tests of the playlist tab: songs are added from search results through the row menu
 * entry R.id.item3, and the same entry on a playlist row removes it. Each test clears the static
 * MainActivity.searchValue, calls Host.start(true) and opens a fresh MainActivity before touching
 * any rows.
 */
package com.brivobex.free.mp3.music.download.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brivobex.free.mp3.music.download.Host;
import com.brivobex.free.mp3.music.download.R;
import com.brivobex.free.mp3.music.download.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // The field is static, so it is reset here instead of relying on a new activity to clear
        // it.
        MainActivity.searchValue = null;
        Host.start(true);
        main = Host.startMain();
    }

    /** Adds the search rows at these positions to the playlist through their menus. */
    private void add(int... positions) throws Exception {
        RecyclerView rows = Host.search(main, "rain");
        for (int position : positions) {
            // getChildAt counts the row views that are laid out, so a position here is a visible
            // row index, not an adapter position.
            Host.chooseMenu(rows.getChildAt(position), R.id.item3);
        }
    }

    @Test
    public void addedSongsAreListedOnceAndRemoved() throws Exception {
        // Row 0 is chosen twice, and the later assertion lists it once, so adding a song already
        // in the playlist must not repeat it.
        add(0, 1, 0);
        // A new MainActivity reads the playlist, so the songs added must outlive the activity that
        // added them.
        main = Host.startMain();
        RecyclerView rows = Host.tab(main, R.id.navigation_playlist);
        assertEquals(List.of("Blue Morning Rain", "Dancing in the Rain"), Host.titles(rows));

        // On a playlist row the same menu entry removes the song, here the first one.
        Host.chooseMenu(rows.getChildAt(0), R.id.item3);
        assertEquals(List.of("Dancing in the Rain"), Host.titles(rows));
    }

    @Test
    public void removingRowAbovePlayingOneKeepsItMarkedAndNextPlaysFollowingSong() throws Exception {
        add(0, 1, 2);
        RecyclerView rows = Host.tab(main, R.id.navigation_playlist);
        Host.titles(rows);
        // Row 1 is the second song added, so playback starts in the middle of the three.
        rows.getChildAt(1).performClick();
        assertEquals("Dancing in the Rain", ((TextView) main.findViewById(R.id.songName)).getText().toString());
        assertTrue(MainActivity.listenLink.endsWith("/listen/4.mp3"));

        // Removing row 0 moves the playing song from index 1 to index 0 of the list.
        Host.chooseMenu(rows.getChildAt(0), R.id.item3);
        assertEquals(List.of("Dancing in the Rain", "Rainy Day Waltz"), Host.titles(rows));
        TextView playing = rows.getChildAt(0).findViewById(R.id.singerNameTV);
        assertEquals(main.getColor(R.color.logo_pink), playing.getCurrentTextColor());

        // Next plays the song that followed the playing one; if the playing index had stayed at 1,
        // next would ask for index 2, which no longer exists in the two-row list.
        main.findViewById(R.id.nextSongBtn).performClick();
        assertEquals("Rainy Day Waltz", ((TextView) main.findViewById(R.id.songName)).getText().toString());
    }
}
