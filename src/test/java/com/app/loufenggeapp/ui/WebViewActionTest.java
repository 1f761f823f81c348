/*
 * Checks the in-app browser screen, which is opened with its URL in the "weburl" extra. Links are
 * tested by calling the WebViewClient directly: content.php links load in place, while other links
 * finish the screen with their path. A missing network is simulated through the shadow
 * ConnectivityManager.
 */
package com.app.loufenggeapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.app.loufenggeapp.R;
import com.app.loufenggeapp.TestSites;
import com.app.loufenggeapp.cls.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActionTest {
    private final BaseActivity app = TestSites.splashDone();

    /**
     * buildActivity with this intent, then setup(), runs the lifecycle through to resumed;
     * setupActivity gives no way to pass the extra.
     */
    private static WebViewAction open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewAction.class).putExtra("weburl", url);
        return Robolectric.buildActivity(WebViewAction.class, intent).setup().get();
    }

    @Test
    public void contentLinksStayOtherLinksReturnTheirPath() {
        WebViewAction content = open("https://localhost/content.php?id=7");
        ShadowWebView web = shadowOf(content.webView);
        assertEquals("https://localhost/content.php?id=7", web.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, content.webView.getSettings().getMixedContentMode());

        WebViewClient client = web.getWebViewClient();
        client.shouldOverrideUrlLoading(content.webView, TestSites.request("https://localhost/content.php?id=8"));
        assertEquals("https://localhost/content.php?id=8", web.getLastLoadedUrl());
        assertTrue(!content.isFinishing());

        client.shouldOverrideUrlLoading(content.webView, TestSites.request("https://localhost/fbq.php?x=1"));
        assertTrue(content.isFinishing());
        assertEquals(1, shadowOf(content).getResultCode());
        assertEquals("/fbq.php", shadowOf(content).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void noNetworkShowsRetryAndUpCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With a null active network, the screen must show the retry button and the no-network
        // message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebViewAction content = open("https://localhost/content.php?id=7");
        assertEquals(View.VISIBLE, content.btntry.getVisibility());
        assertEquals(app.getString(R.string.error_no_net), content.txtmsg.getText().toString());

        // Loading about:blank first changes the last loaded URL, so seeing the content URL
        // afterwards proves the retry reloaded it.
        content.webView.loadUrl("about:blank");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        content.btntry.performClick();
        assertEquals("https://localhost/content.php?id=7", shadowOf(content.webView).getLastLoadedUrl());

        content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(content.isFinishing());
    }
}
