/*
 * Checks the update screen against a local HTTPS mock server from TestSites. The download runs off
 * the test thread, so each test clicks the download button. It then polls with TestSites.waitFor
 * until the outcome shows on the screen or as a started activity.
 */
package com.app.loufenggeapp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.app.loufenggeapp.R;
import com.app.loufenggeapp.TestSites;
import com.app.loufenggeapp.cls.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    private final BaseActivity app = TestSites.splashDone();

    @Test
    public void downloadsTheApkAndStartsTheInstaller() throws Exception {
        // Only the last byte is non-zero, so the byte-for-byte comparison below catches a file
        // that was cut short.
        byte[] apk = new byte[100_000];
        apk[99_999] = 42;
        try (MockWebServer server = TestSites.httpsServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
            app.setNewversion(2.5f);
            UpdateActivity update = Robolectric.setupActivity(UpdateActivity.class);
            assertEquals("v2.5", ((TextView) update.findViewById(R.id.txtversion)).getText().toString());

            update.btnDownInstall.performClick();
            // A one-element array lets the polling lambda hand out the intent it found, since a
            // lambda can only capture effectively final locals.
            Intent[] installer = new Intent[1];
            assertTrue(TestSites.waitFor(() -> (installer[0] = shadowOf(update).getNextStartedActivity()) != null));
            assertEquals("/loufengge/app.apk", server.takeRequest().getPath());
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            // The installer gets a content URI from the app's file provider rather than a file
            // path, with read permission granted on it.
            assertEquals("content://com.app.loufenggeapp.fileprovider/apk/app.apk", installer[0].getDataString());
            assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals(100, update.progressBar.getProgress());
            assertEquals("100%", update.tvProgress.getText().toString());
            assertArrayEquals(apk, Files.readAllBytes(new File(update.getFilesDir(), "app.apk").toPath()));
        }
    }

    @Test
    public void aFailedDownloadSaysSoAndKeepsTheButton() throws Exception {
        try (MockWebServer server = TestSites.httpsServer()) {
            // A 404 must leave the button enabled again and set a progress text starting with
            // 下载失败.
            server.enqueue(new MockResponse().setResponseCode(404));
            UpdateActivity update = Robolectric.setupActivity(UpdateActivity.class);
            update.btnDownInstall.performClick();
            assertTrue(TestSites.waitFor(() -> update.btnDownInstall.isEnabled()));
            assertTrue(update.tvProgress.getText().toString().startsWith("下载失败"));
        }
    }
}
