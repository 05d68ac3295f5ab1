/*
 * Checks the path from the welcome screen to MainActivity and what the main screen does at start.
 * The first test covers the Start button's intent, the default Search tab and the fragment each
 * bottom tab puts in the content container. The second covers the storage request made when
 * permission is missing, and closing the screen with back.
 */
package com.brivobex.free.mp3.music.download.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;

import com.brivobex.free.mp3.music.download.Host;
import com.brivobex.free.mp3.music.download.R;
import com.brivobex.free.mp3.music.download.fragments.PlayListFragment;
import com.brivobex.free.mp3.music.download.fragments.SavedFragment;
import com.brivobex.free.mp3.music.download.fragments.SearchListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensMainScreenWhoseTabsSwapFragments() throws Exception {
        Host.start(true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.startBtn).performClick();
        // Start only records the intent, and the test builds MainActivity from it.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_search, navigation.getSelectedItemId());
        // The tabs' fragments are looked up through the framework fragment manager, by the id of
        // the content container.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof SearchListFragment);

        Host.tab(main, R.id.navigation_playlist);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof PlayListFragment);
        Host.tab(main, R.id.navigation_saved);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof SavedFragment);
    }

    @Test
    public void mainScreenAsksForMissingStorageAndBackClosesIt() throws Exception {
        // Storage is not granted here, so MainActivity must ask for it.
        Host.start(false);
        MainActivity main = Host.startMain();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        Host.waitFor(() -> true);
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // A time above 0 shows an interstitial time was stored before the screen closed.
        assertTrue(main.getPreferences(Context.MODE_PRIVATE).getInt("time", 0) > 0);
    }
}
