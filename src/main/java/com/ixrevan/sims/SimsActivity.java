/*
 * Shows the SIMS portal in a WebView. AuthManager has already copied the session cookies into the
 * WebView cookie store, so the portal opens signed in; the WebViewClient keeps the portal's links
 * inside this WebView instead of handing them to a browser.
 */
package com.ixrevan.sims;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class SimsActivity extends AppCompatActivity {

    private static final String SIMS_URL = "https://portal.college.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sims);

        WebView webView = findViewById(R.id.simsWebView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(SIMS_URL);
    }
}
