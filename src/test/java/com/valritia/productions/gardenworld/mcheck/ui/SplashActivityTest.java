/*
 * Covers SplashActivity and the crash logging in BaseApplication. The first test reads the version
 * text from the splash screen and runs the main looper past the splash delay, so the screen opens
 * LoginActivity and finishes. The second test installs a recording handler, runs
 * BaseApplication.onCreate so its handler wraps the recording one, and feeds it a crash with a
 * unique marker. It then checks that one log file is written, kept on mobile data, and uploaded
 * and deleted once a splash screen ends on wifi.
 */
package com.valritia.productions.gardenworld.mcheck.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.valritia.productions.gardenworld.mcheck.AppTestCase;
import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.ui.activity.LoginActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.KindergartenServer;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void splashShowsManifestVersionThenOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The version code 1 and the name 1.0.0 come from the app's manifest.
        assertEquals(1, BaseApplication.localVersion);
        assertEquals("1.0.0", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the spin lasts 1.5 s
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen finishes itself after starting the login screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void uncaughtErrorIsKeptAndUploadedWhenSplashEndsOnWifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final File logDir = new File(app.getFilesDir(), "log");
        // A nanoTime marker makes the uploaded log distinguishable from any earlier crash logs.
        final String marker = "crash-" + System.nanoTime();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // This one-element array lets the anonymous handler hand back the throwable it receives.
        final Throwable[] passedOn = new Throwable[1];
        try {
            // On a device the platform's handler is in place before the application starts.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    passedOn[0] = e;
                }
            });
            ((BaseApplication) app).onCreate();
            RuntimeException crash = new RuntimeException(marker);
            // The handler is called directly rather than by throwing, so the test thread keeps
            // running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The very same throwable must reach the earlier handler, so the crash is passed on
            // after being logged.
            assertSame(crash, passedOn[0]);
        } finally {
            // Restoring the handler in finally keeps it from leaking into other tests even if an
            // assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals(1, logDir.listFiles().length);

        // Mobile data (Robolectric's default network): the log stays for later.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waiting for any upload thread to finish means a wrong upload on mobile data would
        // already have removed the log before the next check.
        joinUploads();
        assertEquals(1, logDir.listFiles().length);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes a connected wifi network: TYPE_WIFI, subtype 0, available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The log directory emptying shows the log was uploaded and then deleted.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logDir.listFiles().length == 0;
            }
        });
        assertTrue("log on the resource server", uploadedLogContaining(marker));
    }

    /** Waits for an upload LogCollector may have started, so a wrong upload can't slip past. */
    private static void joinUploads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("LogCollector-upload")) {
                // Each thread gets up to 15 seconds; a thread that has already ended returns at
                // once.
                thread.join(15000);
            }
        }
    }

    private static boolean uploadedLogContaining(String text) {
        for (Map.Entry<String, byte[]> file : KindergartenServer.files().entrySet()) {
            // Only files under the errlog prefix count, decoded as UTF-8 to look for the marker.
            if (file.getKey().startsWith("gw_mcheck/errlog/")
                    && new String(file.getValue(), StandardCharsets.UTF_8).contains(text)) {
                return true;
            }
        }
        return false;
    }
}
