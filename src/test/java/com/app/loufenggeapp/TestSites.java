package com.app.loufenggeapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.app.loufenggeapp.cls.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Points the app at this machine: its domain tables, and an HTTPS server for localhost on 443 that
 * the JVM trusts.
 */
public final class TestSites {
    private TestSites() {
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
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
