// Stand-in for Flurry Analytics' FlurryAgentListener (analytics service, not served here).
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
