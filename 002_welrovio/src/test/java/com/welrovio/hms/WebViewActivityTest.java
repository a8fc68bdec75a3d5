/*
 * Robolectric tests of WebViewActivity. A view intent with the activity scheme loads the matching
 * android_asset file in its WebView, shows an up button, and hands followed links and downloads to
 * other apps as view intents. Any other scheme makes the activity finish at once.
 */
package com.welrovio.hms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import androidx.appcompat.app.ActionBar;
import com.welrovio.touchmacro.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheLocalPageAndOpensLinksOutside() {
        WebViewActivity a = open("activity://android_asset/help/index.html");
        assertFalse(a.isFinishing());
        WebView web = a.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/help/index.html", shadow.getLastLoadedUrl());
        ActionBar bar = a.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Returning true means the WebView does not load the link itself; the activity starts a
        // view intent for it instead.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/a"));
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/a", link.getDataString());

        // A download is handed off the same way, as a view intent carrying only its URL.
        shadow.getDownloadListener().onDownloadStart("https://example.org/f.zip", "", "", "application/zip", 1);
        assertEquals("https://example.org/f.zip", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void anyOtherSchemeFinishesAtOnce() {
        assertTrue(open("https://example.org/").isFinishing());
    }
}
