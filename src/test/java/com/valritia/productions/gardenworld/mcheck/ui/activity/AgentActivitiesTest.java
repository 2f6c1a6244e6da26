/*
 * Follows the agent path: kiosk settings, then AgentLoginActivity, then AgentNurseryActivity. The
 * session is cleared both before and after each test, so a login in one test cannot carry into
 * another. Input checks are asserted from the latest toast at once, while answers from
 * KindergartenServer are awaited with waitForToast or waitFor.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valritia.productions.gardenworld.mcheck.AppTestCase;
import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.KindergartenServer;

public class AgentActivitiesTest extends AppTestCase {

    @Before
    @After
    public void noSession() {
        BaseApplication.getInstance().clearAll();
    }

    @Test
    public void kioskSettingsOpensAgentLoginWhichLogsInAndOpensKindergartens() throws Exception {
        MainAttendanceActivity kiosk = Robolectric.buildActivity(MainAttendanceActivity.class).setup().get();
        // The kiosk's settings button must open the agent login screen.
        kiosk.findViewById(R.id.setting).performClick();
        Intent opened = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(AgentLoginActivity.class.getName(), opened.getComponent().getClassName());

        // Built with the intent the kiosk started, as the real navigation would.
        AgentLoginActivity login = Robolectric.buildActivity(AgentLoginActivity.class, opened).setup().get();
        // agent1 with 888888 is a login the server accepts.
        logIn(login, "agent1", "888888");
        waitForToast("登录成功");
        assertNotNull(BaseApplication.getInstance().getSessionId());
        assertEquals(AgentNurseryActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agentLoginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        AgentLoginActivity login = Robolectric.buildActivity(AgentLoginActivity.class).setup().get();

        // Both fields empty, then the name empty, then the password empty: each gives its own
        // toast without a request.
        logIn(login, "", "");
        assertEquals("请输入用户名与密码！", ShadowToast.getTextOfLatestToast());
        logIn(login, "", "888888");
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        logIn(login, "agent1", "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        // A wrong password reaches the server, gives a failure toast, and leaves no session and no
        // next screen.
        logIn(login, "agent1", "000000");
        waitForToast("登录失败");
        assertNull(BaseApplication.getInstance().getSessionId());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void kindergartensListedButSubmitNeedsAChoiceAndALicence() throws Exception {
        AgentNurseryActivity nursery = Robolectric.buildActivity(AgentNurseryActivity.class).setup().get();
        final ListView list = (ListView) nursery.findViewById(R.id.nursery);
        // Polls until the list shows every Kindergarten row the server holds.
        waitFor(() -> list.getAdapter().getCount() == KindergartenServer.table("Kindergarten").size());

        // Submitting with nothing chosen is refused before the licence check.
        nursery.findViewById(R.id.submit).performClick();
        assertEquals("请选择幼儿园", ShadowToast.getTextOfLatestToast());
        shadowOf(list).clickFirstItemContainingText("阳光幼儿园");
        nursery.findViewById(R.id.submit).performClick();
        // the licence server's stand-in never hands out a secret
        assertEquals("无该幼儿园授权文件", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills both fields and taps login; the agent screen is tapped without first running the main
     * looper.
     */
    private static void logIn(AgentLoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.loginaccount)).setText(name);
        ((EditText) login.findViewById(R.id.loginpassword)).setText(password);
        login.findViewById(R.id.login).performClick();
    }
}
