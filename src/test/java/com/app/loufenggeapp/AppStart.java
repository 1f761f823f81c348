package com.app.loufenggeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): runs the app as Android starts it, the manifest's application and then its
 * launcher activity, with the domain tables pointed at this machine, on to the main screen. Not one of
 * the tests: the build's test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestSites.domains(RuntimeEnvironment.getApplication(), "localhost", "127.0.0.0/8");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        CloseGuard.setEnabled(false);
        Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(first, launcher).setup().get();
        System.out.println("shows: " + splash.getLocalClassName() + " (" + RuntimeEnvironment.getApplication().getClass().getName() + ")");
        Intent[] next = new Intent[1];
        if (!TestSites.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null)) {
            throw new AssertionError("the splash screen found no valid domain");
        }
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class, next[0]).setup().get();
        System.out.println("shows: " + main.getLocalClassName());
        System.out.println("main WebView loads: " + shadowOf(main.webView).getLastLoadedUrl());
    }
}
