// Stand-in for StartApp's Banner (ad service, not rebuilt here): a plain grey strip that says what
// it is, shown or hidden as the app asks.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {

    public Banner(Context context) {
        super(context);
        setText("StartApp banner");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }

    public void hideBanner() {
        setVisibility(GONE);
    }
}
