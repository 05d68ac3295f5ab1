// Stand-in for Facebook Audience Network's AdSize (ad service, not rebuilt here).
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
