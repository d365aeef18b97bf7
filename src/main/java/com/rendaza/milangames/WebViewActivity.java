/*
 * Loads the URL carried in the "id" extra into a full-screen WebView; JavaScript stays at the
 * WebView default, which is off.
 */
package com.rendaza.milangames;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the chart page whose URL comes in the "id" extra.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("id"));
    }
}
