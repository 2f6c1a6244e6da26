/*
 * Robolectric tests of the morning-check screen and its child picker, run against the in-process
 * test backend. Tests open the activity, then poll with the inherited waitFor for toasts, list
 * rows or field texts, because syncing children, loading symptom types and fetching unknown cards
 * finish asynchronously. Several tests change the backend's live tables or its state map to force
 * empty, failing or odd answers, and restore them in a finally block so later tests see the
 * original data. Class choice is kept in the "shared_file" preferences, which the screen reads at
 * start and writes when a class is picked. The static Bluetooth socket that one test sets is
 * cleared after each test.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.mcheck.AppTestCase;
import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.entity.Child;
import com.valritia.productions.gardenworld.mcheck.entity.ChildDaoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.KindergartenServer;

/** The morning-check screen: children sync, symptom types, card swipe, class and child pickers. */
public class TemperDetectionActivityTest extends AppTestCase {

    /**
     * Name of the backend table that holds the symptom types.
     */
    private static final String SYMPTOMS = "DocMorningcheckSymptom";

    @After
    public void dropSocket() {
        // bt_Socket is static and outlives the activity, so a socket set by one test would change
        // how later tests handle activity results.
        BluetoothConnectionActivity.bt_Socket = null;
    }

    @Test
    public void openingSyncsChangedChildrenAndListsSavedClass() throws Exception {
        // A saved class makes the screen list that class's children once the sync has finished.
        saveClass("大一班", "g1");
        final TemperDetectionActivity a = open();
        waitForShown("更新完毕,请刷卡。");
        String newest = "";
        List<String> g1 = new ArrayList<String>();
        for (Map<String, Object> row : serverChildren()) {
            Child local = ChildDaoHelper.getChildLocal((String) row.get("child_cardid"));
            assertEquals(row.get("child_name"), local.getChild_name());
            // Only the first 19 characters of each child time are compared; the greatest is the
            // update date the screen must keep after the sync.
            String time = ((String) row.get("child_time")).substring(0, 19);
            newest = time.compareTo(newest) > 0 ? time : newest;
            if ("g1".equals(row.get("gc_id"))) {
                g1.add((String) row.get("child_name"));
            }
        }
        // Every server child must now be stored locally, with nothing extra.
        assertEquals(serverChildren().size(), ChildDaoHelper.getChildLocalNum());
        assertEquals(newest, BaseApplication.getInstance().getUpdateDate());
        assertEquals("更新完毕,请刷卡。", lastSpoken());

        // The screen lists a class's children in sorted order, so the expected names are sorted
        // the same way.
        Collections.sort(g1);
        waitFor(() -> rowTexts(a, R.id.listview).equals(g1));
        assertEquals("大一班", text(a, R.id.tv_class));
    }

    @Test
    public void serverRepeatingTheSentDateStopsSyncAsBadData() throws Exception {
        // serverChild returns the backend's live row, so changes to it reach the server until the
        // finally block puts the time back.
        Map<String, Object> c5 = serverChild("c5");
        String time = (String) c5.get("child_time");
        BaseApplication.getInstance().setUpdateDate(time);
        // Millis make the child newer than the sent date, while the answered date (to the second) equals it.
        c5.put("child_time", time + ".500");
        try {
            open();
            waitForShown("数据异常");
            // Gives any further background work time to post a success toast, then runs it, so the
            // absence checks below are meaningful.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            c5.put("child_time", time);
        }
        assertFalse(ShadowToast.showedToast("更新完毕,请刷卡。"));
        // The kept update date is unchanged, and the changed child was not stored, so nothing of
        // that sync was applied.
        assertEquals(time, BaseApplication.getInstance().getUpdateDate());
        assertNull(ChildDaoHelper.getChildLocal((String) c5.get("child_cardid")));
    }

    @Test
    public void symptomTypesListedWithoutNormalAndSavedToFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final TemperDetectionActivity a = open();
        final List<String> others = new ArrayList<String>();
        for (Map<String, Object> row : KindergartenServer.table(SYMPTOMS)) {
            // The "normal" type is kept out of the list, which shows only the other symptoms,
            // while a separate control offers normal.
            if (!"正常".equals(row.get("symptom"))) {
                others.add((String) row.get("symptom"));
            }
        }
        waitFor(() -> symptomTexts(a).equals(others));
        final File saved = new File(Environment.getExternalStorageDirectory(), "simple.txt");
        // The saved file holds all types, including normal, and is checked for normal and the last
        // listed symptom.
        waitFor(() -> saved.exists() && read(saved).contains("正常") && read(saved).contains(others.get(others.size() - 1)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layCheckNormal).getVisibility());
    }

    @Test
    public void symptomSavingDialogGoesAlsoWithoutStorage() throws Exception {
        // Without external storage the types cannot be saved, but the screen must still warn and
        // close its progress dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        open();
        waitForShown("SD卡不存在无法保存症状信息");
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Any progress dialog still showing keeps the wait going; the test passes once
                // none is left open.
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void withoutServerSymptomsTheSavedFileIsUsed() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "simple.txt");
        FileOutputStream out = new FileOutputStream(saved);
        // A saved file with one normal and one other type, so the fallback list must show exactly
        // the other one.
        out.write("[{\"id\":\"s1\",\"orderno\":1,\"symptom\":\"正常\"},{\"id\":\"s9\",\"orderno\":2,\"symptom\":\"腹泻\"}]".getBytes("UTF-8"));
        out.close();
        // An unknown table makes the server answer EXCEPTION, so the fetch fails.
        Map<String, List<Map<String, Object>>> tables = serverTables();
        // The state map is shared with the backend, so removing the table makes the server fail
        // until the finally block puts it back.
        List<Map<String, Object>> rows = tables.remove(SYMPTOMS);
        final TemperDetectionActivity a;
        try {
            a = open();
            waitForShown("网络不稳定，获取晨检类型失败");
        } finally {
            tables.put(SYMPTOMS, rows);
        }
        waitFor(() -> symptomTexts(a).equals(Collections.singletonList("腹泻")));
        // With types taken from the file, the confirm button stays usable.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnSure).getVisibility());
    }

    @Test
    public void noSymptomTypesHidesConfirmControls() throws Exception {
        // The backend's live table; clearing it makes the server answer an empty list of types.
        List<Map<String, Object>> rows = KindergartenServer.table(SYMPTOMS);
        List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>(rows);
        rows.clear();
        TemperDetectionActivity a;
        try {
            a = open();
            waitForShown("该园未设置晨检类型，请联系管理员");
        } finally {
            rows.addAll(kept);
        }
        // With no types at all both the confirm button and the normal control are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btnSure).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layCheckNormal).getVisibility());
    }

    @Test
    public void swipeShowsLocalChildAndSpeaksClassAndName() throws Exception {
        final TemperDetectionActivity a = openSynced();
        // Offline, so the child can only come from the local database.
        goOffline();
        swipe(a, "0004595958");
        waitFor(() -> "张小明".equals(text(a, R.id.childName)));
        assertEquals("大一班", text(a, R.id.className));
        assertEquals("大一班张小明", lastSpoken());
    }

    @Test
    public void cardNotLocalIsFetchedFromServerAndKeptLocally() throws Exception {
        final TemperDetectionActivity a = openSynced();
        // With the card removed locally, the screen must ask the server and store the child it
        // returns.
        ChildDaoHelper.deleteChild("0004595960");
        assertNull(ChildDaoHelper.getChildLocal("0004595960"));
        swipe(a, "0004595960");
        waitFor(() -> "王小刚".equals(text(a, R.id.childName)));
        assertEquals("中二班", text(a, R.id.className));
        // The fetched child is saved locally under its server id.
        assertEquals("c3", ChildDaoHelper.getChildLocal("0004595960").getChild_id());
    }

    @Test
    public void swipeRefusesRepeatedUnknownAndOfflineCards() throws Exception {
        final TemperDetectionActivity a = openSynced();
        swipe(a, "0004595958");
        waitFor(() -> "张小明".equals(text(a, R.id.childName)));
        swipe(a, "0004595958");
        waitForToast("请勿重复刷卡");

        swipe(a, "0009999999");
        waitForToast("无效卡");

        // A card missing locally while offline can be looked up neither way, and the child shown
        // before must stay on screen.
        ChildDaoHelper.deleteChild("0004595961");
        goOffline();
        swipe(a, "0004595961");
        waitForToast("请检查网络链接");
        assertEquals("张小明", text(a, R.id.childName));
    }

    @Test
    public void classPopupListsCurrentClassesAndChosenClassListsItsChildren() throws Exception {
        final TemperDetectionActivity a = openSynced();
        // The lay5 view opens the class popup, listing the classes in the order the server gives
        // them.
        a.findViewById(R.id.lay5).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        ListView classes = (ListView) popup().getContentView().findViewById(R.id.listview);
        assertEquals(Arrays.asList("大一班", "中二班"), rowTexts(classes));

        // Choosing the second class stores its id and name in shared_file and lists that class's
        // children.
        clickRow(classes, 1);
        waitFor(() -> rowTexts(a, R.id.listview).equals(Arrays.asList("王小刚", "赵小芳")));
        assertEquals("中二班", text(a, R.id.tv_class));
        assertEquals("g2", a.getSharedPreferences("shared_file", 0).getString("gc_id", ""));
        assertEquals("中二班", a.getSharedPreferences("shared_file", 0).getString("gc_class", ""));

        // Clicking a child row shows that child and speaks class and name together.
        clickRow((ListView) a.findViewById(R.id.listview), 1);
        waitFor(() -> "赵小芳".equals(text(a, R.id.childName)));
        assertEquals("中二班赵小芳", lastSpoken());
    }

    @Test
    public void classNameOpensChildPickerWhoseChoiceIsShownEvenWithASocket() throws Exception {
        saveClass("大一班", "g1");
        TemperDetectionActivity a = openSynced();
        a.findViewById(R.id.tv_class).performClick();
        // Clicking the class name starts the picker for result with request code 1000 and the
        // current class id.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        assertEquals(SelectChildListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("g1", started.intent.getStringExtra("gc_id"));

        final SelectChildListActivity picker = Robolectric.buildActivity(SelectChildListActivity.class, started.intent).setup().get();
        waitFor(() -> rowTexts(picker, R.id.listview).contains("李小红"));
        View confirm = picker.findViewById(R.id.button);
        // Confirming without a choice only warns, and the picker stays open.
        confirm.performClick();
        waitForToast("请选择孩子");
        assertFalse(picker.isFinishing());
        clickRow((ListView) picker.findViewById(R.id.listview), rowTexts(picker, R.id.listview).indexOf("李小红"));
        confirm.performClick();
        // After a choice the picker finishes with RESULT_OK and the chosen Child as the "child"
        // extra.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("c2", ((Child) result.getSerializableExtra("child")).getChild_id());

        // A thermometer socket must not turn the picker's result into a Bluetooth result.
        BluetoothConnectionActivity.bt_Socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The picker's result is delivered while a socket is set, and the chosen child must still
        // be shown.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor(() -> "李小红".equals(text(a, R.id.childName)));
        assertEquals("大一班", text(a, R.id.className));
    }

    @Test
    public void childPickerBackCloses() throws Exception {
        // The picker opened on its own with a class id, as the morning-check screen would start
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectChildListActivity.class).putExtra("gc_id", "g1");
        SelectChildListActivity picker = Robolectric.buildActivity(SelectChildListActivity.class, intent).setup().get();
        picker.findViewById(R.id.imgBack).performClick();
        assertTrue(picker.isFinishing());
    }

    // ---- helpers ----

    private static TemperDetectionActivity open() {
        return Robolectric.buildActivity(TemperDetectionActivity.class).setup().get();
    }

    /** Opened, children synced and symptom types listed, so no request of the start-up runs any more. */
    private static TemperDetectionActivity openSynced() throws Exception {
        final TemperDetectionActivity a = open();
        // Both the sync toast and a non-empty symptom list are needed before the start-up work
        // counts as finished.
        waitFor(() -> ShadowToast.showedToast("更新完毕,请刷卡。") && symptomTexts(a).size() > 0);
        return a;
    }

    private static void waitForShown(final String toast) throws Exception {
        waitFor(() -> ShadowToast.showedToast(toast));
    }

    private static void saveClass(String name, String id) {
        // commit writes at once, so an activity created right after reads the saved class.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_file", 0).edit()
                .putString("gc_class", name).putString("gc_id", id).commit();
    }

    private static void swipe(Activity a, String card) {
        EditText et = (EditText) a.findViewById(R.id.et_cardid);
        et.setText(card);
        // Enter on the card field is what makes the screen look the card up.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the screen's connectivity check sees being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> symptomTexts(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.listMorningCheckSymptom);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so the texts do not depend on whether
            // Robolectric has laid out the list.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtMorningCheckSymptom)).getText().toString());
        }
        return texts;
    }

    private static List<String> rowTexts(Activity a, int listId) {
        return rowTexts((ListView) a.findViewById(listId));
    }

    /** The first text of each row as the list's adapter draws it. */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet gives an empty result, so polling with waitFor can start
        // before the data arrives.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textview)).getText().toString());
        }
        return texts;
    }

    private static void clickRow(ListView list, int position) {
        // Uses the position as both position and id, as the click handlers of these lists receive
        // it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static PopupWindow popup() {
        // The popup most recently shown in the application, or null if none has been shown yet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static List<Map<String, Object>> serverChildren() {
        // A copy of the list, but its rows are the backend's live maps, which serverChild relies
        // on.
        return new ArrayList<Map<String, Object>>(KindergartenServer.table("Child"));
    }

    private static Map<String, Object> serverChild(String id) {
        for (Map<String, Object> row : serverChildren()) {
            if (id.equals(row.get("child_id"))) {
                return row;
            }
        }
        // A missing child id fails the test at once rather than returning null.
        throw new AssertionError("no child " + id);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<Map<String, Object>>> serverTables() {
        // The backend keeps its state as a map in the system properties, and its "tables" entry
        // maps each table name to its live rows.
        Map<String, Object> state = (Map<String, Object>) System.getProperties().get("backend.state");
        return (Map<String, List<Map<String, Object>>>) state.get("tables");
    }

    private static String read(File file) throws Exception {
        // Files are read as UTF-8, the encoding used to write the symptom file in
        // withoutServerSymptomsTheSavedFileIsUsed.
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
