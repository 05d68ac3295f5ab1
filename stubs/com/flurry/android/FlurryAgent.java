// Stand-in for Flurry Analytics' FlurryAgent (analytics service, not served here): build starts a
// session, reported to the listener later on the main thread; nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FlurryAgent {
    private static boolean sessionActive;

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static class Builder {
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean captureExceptions) {
            return this;
        }

        public Builder withContinueSessionMillis(long sessionMillis) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            sessionActive = true;
            if (listener != null) {
                final FlurryAgentListener startedListener = listener;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        startedListener.onSessionStarted();
                    }
                });
            }
        }
    }
}
