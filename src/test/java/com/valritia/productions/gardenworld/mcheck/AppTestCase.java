package com.valritia.productions.gardenworld.mcheck;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.valritia.productions.gardenworld.mcheck.entity.CommonDao;
import com.valritia.productions.gardenworld.mcheck.utils.TextToSpeechUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.KindergartenServer;

/**
 * Base of the app's tests: the servers' stand-in runs, and the main looper can be run until the
 * app's background work has answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startBackend() {
        // KindergartenServer is started before each test; the tests' requests go to it.
        KindergartenServer.start();
    }

    /** Each test has a new application, so the app's singletons are made again for it. */
    @Before
    public void resetSingletons() {
        // The names "daoSession" and "instance" must match the static fields in those classes, or
        // setStaticField fails.
        ReflectionHelpers.setStaticField(CommonDao.class, "daoSession", null);
        ReflectionHelpers.setStaticField(TextToSpeechUtil.class, "instance", null);
    }

    /** Runs the main looper until done holds, at most 15 s, letting worker threads answer. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // idle() runs tasks posted to the main looper, such as toasts that CommonTools posts from
        // worker threads. The sleep gives the worker threads time to post.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Runs the main looper until the latest toast says text. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // equals is called on the expected text, so a missing toast (null) gives false
                // instead of throwing.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A server attendance row added after index before for that card manager id, or null. */
    protected static Map<String, Object> recordSince(int before, int cardManagerId) {
        // Works on a copy of the table. before must not exceed the row count, or subList throws
        // IndexOutOfBoundsException.
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(KindergartenServer.table("AttendanceRecord"));
        for (Map<String, Object> row : rows.subList(before, rows.size())) {
            // The stored id must be an Integer. A Long with the same number does not match.
            if (Integer.valueOf(cardManagerId).equals(row.get("cardmanager_id"))) {
                return row;
            }
        }
        return null;
    }

    /** The text last given to the speech engine. */
    protected static String lastSpoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // null when no speech engine has been created in this test.
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }
}
