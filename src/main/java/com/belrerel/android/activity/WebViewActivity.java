/*
 * Shows a page in a WebView with an up arrow that finishes the activity; the address comes from
 * the EXTRA_WEBVIEW_URL extra, or is JOBS_URL when that extra is absent.
 */
package com.belrerel.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrerel.android.constant.ApplicationConstants;
import com.belrerel.d2u.R;

public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Started without an address (the Jobs menus), it shows the jobs page.
        String url = getIntent().hasExtra(ApplicationConstants.EXTRA_WEBVIEW_URL)
                ? getIntent().getStringExtra(ApplicationConstants.EXTRA_WEBVIEW_URL) : ApplicationConstants.JOBS_URL;

        WebView webView = (WebView) findViewById(R.id.webview_content);
        // With a WebViewClient set, links open inside this WebView rather than being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Returns true for every item; only the up arrow does anything.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return true;
    }
}
