/*
 * Hosts a single full-screen WebView with JavaScript turned on and loads the URL passed in the
 * intent.
 */
package com.lanletia;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page of the "web_url" extra, following its links in place.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A WebViewClient keeps link taps inside this view instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String url = getIntent().getStringExtra("web_url");
        // Without the extra, the page stays blank.
        if (url != null)
            webView.loadUrl(url);
    }
}
