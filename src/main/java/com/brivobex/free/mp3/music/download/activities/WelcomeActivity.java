/*
 * Sets up the start screen, which has a line of text whose terms and licence words are tappable
 * links, a start button that opens MainActivity, and a banner area. Tapping terms opens an
 * external browser on the terms URL, while tapping licence opens LisActivity inside the app. The
 * banner area runs a fallback chain across three ad networks. A Facebook banner is requested
 * first, and AdMob is asked to load only when that banner reports an error. A StartApp banner,
 * hidden at first, is shown when there is no AdMob view, or when AdMob fails while the Facebook
 * view is not on screen. When a banner loads, its listener hides the others.
 */
package com.brivobex.free.mp3.music.download.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.brivobex.free.mp3.music.download.R;
import com.startapp.android.publish.ads.banner.Banner;

public class WelcomeActivity extends AppCompatActivity {
    private AdView adView ;
    private com.google.android.gms.ads.AdView mAdView;
    private Banner startAppBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_layout);
        // Initialised before setAdvs, which is where the AdMob view may later be asked to load.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        setAdvs();
        String terms = getResources().getString(R.string.terms);
        String licence = getResources().getString(R.string.licence);
        // PrivacyandTerms is a format string filled in with the two words, and the first place
        // each word appears becomes its span start. For example, if terms were "Terms" and found
        // at index 8, its span would cover indexes 8 up to 13.
        String PrivacyandTerms = getResources().getString(R.string.PrivacyandTerms, terms, licence);
        // indexOf returns -1 when a word is not in the formatted text, and setSpan then rejects
        // the negative start.
        int termsStart = PrivacyandTerms.indexOf(terms);
        int licenceStart = PrivacyandTerms.indexOf(licence);
        SpannableString ss = new SpannableString(PrivacyandTerms);
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Uri url = Uri.parse(getResources().getString(R.string.termsurl));
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, url);
                launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchBrowser);
            }

            // Keeps the link colour but removes the default underline under the clickable word.
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan licenceSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The licence opens inside the app in LisActivity, not in an external browser.
                Intent myIntent = new Intent(WelcomeActivity.this, LisActivity.class);
                startActivity(myIntent);

            }
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        TextView termsText = findViewById(R.id.licenceText);
        // SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at either edge of a word does not become
        // part of the link.
        ss.setSpan(termsSpan, termsStart, termsStart + terms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(licenceSpan, licenceStart, licenceStart + licence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(ss);
        // Without LinkMovementMethod, the TextView never passes taps on to the ClickableSpans.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        Button startButton = findViewById(R.id.startBtn);

        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(myIntent);
            }
        });
    }


    private void setAdvs(){
        // The Facebook banner is added to banner_container and requested at once, as the first
        // step of the fallback chain.
        adView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
        // The AdMob view comes from the layout rather than being created here, and it is only
        // asked to load after the Facebook banner reports an error.
        mAdView =  findViewById(R.id.adView);
        startAppBanner = new Banner(this);
        RelativeLayout.LayoutParams bannerParameters =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The StartApp banner sits hidden in the same container and is shown only by the failure
        // paths below.
        startAppBanner.hideBanner();
        adContainer.addView(startAppBanner, bannerParameters);

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // When the layout has no AdMob view, the chain goes straight to StartApp.
                if (mAdView != null) {
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    mAdView.loadAd(adRequest);
                } else {
                    startAppBanner.showBanner();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The Facebook banner loaded, so an on-screen AdMob view is removed from the
                // layout and StartApp stays hidden.
                if(mAdView.isShown()) {
                    mAdView.setVisibility(View.GONE);
                }
                startAppBanner.hideBanner();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // set the AdListener
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdLoaded() {
                // AdMob loaded, so it becomes visible and replaces the Facebook banner if that one
                // is on screen.
                mAdView.setVisibility(View.VISIBLE);
                if(adView.isShown()) {
                    adView.setVisibility(View.GONE);
                }
                startAppBanner.hideBanner();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // isShown is true only when the view and all its ancestors are visible and
                // attached to a window. In that case the Facebook banner is kept; otherwise the
                // StartApp banner is revealed.
                if(adView.isShown()) {
                    adView.setVisibility(View.VISIBLE);
                }
                else if(startAppBanner != null) {
                    startAppBanner.showBanner();
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });


    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
