/*
 * Drives playback on the main screen. Each test first searches for "rain", then taps rows and
 * player buttons and checks the static MainActivity fields musicList and mediaPlayer. Those fields
 * are compared against the shadow player, the song name, the remaining time, the play button
 * drawable and the pink colour of the playing row. Looper time only moves when a test idles it, so
 * the 100 ms progress tick and the end of a 65 s track happen only then.
 */
package com.brivobex.free.mp3.music.download.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivobex.free.mp3.music.download.Host;
import com.brivobex.free.mp3.music.download.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView rows;
    private TextView songName;

    @Before
    public void start() throws Exception {
        // searchValue is static and outlives a test within the same JVM, so it is cleared before
        // searching.
        MainActivity.searchValue = null;
        Host.start(true);
        controller = Host.startMainController();
        main = controller.get();
        // Every test relies on this search returning at least three rows, indexed 0 to 2.
        rows = Host.search(main, "rain");
        songName = main.findViewById(R.id.songName);
    }

    private void assertPlaying(int row) throws Exception {
        Host.waitFor(() -> true);
        assertEquals(MainActivity.musicList.get(row).getSingername(), songName.getText().toString());
        // The player must hold the row's listen link as its data source.
        assertEquals(DataSource.toDataSource(MainActivity.musicList.get(row).getListenLink()),
                shadowOf(MainActivity.mediaPlayer).getDataSource());
        assertEquals(main.getColor(R.color.logo_pink), rowColor(row));
    }

    private int rowColor(int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.singerNameTV)).getCurrentTextColor();
    }

    /** Checks that one 100 ms tick updates the remaining time over a second of playing. */
    private void assertOneTick() {
        // An array so the anonymous watcher can increment it.
        final int[] ticks = {0};
        TextWatcher counter = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                ticks[0]++;
            }
        };
        TextView duration = main.findViewById(R.id.songDuration);
        duration.addTextChangedListener(counter);
        // With exactly one repeating 100 ms tick, one second gives 1 to 10 updates; a second
        // leftover tick would give about 20, and no tick would give 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        duration.removeTextChangedListener(counter);
        assertTrue(ticks[0] + " ticks", ticks[0] > 0 && ticks[0] <= 10);
    }

    private int backgroundOf(int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tappedRowPlaysAndNextPlaysFollowingTitle() throws Exception {
        rows.getChildAt(0).performClick();
        assertPlaying(0);
        // Remaining time at the start: 65000 ms shown as minutes : seconds.
        assertEquals("01 : 05", ((TextView) main.findViewById(R.id.songDuration)).getText().toString());
        assertEquals(R.drawable.ic_pause, backgroundOf(R.id.playSongBtn));
        assertEquals(Host.SONG_MILLIS, ((SeekBar) main.findViewById(R.id.seekBar)).getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After 10 s of looper time, 65 - 10 = 55 s remain.
        assertEquals("00 : 55", ((TextView) main.findViewById(R.id.songDuration)).getText().toString());

        main.findViewById(R.id.nextSongBtn).performClick();
        assertPlaying(1);
        // The row that stopped playing goes back to black.
        assertEquals(main.getColor(R.color.black), rowColor(0));
    }

    @Test
    public void nextAtLastRowAndPreviousAtFirstFromMenuPlayDoNothing() throws Exception {
        // Row 2 is the last row, so the next button must leave it playing.
        rows.getChildAt(2).performClick();
        main.findViewById(R.id.nextSongBtn).performClick();
        assertPlaying(2);
        // Menu item1 plays the chosen row, here the first one, so the previous button then has
        // nothing before it.
        Host.chooseMenu(rows.getChildAt(0), R.id.item1);
        main.findViewById(R.id.prvSongBtn).performClick();
        assertPlaying(0);
        // Next moves to row 1 and previous brings playback back to row 0.
        main.findViewById(R.id.nextSongBtn).performClick();
        main.findViewById(R.id.prvSongBtn).performClick();
        assertPlaying(0);
    }

    @Test
    public void endOfTrackStartsNextOne() throws Exception {
        rows.getChildAt(0).performClick();
        // Idling for the full duration reaches the end of the first track, which must start row 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.SONG_MILLIS));
        assertPlaying(1);
    }

    @Test
    public void playButtonTogglesPauseAndSeekBarDragSeeks() throws Exception {
        rows.getChildAt(0).performClick();
        main.findViewById(R.id.playSongBtn).performClick();
        assertEquals(false, MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow, backgroundOf(R.id.playSongBtn));
        main.findViewById(R.id.playSongBtn).performClick();
        assertEquals(true, MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, backgroundOf(R.id.playSongBtn));

        SeekBar seekBar = main.findViewById(R.id.seekBar);
        // Calls the listener directly with fromUser true, as a drag would, at 30000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        shadowOf(Looper.getMainLooper()).idle();
        // A tolerance of one second allows for the position moving while the looper runs.
        assertEquals(30000, MainActivity.mediaPlayer.getCurrentPosition(), 1000);
    }

    @Test
    public void trackChangeReleasesPlayerAndLeavesOneTickThatStopsWithTheScreen() throws Exception {
        rows.getChildAt(0).performClick();
        MediaPlayer first = MainActivity.mediaPlayer;
        rows.getChildAt(1).performClick();
        // The old player must be released as soon as another row is tapped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertOneTick();

        // Recreating the activity keeps the static player, and it must still leave exactly one
        // tick, not two.
        controller.recreate();
        main = controller.get();
        assertOneTick();

        MediaPlayer second = MainActivity.mediaPlayer;
        // After the screen is torn down, a full track's worth of looper time must not move on to
        // another song, so the static player is still the same object.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.SONG_MILLIS));
        assertEquals(second, MainActivity.mediaPlayer);
    }

    @Test
    public void streamThatCannotBeOpenedLeavesNoPlayerAndNextRowPlays() throws Exception {
        rows.getChildAt(0).performClick();
        // Makes opening row 1's listen link throw, as an unreachable stream would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MainActivity.musicList.get(1).getListenLink()),
                new IOException("unreachable"));
        rows.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A stream that fails to open leaves no player at all.
        assertEquals(null, MainActivity.mediaPlayer);
        // Pressing play with no player must not crash.
        main.findViewById(R.id.playSongBtn).performClick();

        rows.getChildAt(2).performClick();
        assertPlaying(2);
    }
}
