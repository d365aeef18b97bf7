/*
 * Shows the page from the "url" extra in a WebView that fills the screen. JavaScript is turned on
 * before the load, so the page's scripts run from the start.
 */
package com.rendaza.milangames;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the payment page whose URL comes in the "url" extra.
 */
public class WebPayactivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
