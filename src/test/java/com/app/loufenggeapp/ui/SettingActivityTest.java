/*
 * Drives the settings screen under Robolectric and checks what each row does. Every test starts
 * from the app state left by TestSites.splashDone() and builds a fresh SettingActivity. It clicks
 * a row through its view id, then inspects the toast, the row's texts, the started activity or the
 * result the screen finishes with. The city test also reads back the value the screen writes into
 * the app's SQLite database.
 */
package com.app.loufenggeapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.loufenggeapp.R;
import com.app.loufenggeapp.TestSites;
import com.app.loufenggeapp.cls.BaseActivity;
import com.app.loufenggeapp.cls.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final BaseActivity app = TestSites.splashDone();

    /**
     * Each row is a LinearLayout: child 0 is the label read in the cache test, and child 1 is the
     * value read in the city test.
     */
    private static String text(SettingActivity settings, int row, int child) {
        return ((TextView) ((LinearLayout) settings.findViewById(row)).getChildAt(child)).getText().toString();
    }

    private static void click(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
    }

    @Test
    public void clearCacheShowsTheSizeAndDeletesIt() throws Exception {
        File cached = new File(app.getCacheDir(), "page/data.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // Writes 3 × 1024 × 1024 zero bytes, which the row is expected to report as 3.0M.
            out.write(new byte[3 * 1024 * 1024]);
        }
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("清理缓存 （3.0M）", text(settings, R.id.item_clean, 0));

        // One click must delete the file, show a toast and drop the size from the label.
        click(settings, R.id.item_clean);
        assertTrue(!cached.exists());
        assertEquals("清理完成！", ShadowToast.getTextOfLatestToast());
        assertEquals("清理缓存", text(settings, R.id.item_clean, 0));
    }

    @Test
    public void checkUpdateOpensTheUpdateScreenOnlyForANewerVersion() {
        // With the installed and the newest version both at 1.0, the click only shows a toast and
        // starts nothing; after the newest is raised to 1.5, the same click opens UpdateActivity.
        app.setAppversion(1.0f);
        app.setNewversion(1.0f);
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        click(settings, R.id.item_update);
        assertEquals("目前已经是最新版本！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        app.setNewversion(1.5f);
        click(settings, R.id.item_update);
        assertEquals(UpdateActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortcutsReturnTheirPath() {
        // The two arrays are parallel: each row id is paired with the path its click must return.
        int[] rows = {R.id.item_fav, R.id.item_findhome, R.id.item_contactsearch, R.id.item_my, R.id.item_upvip};
        String[] paths = {"/favlist.php", "/fbq.php", "/contactsearch.php", "/my.php", "/upvip.php"};
        for (int i = 0; i < rows.length; i++) {
            // Each shortcut finishes the screen, so every row gets its own activity. It must
            // finish with result code 1 and a "path" extra.
            SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
            click(settings, rows[i]);
            assertTrue(settings.isFinishing());
            assertEquals(1, shadowOf(settings).getResultCode());
            assertEquals(paths[i], shadowOf(settings).getResultIntent().getStringExtra("path"));
        }
    }

    @Test
    public void myCitySavesAChangeAndUpReportsIt() {
        SettingActivity unchanged = Robolectric.setupActivity(SettingActivity.class);
        // Pressing Up before anything has changed finishes with RESULT_CANCELED.
        unchanged.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(unchanged.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());

        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        click(settings, R.id.item_location);
        // After TestSites.pick, the row's value shows both names joined by a hyphen. Only the
        // second name is stored, under the key myshi_name in the usersystem table.
        TestSites.pick(1, 1);
        assertEquals("上海-浦东新区", text(settings, R.id.item_location, 1));
        SQLiteDatabase db = new DatabaseHelper(app, "systemdb.db", null, 1).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("select value from usersystem where key='myshi_name'", null)) {
            cursor.moveToNext();
            assertEquals("浦东新区", cursor.getString(0));
        }

        // Once the city has changed, Up finishes with result code 1 and the path op_setmyarea
        // instead of cancelling.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(1, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals("op_setmyarea", result.getStringExtra("path"));
    }
}
