/*
 * Drives LoginActivity: the four-level nursery picker fed by the server, form checks in order, a
 * successful login with remember-me, and retries on a wrong password. Before each test the static
 * lastClickTime in CommonTools is reset and a fresh activity is built. Taps go through openPicker
 * or clickLogin, which first run 1.1 seconds of main-looper time so the double-click guard lets
 * them through. Picker lists and login results arrive asynchronously, so choose and the login
 * tests poll with waitFor and waitForToast.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valritia.productions.gardenworld.mcheck.AppTestCase;
import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.utils.CommonTools;
import com.valritia.productions.gardenworld.mcheck.utils.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    /**
     * Reassigned when a test reopens the screen, so text and the shadow checks read the new
     * activity.
     */
    private LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        // The double-click guard's last time is static: forget the previous test's clicks.
        Field last = CommonTools.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The field is static, so setLong is given null as the instance.
        last.setLong(null, 0L);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void pickerRefusesOutOfOrderTaps() {
        AlertDialog picker = openPicker();
        String[] buttons = { "城市", "区域", "幼儿园" };
        int[] ids = { R.id.et_shi, R.id.et_qu, R.id.et_yuan };
        String[] refusals = { "请先选择省份", "请先选择城市", "请先选择区域" };
        // Each lower level tapped before its parent gives that level's own refusal; the button
        // name is the failure message.
        for (int i = 0; i < ids.length; i++) {
            picker.findViewById(ids[i]).performClick();
            assertEquals(buttons[i], refusals[i], ShadowToast.getTextOfLatestToast());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the picker is still the latest dialog, so no list dialog was opened.
        assertSame("no list opened", picker, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pickerListsEachLevelFromServerAndFillsKindergartenAndOuId() throws Exception {
        AlertDialog picker = openPicker();
        // containsAll is used because the province list may hold more than these two.
        assertTrue(choose(picker, R.id.et_sheng, "浙江省").containsAll(Arrays.asList("浙江省", "江苏省")));
        assertEquals(Arrays.asList("杭州市", "宁波市"), choose(picker, R.id.et_shi, "杭州市"));
        assertEquals(Arrays.asList("西湖区", "上城区"), choose(picker, R.id.et_qu, "西湖区"));
        assertEquals(Arrays.asList("阳光幼儿园"), choose(picker, R.id.et_yuan, "阳光幼儿园"));

        // The positive button copies the choice onto the form: the nursery name and its ou id.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("阳光幼儿园", text(R.id.evNursery));
        assertEquals("ou1001", text(R.id.tvOuid));
    }

    @Test
    public void emptyFieldsAreRefusedInOrder() {
        clickLogin();
        assertEquals("请选择幼儿园！", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.evNursery)).setText("阳光幼儿园");
        clickLogin();
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.evName)).setText("teacher1");
        clickLogin();
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.evPass)).setText("123456");
        // Only the nursery text was typed in, with no ou id from the picker, so login is refused
        // and the nursery field is reset to its prompt.
        clickLogin();
        assertEquals("错误，请重新选择幼儿园!", ShadowToast.getTextOfLatestToast());
        assertEquals("请选择幼儿园", text(R.id.evNursery));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginKeepsSessionOpensCheckScreenAndIsRemembered() throws Exception {
        fillForm("123456");
        clickLogin();
        waitForToast("登录成功");
        BaseApplication app = BaseApplication.getInstance();
        assertTrue(app.getIsLogin());
        // The session id and the user name come from the server's login answer.
        assertFalse(app.getSessionId().isEmpty());
        assertEquals("王老师", app.getUserName());
        assertEquals(TemperDetectionActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // A fresh screen shows the saved values because the remember box starts checked.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("teacher1", text(R.id.evName));
        assertEquals("123456", text(R.id.evPass));
        assertEquals("阳光幼儿园", text(R.id.evNursery));
        assertEquals("ou1001", text(R.id.tvOuid));
    }

    @Test
    public void uncheckedRememberBoxLeavesNextFormEmpty() throws Exception {
        // One tap unchecks the remember box, which starts checked.
        login.findViewById(R.id.chkIsRemember).performClick();
        fillForm("123456");
        clickLogin();
        waitForToast("登录成功");

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(((CheckBox) login.findViewById(R.id.chkIsRemember)).isChecked());
        assertEquals("", text(R.id.evName));
        assertEquals("", text(R.id.evPass));
        assertEquals("", text(R.id.evNursery));
        // The stored password preference must be empty too, not only the form field.
        assertEquals("no password kept", "", new SharedPreferencesUtil(login).getValue("user_pass", ""));
    }

    @Test
    public void wrongPasswordIsRetriedThreeTimesThenRefused() throws Exception {
        fillForm("654321");
        clickLogin();
        waitForToast("用户名或密码错误");
        // Four login posts are the first try plus 3 retries, yet only one toast is shown.
        assertEquals("first try and 3 retries", 4, loginPosts());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(BaseApplication.getInstance().getIsLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private AlertDialog openPicker() {
        advancePastDoubleClickGuard();
        login.findViewById(R.id.evNursery).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a picker button, waits for the server's list and picks item; returns the list shown. */
    private static List<CharSequence> choose(AlertDialog picker, int button, String item) throws Exception {
        // The latest dialog before the tap lets the wait detect the new list dialog.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        picker.findViewById(button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != before;
            }
        });
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(picker, list);
        List<CharSequence> items = Arrays.asList(shadowOf(list).getItems());
        // Picking an item must write it onto the picker's button, which the next line checks.
        shadowOf(list).clickOnItem(items.indexOf(item));
        assertEquals(item, ((Button) picker.findViewById(button)).getText().toString());
        return items;
    }

    private void fillForm(String password) {
        ((TextView) login.findViewById(R.id.evNursery)).setText("阳光幼儿园");
        ((TextView) login.findViewById(R.id.tvOuid)).setText("ou1001");
        ((TextView) login.findViewById(R.id.evName)).setText("teacher1");
        ((TextView) login.findViewById(R.id.evPass)).setText(password);
    }

    private void clickLogin() {
        advancePastDoubleClickGuard();
        login.findViewById(R.id.btnLogin).performClick();
    }

    private static void advancePastDoubleClickGuard() {
        // 1.1 seconds of looper time, so the click is not taken as a double click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    /** HttpClientUtil logs each request it sends. */
    private static int loginPosts() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpClientUtil")) {
            // Counts only log messages containing the login path, so other requests are ignored.
            n += item.msg.contains("/rest/session/loginthird/nk") ? 1 : 0;
        }
        return n;
    }
}
