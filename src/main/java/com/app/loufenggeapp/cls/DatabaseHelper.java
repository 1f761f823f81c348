package com.app.loufenggeapp.cls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * systemdb.db: the domain lists, the accepted IP ranges (cfips) and the user's settings (usersystem).
 * The domain tables start empty: a deployment writes its domains, and the downloaded appconfig.xml
 * replaces them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Cloudflare's published IPv4 ranges, until the splash screen fetches the current list.
     */
    private static final String[] CLOUDFLARE_IPS = {"173.245.48.0/20", "103.21.244.0/22", "103.22.200.0/22",
            "103.31.4.0/22", "141.101.64.0/18", "108.162.192.0/18", "190.93.240.0/20", "188.114.96.0/20",
            "197.234.240.0/22", "198.41.128.0/17", "162.158.0.0/15", "104.16.0.0/13", "104.24.0.0/14",
            "172.64.0.0/13", "131.0.72.0/22"};
    /**
     * The usersystem rows that the screens update: the site's cookie and the chosen city.
     */
    private static final String[][] USERSYSTEM = {{"usercookie", ""}, {"mysheng_id", "0"}, {"mysheng_name", ""},
            {"myshi_id", "0"}, {"myshi_name", ""}};

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table domains(domain text)");
        db.execSQL("create table configdomains(domain text)");
        db.execSQL("create table otherdomains(domain text)");
        db.execSQL("create table cfips(ip text)");
        db.execSQL("create table usersystem(key text primary key, value text)");
        for (String ip : CLOUDFLARE_IPS) {
            db.execSQL("insert into cfips(ip) values(?)", new Object[]{ip});
        }
        for (String[] row : USERSYSTEM) {
            db.execSQL("insert into usersystem(key, value) values(?, ?)", row);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
