/*
 * Robolectric tests of the attendance kiosk screen: start-up loading of children, voice setting
 * and note, the delayed start of the sync service, card swipes from the entry field, the hardware
 * card reader and the test button, uploads of records and photos, blocked back and home keys, and
 * the socket gate server started by the minute tick. Most tests go through startKiosk, which sets
 * an ou id and waits until the note has arrived. They then drive the screen with swipe or readCard
 * and poll with the inherited waitFor. Every test that swipes also waits until the local
 * AttendanceRecord table is empty, so no upload spills into the next test. The gate server is a
 * process-wide singleton, so it is torn down, and the application's kept values cleared, around
 * every test.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.mcheck.AppTestCase;
import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.entity.AttendanceRecord;
import com.valritia.productions.gardenworld.mcheck.entity.ChildDao;
import com.valritia.productions.gardenworld.mcheck.entity.CommonDao;
import com.valritia.productions.gardenworld.mcheck.service.SynchronousDataService;
import com.valritia.productions.gardenworld.mcheck.socket.MinaServer;
import com.valritia.productions.gardenworld.mcheck.thread.RSendRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IdleStatus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import backend.KindergartenServer;

public class MainAttendanceActivityTest extends AppTestCase {

    /**
     * The note the test backend answers for ou1001; startKiosk treats its arrival as the end of
     * the start-up requests.
     */
    private static final String NOTE = "阳光幼儿园欢迎您！请刷卡入园，祝小朋友们健康快乐每一天。";

    /**
     * Run both before and after each test, so a gate server bound by an earlier test or a kept ou
     * id or note never reaches the next one.
     */
    @Before
    @After
    public void gateServerDownAndNoKeptValues() throws Exception {
        stopGateServer();
        BaseApplication.getInstance().clearAll();
    }

    @Test
    public void opensWithVersionNoteAndChildrenThenStartsSyncAfterThreeMinutes() throws Exception {
        MainAttendanceActivity kiosk = startKiosk();

        assertEquals("版本：1.0.0", text(kiosk, R.id.tv_version));
        assertEquals(NOTE, text(kiosk, R.id.tv_note));
        assertEquals(NOTE, BaseApplication.getInstance().getNkNote());
        assertEquals("张小明", CommonDao.getDaoSession().getChildDao().queryBuilder()
                .where(ChildDao.Properties.Child_cardid.eq("0004595958")).unique().getChild_name());
        // The sync service is due at 180 s: at 170 s it must not have started, and 10 s later it
        // must have.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        // startedService drains the queue of started-service intents, so the next check sees only
        // services started after this one.
        assertFalse(startedService(SynchronousDataService.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(startedService(SynchronousDataService.class));
    }

    @Test
    public void withoutOuIdWarnsAndShowsTheKeptNote() throws Exception {
        BaseApplication.getInstance().setNkNote("请从东门入园");
        // No ou id is set here, so the kiosk cannot ask for its kindergarten and falls back to the
        // note kept in the application.
        final MainAttendanceActivity kiosk = Robolectric.buildActivity(MainAttendanceActivity.class).setup().get();

        assertTrue(ShadowToast.showedToast("未授权，无法获取幼儿园信息"));
        waitForToast("无法获取幼儿园信息，请检查网络");
        assertEquals("请从东门入园", text(kiosk, R.id.tv_note));
    }

    @Test
    public void offlineShowsTheKeptNote() throws Exception {
        BaseApplication.getInstance().setNkNote("请从东门入园");
        BaseApplication.getInstance().setOuId("ou1001");
        // A null active network makes the kiosk see itself as offline while the ou id is present.
        shadowOf((ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        final MainAttendanceActivity kiosk = Robolectric.buildActivity(MainAttendanceActivity.class).setup().get();

        waitFor(() -> "请从东门入园".equals(text(kiosk, R.id.tv_note)));
    }

    @Test
    public void swipeShowsAndSpeaksChildAndSendsRecordWithPhoto() throws Exception {
        MainAttendanceActivity kiosk = startKiosk();
        // Without this the camera preview never gets a surface, and the swipe could not take the
        // photo that the record carries.
        createPreviewSurface(kiosk);
        final int before = KindergartenServer.table("AttendanceRecord").size();

        swipe(kiosk, "0004595958");
        // The entry field is emptied at once, ready for the next card, while the record is still
        // being sent.
        assertEquals("", text(kiosk, R.id.et_cardid));
        // Waits for a new server record keyed 101, the same value the hand-made record in
        // failedPhotoUploadKeepsThePhotoWithItsRecord pairs with this card, and for the local
        // queue to drain after its upload.
        waitFor(() -> recordSince(before, 101) != null
                && CommonDao.getDaoSession().getAttendanceRecordDao().count() == 0);

        assertEquals("0004595958", text(kiosk, R.id.et_card));
        assertEquals("S001", text(kiosk, R.id.et_childno));
        assertEquals("张小明", text(kiosk, R.id.et_childname));
        assertEquals("大一班", text(kiosk, R.id.et_childgrade));
        assertEquals("2020-03-15", text(kiosk, R.id.et_childbirth));
        // yybbms "1" from setting 1304: class before name
        assertEquals("大一班张小明", lastSpoken());
        // The uploaded photo's server path must lie under the attendance folder and be present
        // among the backend's stored files.
        String photo = (String) recordSince(before, 101).get("img_server");
        assertTrue(photo, photo.startsWith("gw_mcheck/attendance/"));
        assertNotNull(KindergartenServer.files().get(photo));
    }

    @Test
    public void voiceSettingWithoutModeKeepsSpeakingTheNameOnly() throws Exception {
        // The live Settings table of the backend; emptying it means the voice setting carries no
        // mode, and the finally block puts the rows back for later tests.
        List<Map<String, Object>> settings = KindergartenServer.table("Settings");
        List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>(settings);
        settings.clear();
        try {
            final MainAttendanceActivity kiosk = startKiosk();
            swipe(kiosk, "0004595958");
            waitFor(() -> "张小明".equals(lastSpoken()));
            waitFor(() -> CommonDao.getDaoSession().getAttendanceRecordDao().count() == 0);
        } finally {
            settings.addAll(kept);
        }
    }

    @Test
    public void failedPhotoUploadKeepsThePhotoWithItsRecord() throws Exception {
        // A real JPEG on external storage, so the record points at a file the upload can read.
        File photo = new File(Environment.getExternalStorageDirectory(), "swipe.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A record already queued locally with a local photo path and no server image yet.
        AttendanceRecord record = new AttendanceRecord(null, 0, 101, "0004595958", new Date(), photo.getPath(), null, "", false);
        CommonDao.getDaoSession().getAttendanceRecordDao().insert(record);

        // The backend rejects uploads for this run only; the finally block switches it back even
        // if run throws.
        KindergartenServer.failUploads(true);
        try {
            new RSendRecord(record).run();
        } finally {
            KindergartenServer.failUploads(false);
        }
        // After the failed upload both the file and the record's local path must remain, so a
        // later attempt can still send the photo.
        assertTrue(photo.exists());
        assertEquals(photo.getPath(), CommonDao.getDaoSession().getAttendanceRecordDao().load(record.getId()).getImg_local());
    }

    @Test
    public void repeatedAndUnknownCardsRefusedTestButtonSwipesBackAndHomeIgnored() throws Exception {
        final MainAttendanceActivity kiosk = startKiosk();

        // The test button swipes the card of the first child, so its name appears as if that card
        // had been read.
        kiosk.findViewById(R.id.takepic).performClick();
        waitFor(() -> "张小明".equals(text(kiosk, R.id.et_childname)));
        swipe(kiosk, "0004595959");
        // The second swipe of the same card within this run is refused with a spoken warning
        // instead of a new record.
        swipe(kiosk, "0004595959");
        assertEquals("请勿重复刷卡", lastSpoken());
        waitFor(() -> "李小红".equals(text(kiosk, R.id.et_childname)));
        // A card number the kindergarten does not know is answered by voice.
        swipe(kiosk, "0000000001");
        waitFor(() -> "无效卡".equals(lastSpoken()));

        // onKeyDown returns false for both back and home, and a full back press through
        // dispatchKeyEvent must not finish the kiosk.
        assertFalse(kiosk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(kiosk.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        kiosk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        kiosk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(kiosk.isFinishing());
        // let the two uploads end before the next test
        waitFor(() -> CommonDao.getDaoSession().getAttendanceRecordDao().count() == 0);
    }

    @Test
    @Config(qualifiers = "w1440dp-h900dp-land-mdpi")
    public void cardReaderKeysKeepTheFocusOnTheCardFieldForTheNextSwipe() throws Exception {
        // Not in touch mode, as with a hardware keyboard; on the kiosk's tablet the test button lies below the field.
        MainAttendanceActivity kiosk = startKiosk();
        // Server record count before the swipes, so only records added by this test are looked at.
        final int before = KindergartenServer.table("AttendanceRecord").size();

        // Two cards read key by key through the activity rather than set on the field, so Enter
        // goes wherever focus currently is.
        readCard(kiosk, "0004595959");
        readCard(kiosk, "0004595960");
        waitFor(() -> recordSince(before, 102) != null && recordSince(before, 103) != null
                && CommonDao.getDaoSession().getAttendanceRecordDao().count() == 0);
        // No record keyed 101 means Enter never moved focus onto the test button and fired it,
        // since that button swipes the first child's card.
        assertNull(recordSince(before, 101));
    }

    @Test
    public void minuteTickStartsGateServerWhichBroadcastsSwipes() throws Exception {
        final MainAttendanceActivity kiosk = startKiosk();
        final MinaServer gate = MinaServer.getMinaServerInstance();
        // The gate server is not started by the activity's creation; only the minute tick starts
        // it.
        assertFalse(gate.isStartFlg);

        minuteTick(kiosk);
        assertTrue(gate.isStartFlg);
        // A client that only listens outlives the idle time (1 s here, 30 s on the kiosk).
        gate.getAcceptor().getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 1);
        // 4370 is the port the gate server listens on in these tests, as
        // gateServerStartedOnALaterTickWhenItsPortWasBusy also relies on.
        try (Socket client = new Socket(InetAddress.getLoopbackAddress(), 4370)) {
            waitFor(() -> gate.getAcceptor().getManagedSessionCount() == 1);
            // 2.5 s is longer than two idle periods of 1 s, so the session must have survived
            // being idle before the broadcast is sent.
            Thread.sleep(2500);
            kiosk.findViewById(R.id.takepic).performClick();
            waitFor(() -> "张小明".equals(text(kiosk, R.id.et_childname)));

            // The broadcast is a JSON object followed by "@@"; the two marker characters are cut
            // off before parsing with fastjson.
            String message = readUntilEnd(client);
            assertTrue(message, message.endsWith("@@"));
            assertEquals("张小明", JSON.parseObject(message.substring(0, message.length() - 2)).getString("child_name"));
        }
        waitFor(() -> CommonDao.getDaoSession().getAttendanceRecordDao().count() == 0);
    }

    @Test
    public void gateServerStartedOnALaterTickWhenItsPortWasBusy() throws Exception {
        MainAttendanceActivity kiosk = Robolectric.buildActivity(MainAttendanceActivity.class).setup().get();

        // Holding the port makes the first tick fail to bind, leaving isStartFlg false; once the
        // socket closes, the next tick binds.
        try (ServerSocket busy = new ServerSocket(4370)) {
            minuteTick(kiosk);
            assertFalse(MinaServer.getMinaServerInstance().isStartFlg);
        }
        minuteTick(kiosk);
        assertTrue(MinaServer.getMinaServerInstance().isStartFlg);
    }

    /** The kiosk with ou id ou1001, once its start-up requests (children, voice setting, note) have answered. */
    private static MainAttendanceActivity startKiosk() throws Exception {
        // Set before the activity is built, since the start-up requests read the ou id while the
        // activity is being created.
        BaseApplication.getInstance().setOuId("ou1001");
        final MainAttendanceActivity kiosk = Robolectric.buildActivity(MainAttendanceActivity.class).setup().get();
        // the note is asked for last, after the children and the voice setting
        waitFor(() -> NOTE.equals(text(kiosk, R.id.tv_note)));
        return kiosk;
    }

    private static void swipe(MainAttendanceActivity kiosk, String card) {
        EditText cardField = (EditText) kiosk.findViewById(R.id.et_cardid);
        cardField.setText(card);
        cardField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The card reader, a hardware keyboard: the digits, then Enter, each key down and up. */
    private static void readCard(MainAttendanceActivity kiosk, String card) {
        // Each digit maps to its key code by offset from KEYCODE_0, which works because Android's
        // digit key codes are consecutive: '5' gives KEYCODE_0 + 5, which is KEYCODE_5; the
        // appended newline becomes Enter.
        for (char digit : (card + "\n").toCharArray()) {
            int code = digit == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + digit - '0';
            kiosk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            kiosk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // Runs what the keys posted to the main looper before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainAttendanceActivity kiosk, int id) {
        return ((TextView) kiosk.findViewById(id)).getText().toString();
    }

    /** What the system does when the preview is shown; Robolectric never creates a surface itself. */
    private static void createPreviewSurface(MainAttendanceActivity kiosk) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) kiosk.findViewById(R.id.mSurfaceView1))
                .getFakeSurfaceHolder();
        // Iterates a copy, so a callback that adds or removes callbacks while handling
        // surfaceCreated cannot break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private static void minuteTick(MainAttendanceActivity kiosk) {
        kiosk.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean startedService(Class<?> service) {
        Intent intent;
        // Pops intents until one names the wanted service class or the queue is empty; the intents
        // popped are gone for later calls.
        while ((intent = shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static String readUntilEnd(Socket client) throws Exception {
        // A 10 s read timeout turns a broadcast that never comes into an exception instead of a
        // hung test.
        client.setSoTimeout(10000);
        InputStream in = client.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int b;
        // The marker is checked before each one-byte read, and end of stream also stops the loop,
        // so a closed socket returns whatever arrived.
        while (!text.toString("UTF-8").endsWith("@@") && (b = in.read()) >= 0) {
            text.write(b);
        }
        return text.toString("UTF-8");
    }

    /** The gate server is a JVM-wide singleton: unbind it and drop it, so the next start is a fresh one. */
    private static void stopGateServer() throws Exception {
        // dispose(true) waits until the acceptor has unbound, so the port is free before the next
        // test binds it.
        MinaServer.getMinaServerInstance().getAcceptor().dispose(true);
        // Clearing the static field makes the next getMinaServerInstance call build a new server
        // with isStartFlg false.
        Field singleton = MinaServer.class.getDeclaredField("minaServer");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
