/*
 * Lazily creates one shared AdUtil and, inside it, one interstitial object bound to the first
 * Context passed to showInterstitialAdvertising. destroy drops both, so the next getInstance and
 * show calls start afresh.
 */
package com.brivobex.free.mp3.music.download.utils;

import android.content.Context;

import com.startapp.android.publish.adsCommon.StartAppAd;

/**
 * Shows interstitials through StartApp, one shared instance for the whole app.
 */
public class AdUtil {
    private static AdUtil instance;
    private StartAppAd interstitial;

    public static AdUtil getInstance() {
        if (instance == null) {
            instance = new AdUtil();
        }
        return instance;
    }

    public void showInterstitialAdvertising(Context context) {
        if (interstitial == null) {
            // Later calls reuse this object even when they are given a different Context.
            interstitial = new StartAppAd(context);
        }
        interstitial.showAd();
    }

    public void destroy(Context context) {
        interstitial = null;
        instance = null;
    }
}
