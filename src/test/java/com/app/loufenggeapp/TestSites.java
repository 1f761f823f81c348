package com.app.loufenggeapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.ListView;

import com.app.loufenggeapp.cls.BaseActivity;
import com.app.loufenggeapp.cls.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Points the app at this machine (its domain tables, an HTTPS server for localhost on 443 that the
 * JVM trusts) and drives what the tests share: the main looper, the city picker, link requests.
 */
public final class TestSites {
    private TestSites() {
    }

    /**
     * The application as the splash screen leaves it: https://localhost at 127.0.0.1.
     */
    public static BaseActivity splashDone() {
        BaseActivity app = (BaseActivity) RuntimeEnvironment.getApplication();
        app.setWeburl("https://localhost");
        app.setWebdomain("localhost");
        app.setDnsip("127.0.0.1");
        return app;
    }

    /**
     * Replaces the domains (the first table) and cfips rows of the app's own database.
     */
    public static SQLiteDatabase domains(Context context, String domain, String cfip) {
        SQLiteDatabase db = new DatabaseHelper(context, "systemdb.db", null, 1).getWritableDatabase();
        db.execSQL("delete from domains");
        db.execSQL("insert into domains(domain) values(?)", new Object[]{domain});
        db.execSQL("delete from cfips");
        db.execSQL("insert into cfips(ip) values(?)", new Object[]{cfip});
        return db;
    }

    public static MockWebServer httpsServer() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("localhost", certificate.certificate());
        File store = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(store)) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        MockWebServer server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), 443);
        return server;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 200 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            done = condition.getAsBoolean();
        }
        return done;
    }

    /**
     * The ListViews of a picker dialog, first level first.
     */
    private static List<ListView> lists(View view, List<ListView> found) {
        if (view instanceof ListView) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Chooses the first-level and second-level positions in the latest picker dialog and confirms.
     */
    public static void pick(int province, int city) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<ListView> lists = lists(dialog.getWindow().getDecorView(), new ArrayList<>());
        lists.get(0).performItemClick(null, province, province);
        lists.get(1).performItemClick(null, city, city);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
