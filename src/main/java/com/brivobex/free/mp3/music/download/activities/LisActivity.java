/*
 * Shows the licence page in a full-screen WebView that stays invisible until the page finishes
 * loading. A custom WebViewClient injects a script that hides the page's donation elements after
 * each resource loads and again when the page is finished. It then reveals the view directly and a
 * second time through a JavaScript bridge object registered as CallToAnAndroidFunction. The
 * client, the bridge and the user agent are all attached before the URL is loaded, so the first
 * page already finds them.
 */
package com.brivobex.free.mp3.music.download.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivobex.free.mp3.music.download.R;

public class LisActivity extends AppCompatActivity{
    private WebView webView;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the framework refuses window features once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.lis);
        loadSite();

    }

    private void loadSite (){
        webView =  findViewById(R.id.web_view);
        // Stays hidden until onPageFinished or the bridge's setVisible makes it visible.
        webView.setVisibility(View.INVISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                // The script calls jQuery's $ first. If the page has no $, that call throws and
                // the later statements in the same function never run. The setInterval keeps
                // removing .donation-bar-inner elements every 10 ms for as long as the page is
                // open.
                view.loadUrl("javascript:(function(){ " +
                        "$('#deed-donate-slide').css('display', 'none');   " +
                        "setInterval(function(){$('.donation-bar-inner').remove();}, 10);  " +
                        "if (document.getElementById('donation-bar-inner')) document.getElementById('donation-bar-inner').remove();  " +
                        "if (document.getElementById('donation-bar-inner')) document.getElementById('donation-bar-inner').style.display = 'none';  " +

                        "document.getElementById('deed-donate-slide').style.display = 'none';  " +
                        "})()");
                webView.loadUrl("javascript: window.CallToAnAndroidFunction.setVisible()");

            }
            // Runs once for every resource the page loads, so the hiding script runs many times
            // per page and each run starts another 10 ms interval.
            @Override
            public void onLoadResource(WebView view, String url) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                view.loadUrl("javascript:(function(){ " +
                        "$('#deed-donate-slide').css('display', 'none');   " +
                        "setInterval(function(){$('.donation-bar-inner').remove();}, 10);  " +
                        "if (document.getElementById('donation-bar-inner')) document.getElementById('donation-bar-inner').remove();  " +
                        "if (document.getElementById('donation-bar-inner')) document.getElementById('donation-bar-inner').style.display = 'none';  " +

                        "document.getElementById('deed-donate-slide').style.display = 'none';  " +
                        "})()");
                super.onLoadResource(view, url);

            }
        });
        // The page bridge that the onPageFinished script calls; pages call it off the UI thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void setVisible() {
                // Views may only be changed on the UI thread, so the visibility change is posted
                // to the WebView's message queue.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, "CallToAnAndroidFunction");
        // Set before the loadUrl below, so the very first request already carries this user agent
        // string.
        webView.getSettings().setUserAgentString("Mozilla/4.0 "
                + "(compatible; MSIE 5.01; Windows NT 5.0)");

        // Loaded last, after the client and the bridge are attached, so the first page's callbacks
        // and its call to CallToAnAndroidFunction both find them.
        webView.loadUrl(getResources().getString(R.string.licenceurl));

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
