/*
 * Starts SynchronousDataService and UpdateService under Robolectric and checks their effects: rows
 * on KindergartenServer, live Timer threads, and intents and notifications on the shadow
 * application. The sync tests poll in real time because the service's work runs on its own timer
 * thread. The update test first sets up MainAttendanceActivity, which starts UpdateService with
 * the app name and the download URL. It then runs that service by hand with the same intent and
 * checks the install intent, the downloaded bytes and the single notification.
 */
package com.valritia.productions.gardenworld.mcheck.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.valritia.productions.gardenworld.mcheck.AppTestCase;
import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.entity.ChildTemperature;
import com.valritia.productions.gardenworld.mcheck.entity.ChildTemperatureDaoHelper;
import com.valritia.productions.gardenworld.mcheck.ui.activity.MainAttendanceActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import backend.KindergartenServer;

public class BackgroundServicesTest extends AppTestCase {

    @Test
    public void keptReadingIsUploadedASecondAfterTheSyncServiceStarts() throws Exception {
        // Saved with the flag false, the reading is pending until the service uploads it.
        ChildTemperatureDaoHelper.saveChildTemperature(
                new ChildTemperature(null, "c3", "2026-01-05 08:10:00", "37.6", "咳嗽", false));
        // The row count before the upload lets uploadedSince skip rows added earlier.
        final int before = KindergartenServer.table("ChildTemperature").size();

        // Both the create and the start command are needed before the service schedules its
        // upload.
        Robolectric.buildService(SynchronousDataService.class).create().startCommand(0, 1);
        // the service's timer is a real java.util.Timer: waitFor waits in real time
        waitFor(() -> uploadedSince(before, "c3") != null
                && ChildTemperatureDaoHelper.getChildTemperatureFail(false) == null);
        assertEquals("37.6", uploadedSince(before, "c3").get("temperature"));
    }

    @Test
    public void aSecondStartKeepsOneSyncScheduleWhichEndsWithTheService() throws Exception {
        // Threads alive before the service are excluded, so Timer threads left over from other
        // tests are not counted.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<SynchronousDataService> sync = Robolectric.buildService(SynchronousDataService.class).create();

        // Two start commands on one service must leave only one new Timer thread.
        sync.startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, newTimers(before));
        sync.destroy();
        // After destroy, the Timer thread must end, which happens asynchronously, so the check
        // polls.
        waitFor(() -> newTimers(before) == 0);
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        final BaseApplication app = BaseApplication.getInstance();
        Robolectric.buildActivity(MainAttendanceActivity.class).setup();
        // Advances two seconds of main-looper time so delayed work posted by the activity runs;
        // the service start is then awaited in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);

        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("gw_mcheck_pad", update.getStringExtra("app_name"));
        // The download URL must be the versionurl of the server's first AppVersion row.
        assertEquals(KindergartenServer.table("AppVersion").get(0).get("versionurl"), update.getStringExtra("down_url"));

        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The expected APK path is BaseApplication.downloadDir plus the app name and .apk, under
        // external storage.
        File apk = new File(Environment.getExternalStorageDirectory(), BaseApplication.downloadDir + "gw_mcheck_pad.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The file on disk must match the server's APK byte for byte.
        assertArrayEquals(KindergartenServer.files().get("apk/gw_mcheck_pad.apk"), Files.readAllBytes(apk.toPath()));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("开始下载gw_mcheck_pad", String.valueOf(shown.get(0).tickerText));
        // The notification must not carry FLAG_ONGOING_EVENT once the download is done.
        assertEquals(0, shown.get(0).flags & Notification.FLAG_ONGOING_EVENT);
    }

    /** How many live java.util.Timer threads were not in before. */
    private static int newTimers(Set<Thread> before) {
        int count = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" followed by a number by default.
            if (t.getName().startsWith("Timer-") && !before.contains(t)) {
                count++;
            }
        }
        return count;
    }

    /** A ChildTemperature row the server got after index before for that child, or null. */
    private static Map<String, Object> uploadedSince(int before, String childId) {
        // The rows are copied first, so the loop reads a fixed list even if the server adds rows
        // meanwhile.
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(KindergartenServer.table("ChildTemperature"));
        for (Map<String, Object> row : rows.subList(before, rows.size())) {
            if (childId.equals(row.get("child_id"))) {
                return row;
            }
        }
        return null;
    }
}
