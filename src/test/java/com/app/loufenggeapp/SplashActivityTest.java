package com.app.loufenggeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.loufenggeapp.cls.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final BaseActivity app = (BaseActivity) RuntimeEnvironment.getApplication();

    @Test
    public void startPicksTheValidDomainAndOpensTheMainScreen() throws Exception {
        TestSites.domains(app, "localhost", "127.0.0.0/8");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        Intent[] main = new Intent[1];
        assertTrue(TestSites.waitFor(() -> (main[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals(MainHomeActivity.class.getName(), main[0].getComponent().getClassName());
        assertEquals("v1.0", ((TextView) splash.findViewById(R.id.txtvision)).getText().toString());
        assertEquals("https://localhost", app.getWeburl());
        assertEquals("localhost", app.getWebdomain());
        assertEquals("127.0.0.1", app.getDnsip());
    }

    @Test
    public void configRefreshReplacesTheDomainTables() throws Exception {
        SQLiteDatabase db = TestSites.domains(app, "localhost", "127.0.0.0/8");
        db.execSQL("insert into configdomains(domain) values(?)", new Object[]{"localhost"});
        String key = "XXXXXXXX" + app.getString(R.string.deskey);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("1122334455667788".getBytes(StandardCharsets.UTF_8)));
        String xml = "<root><appversion>2.5</appversion><configdomains>localhost,c2.example</configdomains>"
                + "<webdomains>w1.example,localhost</webdomains><otherdomains>o1.example,o2.example</otherdomains></root>";
        String body = Base64.encodeToString(cipher.doFinal(xml.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        try (MockWebServer server = TestSites.httpsServer()) {
            server.enqueue(new MockResponse().setBody(body));
            Robolectric.setupActivity(SplashActivity.class);

            assertTrue(TestSites.waitFor(() -> "o1.example,o2.example".equals(column(db, "otherdomains"))));
            assertEquals("/loufengge/appconfig.xml", server.takeRequest().getPath());
        }
        assertEquals("localhost,c2.example", column(db, "configdomains"));
        assertEquals("w1.example,localhost", column(db, "domains"));
        assertEquals(2.5f, app.getNewversion(), 0f);
        assertEquals("127.0.0.0/8", column(db, "cfips"));
    }

    private static String column(SQLiteDatabase db, String table) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("select * from " + table + " order by rowid", null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return String.join(",", values);
    }

    @Test
    public void noNetworkShowsTheMessageDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("重试", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("退出", dialog.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        assertNull(splash.baseActivity);
    }

    @Test
    public void noValidDomainShowsTheFailureDialogAndRetryOpensOneMainScreen() throws Exception {
        TestSites.domains(app, "localhost", "104.16.0.0/13");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertTrue(TestSites.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("加载失败"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.Iscontinue);

        TestSites.domains(app, "localhost", "127.0.0.0/8");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSites.waitFor(() -> shadowOf(splash).getNextStartedActivity() != null));
        Thread.sleep(500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
