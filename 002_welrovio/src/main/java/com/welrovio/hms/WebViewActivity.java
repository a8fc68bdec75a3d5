/*
 * Shows a local page in a web view. The address comes from the launching intent's data URI with
 * the "activity" scheme, rewritten to a file URL; absent data or any other scheme closes the
 * activity at once. Links the page follows and downloads it starts go to other apps through view
 * intents and are not loaded here. The Back key first walks the web view's history, and the action
 * bar's up arrow acts like Back.
 */
package com.welrovio.hms;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.welrovio.touchmacro.pro.R;

import java.util.Objects;

public class WebViewActivity extends AppCompatActivity {

    private WebView webView;
    private String homeUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);

        Uri data = getIntent().getData();
        // A missing URI or another scheme ends the activity before the web view is looked up, so
        // webView stays null; onKeyDown checks for that.
        if (data == null || !"activity".equals(data.getScheme())) {
            finish();
            return;
        }
        String url = data.toString().replace("activity://", "file:///");

        ActionBar supportActionBar = getSupportActionBar();
        Objects.requireNonNull(supportActionBar).setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript runs, but pages loaded from file URLs may not read other file URLs or reach
        // other origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new UrlOverrideClient());
        // The web view does not save a download itself; its URL goes to whichever app handles a
        // view intent, and if no app does, nothing happens.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back while there is history; once canGoBack is false the default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Opens every link outside of this web view; a link that no app opens is ignored.
    private class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }
    }
}
