package com.app.loufenggeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.loufenggeapp.cls.BaseActivity;
import com.app.loufenggeapp.cls.DatabaseHelper;
import com.app.loufenggeapp.ui.SettingActivity;
import com.app.loufenggeapp.ui.UpdateActivity;
import com.app.loufenggeapp.ui.WebViewAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainHomeActivityTest {
    private final BaseActivity app = TestSites.splashDone();
    private final SQLiteDatabase db = new DatabaseHelper(app, "systemdb.db", null, 1).getWritableDatabase();

    private static ShadowWebView web(MainHomeActivity main) {
        return shadowOf(main.webView);
    }

    private String stored(String key) {
        try (Cursor cursor = db.rawQuery("select value from usersystem where key=?", new String[]{key})) {
            cursor.moveToNext();
            return cursor.getString(0);
        }
    }

    private void storeCity() {
        String[][] city = {{"mysheng_id", "11"}, {"mysheng_name", "北京"}, {"myshi_id", "2"}, {"myshi_name", "朝阳区"}};
        for (String[] row : city) {
            db.execSQL("update usersystem set value=? where key=?", new Object[]{row[1], row[0]});
        }
    }

    @Test
    public void bottomBarLoadsHomeOpensThePickerAndSettings() {
        MainHomeActivity main = Robolectric.setupActivity(MainHomeActivity.class);
        assertEquals(R.id.navigation_index, main.nav_view.getSelectedItemId());
        assertEquals("https://localhost", web(main).getLastLoadedUrl());

        main.nav_view.setSelectedItemId(R.id.navigation_my);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        main.nav_view.setSelectedItemId(R.id.navigation_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cityPickerSavesTheCityAndLoadsItsPage() {
        MainHomeActivity main = Robolectric.setupActivity(MainHomeActivity.class);
        main.bnvi.performLongClick();
        TestSites.pick(2, 1);

        assertEquals("44", stored("mysheng_id"));
        assertEquals("广东", stored("mysheng_name"));
        assertEquals("3", stored("myshi_id"));
        assertEquals("深圳", stored("myshi_name"));
        assertEquals("https://localhost/index.php?sheng=44&shi=3", web(main).getLastLoadedUrl());
        assertEquals("广东-深圳", main.nav_view.getMenu().findItem(R.id.navigation_my).getTitle().toString());
    }

    @Test
    public void cookieIsSavedAfterAPageAndRestoredAtTheNextStart() {
        MainHomeActivity first = Robolectric.setupActivity(MainHomeActivity.class);
        CookieManager.getInstance().setCookie("https://localhost", "username=alice");
        web(first).getWebViewClient().onPageFinished(first.webView, "https://localhost");
        assertEquals("alice", stored("usercookie"));
        CookieManager.getInstance().setCookie("https://localhost", "username=");
        web(first).getWebViewClient().onPageFinished(first.webView, "https://localhost");
        assertEquals("alice", stored("usercookie"));

        CookieManager.getInstance().removeAllCookies(null);
        Robolectric.setupActivity(MainHomeActivity.class);
        assertTrue(CookieManager.getInstance().getCookie("localhost").contains("username=alice"));
    }

    @Test
    public void linksOpenOutsideReselectHomeOpenContentOrLoadInPlace() {
        MainHomeActivity main = Robolectric.setupActivity(MainHomeActivity.class);
        WebViewClient client = web(main).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(main.webView, TestSites.request("https://other.example/a")));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/a", browser.getDataString());
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(main.webView, TestSites.request("mailto:a@b.example")));

        client.shouldOverrideUrlLoading(main.webView, TestSites.request("https://localhost/list.php?p=2"));
        assertEquals("https://localhost/list.php?p=2", web(main).getLastLoadedUrl());

        main.nav_view.setSelectedItemId(R.id.navigation_setting);
        shadowOf(main).getNextStartedActivity();
        client.shouldOverrideUrlLoading(main.webView, TestSites.request("https://localhost/"));
        assertEquals(R.id.navigation_index, main.nav_view.getSelectedItemId());
        assertEquals("https://localhost", web(main).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(main.webView, TestSites.request("https://localhost/content.php?id=7"));
        Intent content = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewAction.class.getName(), content.getComponent().getClassName());
        assertEquals("https://localhost/content.php?id=7", content.getStringExtra("weburl"));
    }

    @Test
    public void pageStatesShowLoadingErrorAndCallAppinit() {
        MainHomeActivity main = Robolectric.setupActivity(MainHomeActivity.class);
        View loading = main.findViewById(R.id.imgview_loading);
        WebView webView = main.webView;

        web(main).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, loading.getVisibility());
        web(main).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        web(main).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "failed", "https://localhost/");
        assertTrue(web(main).getLastLoadedUrl().startsWith("javascript:document.body.innerHTML=\"<h1>加载失败"));

        webView.loadUrl("https://localhost/upvip.php");
        web(main).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals("javascript:appinit();", web(main).getLastLoadedUrl());
    }

    @Test
    public void backKeyGoesHomeAtTheRootElseReselectsHome() {
        MainHomeActivity main = Robolectric.setupActivity(MainHomeActivity.class);
        web(main).pushEntryToHistory("https://localhost/");
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        main.webView.loadUrl("https://localhost/my.php");
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("https://localhost", web(main).getLastLoadedUrl());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void updatePromptShowsOnceAndOpensTheUpdateScreen() throws Exception {
        app.setAppversion(1.0f);
        app.setNewversion(2.0f);
        MainHomeActivity main = Robolectric.setupActivity(MainHomeActivity.class);
        assertTrue(TestSites.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("v2.0"));
        assertFalse(app.isIsupdate());

        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resultsLoadTheirPathOrReReadTheCity() {
        MainHomeActivity main = Robolectric.setupActivity(MainHomeActivity.class);
        main.nav_view.setSelectedItemId(R.id.navigation_setting);
        Intent settings = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(settings, 1, new Intent().putExtra("path", "/favlist.php"));
        assertEquals("https://localhost/favlist.php", web(main).getLastLoadedUrl());
        shadowOf(main).receiveResult(settings, 1, new Intent().putExtra("path", (String) null));
        assertEquals("https://localhost/favlist.php", web(main).getLastLoadedUrl());

        storeCity();
        main.nav_view.setSelectedItemId(R.id.navigation_setting);
        settings = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(settings, 1, new Intent().putExtra("path", "op_setmyarea"));
        assertEquals("北京-朝阳区", main.nav_view.getMenu().findItem(R.id.navigation_my).getTitle().toString());
        main.nav_view.setSelectedItemId(R.id.navigation_my);
        assertEquals("https://localhost/index.php?sheng=11&shi=2", web(main).getLastLoadedUrl());
    }

    @Test
    public void noNetworkShowsTheMessageAndRetryLoadsOnceBack() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainHomeActivity main = Robolectric.setupActivity(MainHomeActivity.class);
        assertEquals(View.VISIBLE, main.btntry.getVisibility());
        assertEquals(app.getString(R.string.error_no_net), main.txtmsg.getText().toString());

        main.webView.loadUrl("about:blank");
        main.btntry.performClick();
        assertEquals("about:blank", web(main).getLastLoadedUrl());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.btntry.performClick();
        assertEquals("https://localhost", web(main).getLastLoadedUrl());
    }
}
