/*
 * Drives the morning-check screen under Robolectric and checks the results in views, toasts, the
 * Bluetooth screen's intent extras and the rows of the in-JVM KindergartenServer. The tests open
 * the screen, connect a thermometer socket, feed packets into that socket, swipe cards into the
 * card field and press confirm. The helpers build on each other: openSynced waits for the start-up
 * sync, connect hands a socket over as the Bluetooth screen's OK result, and measured chains both
 * with a swipe and one packet. BluetoothConnectionActivity.bt_Socket is static and shared by every
 * test, so it is cleared after each one.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.mcheck.AppTestCase;
import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.entity.ChildTemperature;
import com.valritia.productions.gardenworld.mcheck.entity.ChildTemperatureDaoHelper;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.KindergartenServer;

/** The morning-check screen's thermometer (Bluetooth reader) and its confirm button. */
public class TemperDetectionThermometerTest extends AppTestCase {

    /**
     * The one Bluetooth address used as the bonded device, the saved connection MAC and the remote
     * end of the socket that connect() builds.
     */
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * An 8-byte thermometer packet; packetsTurnIntoDegreesWithinThirtyToFifty asserts it reads as
     * 36.7, which the reading and confirm tests then expect on screen and on the server.
     */
    private static final byte[] PACKET_36_7 = { 0, 0, 0, 0, 0, 0, 0x6F, 0x01 };

    /**
     * bt_Socket is a static field, so without this a socket set by one test would still be there
     * for the screen of the next test.
     */
    @After
    public void dropSocket() {
        BluetoothConnectionActivity.bt_Socket = null;
    }

    /**
     * With nothing connected, the screen opens the Bluetooth screen for request 100 with state 未连接
     * and an empty MAC. Clicking the only bonded device must then connect it, finish with
     * RESULT_OK, put the socket in bt_Socket and save its MAC in BaseApplication.
     */
    @Test
    public void settingsIconOpensBluetoothScreenThatConnectsABondedDevice() throws Exception {
        TemperDetectionActivity a = open();
        a.findViewById(R.id.setImg).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(BluetoothConnectionActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("未连接", started.intent.getStringExtra("connState"));
        assertEquals("", started.intent.getStringExtra("connMac"));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter lists exactly one bonded device, so row 0 of the device list is the
        // one to check and click.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(MAC)));
        // Built from the screen's own intent, so it receives the same connState and connMac extras
        // that were just checked.
        final BluetoothConnectionActivity b = Robolectric.buildActivity(BluetoothConnectionActivity.class, started.intent).setup().get();
        ListView devices = (ListView) b.findViewById(R.id.lvDevices);
        assertEquals(MAC, ((TextView) devices.getAdapter().getView(0, null, devices).findViewById(R.id.deviceMac)).getText().toString());
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        waitFor(() -> b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertNotNull(BluetoothConnectionActivity.bt_Socket);
        assertTrue(ShadowToast.showedToast("蓝牙连接成功"));
        assertEquals(MAC, BaseApplication.getInstance().getConnMac());
    }

    /**
     * A packet that arrives before any card is swiped is refused with a toast and a spoken prompt,
     * and the screen keeps 00.0℃. After a swipe, the same packet shows 36.7℃ with an hh:mm:ss
     * time, and swiping the next child resets both fields.
     */
    @Test
    public void readingShowsOnlyAfterASwipeAndTheNextSwipeClearsIt() throws Exception {
        final TemperDetectionActivity a = openSynced();
        BluetoothSocket socket = connect(a);
        feed(socket, PACKET_36_7);
        waitFor(() -> ShadowToast.showedToast("儿童信息不全  ，请先刷卡，再测温"));
        assertEquals("请先刷卡，再测温", lastSpoken());
        assertEquals("00.0℃", text(a, R.id.temperature));

        swipe(a, "0004595958");
        waitFor(() -> "张小明".equals(text(a, R.id.childName)));
        feed(socket, PACKET_36_7);
        waitFor(() -> "36.7℃".equals(text(a, R.id.temperature)));
        assertTrue(text(a, R.id.time).matches("检测时间：\\d\\d:\\d\\d:\\d\\d"));

        // A different card, so the reset comes from changing child and not from repeating the same
        // one.
        swipe(a, "0004595959");
        waitFor(() -> "李小红".equals(text(a, R.id.childName)));
        assertEquals("00.0℃", text(a, R.id.temperature));
        assertEquals("检测时间：00:00:00", text(a, R.id.time));
    }

    /**
     * bytesToTemperature is static, so it is checked without a screen. 8-byte and 4-byte packets
     * give readings, a 2-byte one gives 0.0, and 0.0 is also the answer for packets that are not
     * accepted.
     */
    @Test
    public void packetsTurnIntoDegreesWithinThirtyToFifty() {
        assertEquals("36.7", TemperDetectionActivity.bytesToTemperature(PACKET_36_7));
        // This packet matches PACKET_36_7 except for its last byte, yet the result is 0.0, so that
        // byte takes part in accepting a packet.
        assertEquals("0.0", TemperDetectionActivity.bytesToTemperature(new byte[] { 0, 0, 0, 0, 0, 0, 0x6F, 0x02 }));
        assertEquals("36.6", TemperDetectionActivity.bytesToTemperature(new byte[] { 0x00, 0x01, 0x6E, 0x55 }));
        // 30.0 is returned here, while the packet that differs only in byte 6 gives 0.0 in the
        // next assertion, so 30.0 is at the low edge of what is accepted.
        assertEquals("30.0", TemperDetectionActivity.bytesToTemperature(new byte[] { 0, 0, 0, 0, 0, 0, 0x2C, 0x01 }));
        assertEquals("0.0", TemperDetectionActivity.bytesToTemperature(new byte[] { 0, 0, 0, 0, 0, 0, 0x2B, 0x01 }));
        assertEquals("0.0", TemperDetectionActivity.bytesToTemperature(new byte[] { 0x00, 0x01, (byte) 0xF5, 0x55 }));
        assertEquals("0.0", TemperDetectionActivity.bytesToTemperature(new byte[] { 0x01, 0x6F }));
    }

    /**
     * With a MAC saved in BaseApplication, the screen connects on its own at start. An ACL
     * disconnect broadcast for that device must show a toast and set the state to 未连接, and after
     * that the screen connects to the saved MAC again.
     */
    @Test
    public void droppedLinkIsAnnouncedAndTheSavedMacReconnected() throws Exception {
        BaseApplication.getInstance().setConnMac(MAC);
        final TemperDetectionActivity a = open();
        // The state the screen hands to the Bluetooth screen is its own: leaked timers of earlier tests can't set it.
        waitFor(() -> "已连接".equals(connState(a)));
        assertNotNull(BluetoothConnectionActivity.bt_Socket);

        // The broadcast carries the saved device in EXTRA_DEVICE, the same device the screen
        // connected to at start.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)));
        waitFor(() -> ShadowToast.showedToast("蓝牙设备连接断开"));
        assertEquals("未连接", connState(a));
        // Set again only by the 3 s timer once its connect() to the saved MAC succeeded.
        waitFor(() -> "已连接".equals(connState(a)));
    }

    /**
     * Confirm is refused in a fixed order: first with no child, then with a child but no symptom,
     * then with a symptom but no reading. Each step adds only the missing piece, so each toast
     * shows which check comes next.
     */
    @Test
    public void confirmChecksChildThenSymptomThenReading() throws Exception {
        final TemperDetectionActivity a = openSynced();
        a.findViewById(R.id.btnSure).performClick();
        assertEquals("儿童信息不全  ，请先刷卡", ShadowToast.getTextOfLatestToast());
        swipe(a, "0004595958");
        waitFor(() -> "张小明".equals(text(a, R.id.childName)));
        a.findViewById(R.id.btnSure).performClick();
        assertEquals("没有选择晨检状态  ，请先选择，再确定", ShadowToast.getTextOfLatestToast());
        // Ticking 正常 meets the symptom check, which leaves only the missing reading.
        a.findViewById(R.id.layCheckNormal).performClick();
        a.findViewById(R.id.btnSure).performClick();
        assertEquals("请先测温，再确定", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A full check confirmed while the server accepts saves must leave a new ChildTemperature row
     * on the server and nothing in the local failed list.
     */
    @Test
    public void confirmSavesTheCheckOnTheServer() throws Exception {
        // These are the ids already in the table before the test, so the new row can be told apart
        // from the data's rows and from rows saved by earlier tests.
        Set<Object> before = ids(KindergartenServer.table("ChildTemperature"));
        TemperDetectionActivity a = measured("0004595958");
        a.findViewById(R.id.btnSure).performClick();
        waitFor(() -> ShadowToast.showedToast("继续晨检"));
        Map<String, Object> saved = null;
        // Iterates over a copy, because the table is a live synchronized list that server threads
        // write to; saved ends up as the last row whose id was not there before.
        for (Map<String, Object> row : new ArrayList<Map<String, Object>>(KindergartenServer.table("ChildTemperature"))) {
            saved = before.contains(row.get("id")) ? saved : row;
        }
        // c1 is the child id tied to card 0004595958, 36.7 comes from PACKET_36_7 and 正常 from the
        // ticked normal box.
        assertEquals("c1", saved.get("child_id"));
        assertEquals("36.7", saved.get("temperature"));
        assertEquals("正常", saved.get("symptom"));
        assertNull(ChildTemperatureDaoHelper.getChildTemperatureFail(false));
    }

    @Test
    public void confirmKeepsTheCheckLocallyWhenTheServerRefuses() throws Exception {
        Map<String, List<Map<String, Object>>> tables = serverTables();
        List<Map<String, Object>> rows = tables.get("ChildTemperature");
        // A read-only table makes the server's save throw, so it answers EXCEPTION.
        tables.put("ChildTemperature", Collections.unmodifiableList(new ArrayList<Map<String, Object>>(rows)));
        // try/finally puts the writable list back even when the wait fails, because the server's
        // tables are shared across the whole JVM and later tests save into this table.
        try {
            TemperDetectionActivity a = measured("0004595958");
            a.findViewById(R.id.btnSure).performClick();
            waitFor(() -> ChildTemperatureDaoHelper.getChildTemperatureFail(false) != null);
        } finally {
            tables.put("ChildTemperature", rows);
        }
        ChildTemperature kept = ChildTemperatureDaoHelper.getChildTemperatureFail(false).get(0);
        assertEquals("c1", kept.getChildid());
        assertEquals("36.7", kept.getTemperature());
        assertEquals("正常", kept.getSymptom());
        assertTrue(ShadowToast.showedToast("继续晨检"));
    }

    /**
     * Ticking 正常 and ticking any listed symptom clear each other, and 低烧 and 高烧 replace each other
     * while 咳嗽 stays beside either one.
     */
    @Test
    public void normalAndOtherSymptomsExcludeEachOtherAndSoDoLowAndHighFever() throws Exception {
        TemperDetectionActivity a = openSynced();
        ListView list = (ListView) a.findViewById(R.id.listMorningCheckSymptom);
        CheckBox normal = (CheckBox) a.findViewById(R.id.checkSymptomNormal);
        a.findViewById(R.id.layCheckNormal).performClick();
        assertTrue(normal.isChecked());
        clickSymptom(list, "低烧");
        assertFalse(normal.isChecked());
        assertEquals(Arrays.asList("低烧"), checkedSymptoms(list));
        clickSymptom(list, "高烧");
        assertEquals(Arrays.asList("高烧"), checkedSymptoms(list));
        // Worked sequence: 高烧 is ticked, adding 咳嗽 keeps it, then ticking 低烧 drops 高烧 and keeps
        // 咳嗽, so the result is 低烧 and 咳嗽 in list order.
        clickSymptom(list, "咳嗽");
        clickSymptom(list, "低烧");
        assertEquals(Arrays.asList("低烧", "咳嗽"), checkedSymptoms(list));
        // Ticking 正常 again clears every listed symptom.
        a.findViewById(R.id.layCheckNormal).performClick();
        assertTrue(normal.isChecked());
        assertEquals(Collections.emptyList(), checkedSymptoms(list));
    }

    // ---- helpers ----

    private static TemperDetectionActivity open() {
        // setup() runs the activity through its start-up lifecycle to a visible state, so the
        // screen's start-up requests begin here.
        return Robolectric.buildActivity(TemperDetectionActivity.class).setup().get();
    }

    /** Opened, children synced and symptom types listed, so no request of the start-up runs any more. */
    private static TemperDetectionActivity openSynced() throws Exception {
        final TemperDetectionActivity a = open();
        final ListView list = (ListView) a.findViewById(R.id.listMorningCheckSymptom);
        // Both conditions are needed: the toast marks the end of the children sync, and a
        // non-empty adapter shows that the symptom types have arrived.
        waitFor(() -> ShadowToast.showedToast("更新完毕,请刷卡。") && list.getAdapter().getCount() > 0);
        return a;
    }

    /** A thermometer socket, handed to the screen as the Bluetooth screen's OK result. */
    private static BluetoothSocket connect(TemperDetectionActivity a) throws Exception {
        // Under Robolectric this socket is a shadow, so connect() opens no real link, and its
        // input is filled later through feed().
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        socket.connect();
        // Set before the OK result, just as the Bluetooth screen sets it after a successful
        // connect in settingsIconOpensBluetoothScreenThatConnectsABondedDevice.
        BluetoothConnectionActivity.bt_Socket = socket;
        // The click starts the Bluetooth screen for a result, which leaves a pending request for
        // receiveResult to answer with RESULT_OK.
        a.findViewById(R.id.setImg).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        return socket;
    }

    /** A swiped child with a 36.7 reading and 正常 ticked, ready to confirm. */
    private static TemperDetectionActivity measured(String card) throws Exception {
        final TemperDetectionActivity a = openSynced();
        BluetoothSocket socket = connect(a);
        swipe(a, card);
        // Waits until the child name is no longer the single space shown before any swipe, so the
        // packet below is not refused the way it is before a swipe.
        waitFor(() -> !" ".equals(text(a, R.id.childName)));
        feed(socket, PACKET_36_7);
        waitFor(() -> "36.7℃".equals(text(a, R.id.temperature)));
        // Ticked last, so the screen now holds a child, a reading and a symptom, which are the
        // three things confirm checks.
        a.findViewById(R.id.layCheckNormal).performClick();
        return a;
    }

    private static void feed(BluetoothSocket socket, byte[] packet) throws Exception {
        // Bytes written to the shadow socket's feeder come out of that socket's input stream,
        // where the screen reads them; flush sends them on at once.
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        feeder.write(packet);
        feeder.flush();
    }

    private static void swipe(Activity a, String card) {
        EditText et = (EditText) a.findViewById(R.id.et_cardid);
        // The Enter key-down after the text is what submits the card number in the test.
        et.setText(card);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The connection state the screen hands to the Bluetooth screen. */
    private static String connState(Activity a) {
        // Each call clicks the settings icon and so starts one more Bluetooth screen request; the
        // state is read from that intent's extras and not from a view.
        a.findViewById(R.id.setImg).performClick();
        return shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("connState");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickSymptom(ListView list, String symptom) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds a fresh row for position i, so the label
            // matches the adapter's data.
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtMorningCheckSymptom);
            if (symptom.equals(row.getText().toString())) {
                // The row is clicked through the list, so the list's item-click listener runs just
                // as it would for a tap.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // A missing label fails the test here instead of clicking nothing.
        throw new AssertionError("no symptom " + symptom);
    }

    /** The ticked rows, as the list draws them. */
    private static List<String> checkedSymptoms(ListView list) {
        List<String> checked = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Checked state is read from freshly built rows, so it shows what the adapter holds
            // for each position.
            if (((CheckBox) row.findViewById(R.id.checkSymptom)).isChecked()) {
                checked.add(((TextView) row.findViewById(R.id.txtMorningCheckSymptom)).getText().toString());
            }
        }
        return checked;
    }

    private static Set<Object> ids(List<Map<String, Object>> rows) {
        Set<Object> ids = new HashSet<Object>();
        // Copied first, because the server may append to this synchronized list while the loop
        // runs.
        for (Map<String, Object> row : new ArrayList<Map<String, Object>>(rows)) {
            ids.add(row.get("id"));
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<Map<String, Object>>> serverTables() {
        // This is the state map that KindergartenServer keeps in System properties; its tables
        // entry maps each table name to the live row list the server reads and writes.
        Map<String, Object> state = (Map<String, Object>) System.getProperties().get("backend.state");
        return (Map<String, List<Map<String, Object>>>) state.get("tables");
    }
}
