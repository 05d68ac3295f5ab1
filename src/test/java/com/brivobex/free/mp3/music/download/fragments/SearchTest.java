/*
 * Robolectric tests of the search tab against the catalogue served at the search.site address. A
 * query runs from the Done key or the search button, the rows show the titles that contain it
 * regardless of case, an empty query or a query with no results shows the empty page, and
 * scrolling to the last row appends the next page of the same query. Each test clears
 * MainActivity.searchValue first, since searchTabRerunsRememberedQuery shows that the tab runs
 * that remembered query again.
 */
package com.brivobex.free.mp3.music.download.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brivobex.free.mp3.music.download.Host;
import com.brivobex.free.mp3.music.download.R;
import com.brivobex.free.mp3.music.download.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity main;
    private EditText query;

    @Before
    public void start() throws Exception {
        MainActivity.searchValue = null;
        Host.start(true);
        main = Host.startMain();
        query = main.findViewById(R.id.searchET);
    }

    private List<String> shownTitles() throws Exception {
        return Host.titles(main.findViewById(R.id.recycler_view));
    }

    @Test
    public void doneKeyListsMatchingTitles() throws Exception {
        Host.search(main, "rain");
        assertEquals(List.of("Blue Morning Rain", "Dancing in the Rain", "Rainy Day Waltz"), shownTitles());
    }

    @Test
    public void searchButtonListsMatchingTitles() throws Exception {
        // Upper case still finds Silver Moon Serenade, so matching ignores case.
        query.setText("MOON");
        main.findViewById(R.id.searchBtn).performClick();
        assertEquals(List.of("Silver Moon Serenade"), shownTitles());
    }

    @Test
    public void emptyQueryShowsEmptyPage() throws Exception {
        query.setText("");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An empty query shows the empty page and hides the welcome view instead of running a
        // search.
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyPage).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.welcome).getVisibility());
    }

    @Test
    public void noConnectionShowsToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes ConnectivityManager report no connection, which must
        // end in the noconn toast instead of a request.
        shadowOf(cm).setActiveNetworkInfo(null);
        query.setText("rain");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(main.getString(R.string.noconn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingToLastRowAppendsEachQuerysNextPage() throws Exception {
        RecyclerView results = Host.search(main, "n");
        // The query n matches more than one page, and a page holds 10 rows.
        assertEquals(10, results.getAdapter().getItemCount());
        results.smoothScrollToPosition(9);
        // Reaching row 9 loads page 2, and the count grows from 10 to 12, so that page has 2
        // matches.
        Host.waitFor(() -> results.getAdapter().getItemCount() == 12);
        // musicList is static, so the 12th entry can be read directly; getSingername holds the
        // title here.
        assertEquals("Northern Star Anthem", MainActivity.musicList.get(11).getSingername());

        Host.search(main, "e");
        // A new query replaces the list with its own first page of 10 rather than adding to the
        // old 12.
        Host.waitFor(() -> results.getAdapter().getItemCount() == 10);
        results.scrollToPosition(0);
        // Scrolls back to the top and waits until row 0 is really first, so the next scroll
        // travels to the end again and triggers loading.
        Host.waitFor(() -> results.getChildAdapterPosition(results.getChildAt(0)) == 0);
        results.smoothScrollToPosition(9);
        Host.waitFor(() -> results.getAdapter().getItemCount() == 12);
        // Page 2 of the query e is appended, so paging starts over for a new query instead of
        // going on from the old page number.
        assertEquals("Electric Heart Beat", MainActivity.musicList.get(11).getSingername());

        query.setText("zzzz");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.waitFor(() -> main.findViewById(R.id.emptyPage).getVisibility() == View.VISIBLE);
        // The query zzzz matches nothing: the empty page shows and the results list is hidden.
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void oneDragAtLastRowWhileItsPageLoadsAsksForOnePage() throws Exception {
        RecyclerView results = Host.search(main, "n");
        results.scrollToPosition(9);
        // Waits until the last laid-out row is adapter position 9, the last row of page 1.
        Host.waitFor(() -> results.getChildAdapterPosition(results.getChildAt(results.getChildCount() - 1)) == 9);
        long t = SystemClock.uptimeMillis();
        int x = results.getWidth() / 2;
        int y = results.getHeight() / 2;
        results.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the finger 100 px up scrolls the list toward its end while page 2 is being
        // fetched.
        results.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        // A second move at the same point 450 ms later gives the list another scroll event while
        // that page may still be loading.
        results.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x, y - 100, 0));
        Host.waitFor(() -> results.getAdapter().getItemCount() == 12);
        // pageNumber of 2 shows that only one further page was asked for despite the repeated
        // events.
        assertEquals(2, ((SearchListFragment) main.getFragmentManager().findFragmentById(R.id.content)).pageNumber);
    }

    @Test
    public void stalledSiteEndsTheSearchWithinItsTimeout() throws Exception {
        // A socket with backlog 1 on a free loopback port accepts the connection but never reads
        // or answers, so the app's request stalls.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("search.site", "http://127.0.0.1:" + stalled.getLocalPort());
            query.setText("rain");
            query.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // Up to 45 one-second waits, idling the main looper each time so that posted UI
            // updates run; the loop stops as soon as the empty page shows, so the app's own
            // timeout must end the search within about 45 seconds.
            for (int i = 0; i < 45 && main.findViewById(R.id.emptyPage).getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(1000);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyPage).getVisibility());
    }

    @Test
    public void searchTabRerunsRememberedQuery() throws Exception {
        Host.search(main, "moon");
        Host.tab(main, R.id.navigation_playlist);
        Host.tab(main, R.id.navigation_search);
        // The edit text is looked up again because coming back to the tab may give it new views.
        query = main.findViewById(R.id.searchET);
        assertEquals("moon", query.getText().toString());
        // The remembered query moon is put back in the box and run again.
        assertEquals(List.of("Silver Moon Serenade"), shownTitles());
    }
}
