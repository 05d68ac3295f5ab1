// Stand-in for StartApp's StartAppAd (ad service, not rebuilt here). With no fill nothing is
// shown and showAd answers false.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public boolean showAd() {
        return false;
    }
}
