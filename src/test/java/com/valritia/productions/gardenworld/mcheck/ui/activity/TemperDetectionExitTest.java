/*
 * Tests the double back press that exits the morning-check screen: a first press only warns, and a
 * second press within two seconds turns Bluetooth off and kills the process. A press after the two
 * seconds counts as a first press again.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.os.Process;
import android.view.KeyEvent;

import com.valritia.productions.gardenworld.mcheck.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class TemperDetectionExitTest extends AppTestCase {

    @Test
    public void backTwiceWithinTwoSecondsTurnsBluetoothOffAndEndsProcess() throws Exception {
        TemperDetectionActivity check = Robolectric.buildActivity(TemperDetectionActivity.class).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts enabled, so switching it off can be observed on exit.
        assertTrue(adapter.isEnabled());

        pressBack(check);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // the activity measures the 2 s on the wall clock
        Thread.sleep(2100);
        // Reset so the toast checked next comes from the second press, not the first.
        ShadowToast.reset();
        pressBack(check);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(adapter.isEnabled());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // The third press comes within two seconds of the second, so it exits.
        pressBack(check);
        assertFalse(adapter.isEnabled());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void pressBack(TemperDetectionActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
