/*
 * Checks the welcome screen: the licence and terms words inside one clickable line, and the
 * licence page that stays hidden until loaded or until its JavaScript bridge calls setVisible. It
 * also checks that the banner slot's last child ends up as a visible StartApp banner. tap finds a
 * word's span, clicks it and returns the intent that click recorded.
 */
package com.brivobex.free.mp3.music.download.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivobex.free.mp3.music.download.Host;
import com.brivobex.free.mp3.music.download.R;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    private WelcomeActivity welcome;

    @Before
    public void start() throws Exception {
        Host.start(true);
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** Taps the word of the terms and licence line and returns what that started. */
    private Intent tap(int word) {
        TextView line = welcome.findViewById(R.id.licenceText);
        Spanned text = (Spanned) line.getText();
        // The word must occur in the line, otherwise indexOf gives -1 and getSpans finds no span.
        int start = text.toString().indexOf(welcome.getString(word));
        // Clicks the first span covering the word's first character, as a tap would.
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(line);
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void licenceOpensLicencePageShownOnceLoaded() throws Exception {
        Intent licence = tap(R.string.licence);
        assertEquals(LisActivity.class.getName(), licence.getComponent().getClassName());
        LisActivity lis = Robolectric.buildActivity(LisActivity.class, licence).setup().get();
        WebView page = lis.findViewById(R.id.web_view);
        String url = lis.getString(R.string.licenceurl);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The page stays hidden until it has loaded.
        assertEquals(View.INVISIBLE, page.getVisibility());

        // Calls the WebView client directly, as a finished load would.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(View.VISIBLE, page.getVisibility());
        // When the load finishes, a script calling the bridge's setVisible is sent to the page.
        assertEquals("javascript: window.CallToAnAndroidFunction.setVisible()", shadowOf(page).getLastLoadedUrl());

        // Hidden again, so that only the bridge call below can make it visible.
        page.setVisibility(View.INVISIBLE);
        Object bridge = shadowOf(page).getJavascriptInterface("CallToAnAndroidFunction");
        Method setVisible = bridge.getClass().getMethod("setVisible");
        // The bridge's class may not be public, so reflection needs setAccessible.
        setVisible.setAccessible(true);
        setVisible.invoke(bridge);
        // Visibility is checked only after the main looper runs, since the bridge call may post
        // its change there.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void termsOpensBrowserAsNewTask() {
        Intent browser = tap(R.string.terms);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(welcome.getString(R.string.termsurl)), browser.getData());
        // The NEW_TASK flag must be set on the browser intent.
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bannerSlotFallsBackToStartApp() throws Exception {
        ViewGroup slot = welcome.findViewById(R.id.banner_container);
        // Waits on the last child only; the test expects the StartApp banner to sit last in the
        // slot and become visible.
        Host.waitFor(() -> slot.getChildAt(slot.getChildCount() - 1).getVisibility() == View.VISIBLE);
        assertTrue(slot.getChildAt(slot.getChildCount() - 1) instanceof Banner);
    }
}
