// Stand-in for StartApp's StartAppSDK (ad service, not rebuilt here).
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    /**
     * Does nothing; StartApp's SDK is set up here with appId.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
