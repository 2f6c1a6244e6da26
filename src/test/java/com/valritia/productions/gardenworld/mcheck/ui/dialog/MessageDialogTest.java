/*
 * Shows MessageDialog's time picker over a bare activity, with a Handler that records each message
 * it receives as arg1 and obj, then clicks the picker's arrows and OK button. The start time is
 * bracketed by two clock readings, one just before the dialog opens and one just after, because
 * the minute may turn in between.
 */
package com.valritia.productions.gardenworld.mcheck.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.valritia.productions.gardenworld.mcheck.AppTestCase;
import com.valritia.productions.gardenworld.mcheck.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessageDialogTest extends AppTestCase {

    /**
     * Messages the handler received, each as "arg1 obj"; the OK button's result ends up here.
     */
    private final List<String> sent = new ArrayList<String>();
    private AlertDialog dialog;
    private String shownAtStart;
    private String nowBefore;
    private String nowAfter;

    @Before
    public void showDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Bound to the main looper, so messages are delivered only when the test idles that
        // looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.arg1 + " " + msg.obj);
            }
        };
        // Two clock readings around the call, because the minute can change while the dialog is
        // built; the shown start time must equal one of them.
        nowBefore = now();
        // The value 7 is passed so the tests can see it come back unchanged as arg1.
        new MessageDialog().infoDialog(activity, handler, 7);
        nowAfter = now();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        shownAtStart = shown();
    }

    /** "AM hh:mm" of the real clock, as the dialog starts with it. */
    private static String now() {
        Calendar c = Calendar.getInstance();
        // An HOUR_OF_DAY of 12 or later gives PM, and hh is the two-digit 12-hour hour, so 13:05
        // becomes "PM 01:05".
        return (c.get(Calendar.HOUR_OF_DAY) >= 12 ? "PM " : "AM ") + new SimpleDateFormat("hh:mm").format(c.getTime());
    }

    private String shown() {
        // Joined the same way now() formats the time, for example "AM 09:30", so the two can be
        // compared as strings.
        return text(R.id.tvDay) + " " + text(R.id.tvHour) + ":" + text(R.id.tvMin);
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            dialog.findViewById(id).performClick();
        }
    }

    @Test
    public void startsAtNowAndOkSendsTheShownTimeWithTheCallersValue() {
        assertTrue(shownAtStart, shownAtStart.equals(nowBefore) || shownAtStart.equals(nowAfter));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the message that the OK button posted, so sent is filled before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, sent.size());
        assertEquals("7 " + shownAtStart, sent.get(0));
    }

    @Test
    public void arrowsStayInsideBoundsAndKeepTwoDigits() {
        click(R.id.layHourB, 13); // from any start down to the bottom, a 12-hour clock's 01
        assertEquals("01", text(R.id.tvHour));
        // Eight steps up from 01 reach 09, which shows the hour keeps two digits.
        click(R.id.layHourA, 8);
        assertEquals("09", text(R.id.tvHour));
        click(R.id.layHourA, 1);
        assertEquals("10", text(R.id.tvHour));
        click(R.id.layHourB, 1);
        assertEquals("09", text(R.id.tvHour));
        // Thirteen steps up from 09 would go past 12, but the hour stops at 12 and does not wrap.
        click(R.id.layHourA, 13);
        assertEquals("12", text(R.id.tvHour));

        // Sixty steps down reach 00 from any minute between 0 and 59, and the minute stays there.
        click(R.id.layMinB, 60);
        assertEquals("00", text(R.id.tvMin));
        click(R.id.layMinA, 9);
        assertEquals("09", text(R.id.tvMin));
        click(R.id.layMinA, 1);
        assertEquals("10", text(R.id.tvMin));
        click(R.id.layMinB, 1);
        assertEquals("09", text(R.id.tvMin));
        // Sixty steps up from 09 stop at 59.
        click(R.id.layMinA, 60);
        assertEquals("59", text(R.id.tvMin));

        // Two presses up show PM and two presses down show AM, whatever period the dialog started
        // with.
        click(R.id.layDayA, 2);
        assertEquals("PM", text(R.id.tvDay));
        click(R.id.layDayB, 2);
        assertEquals("AM", text(R.id.tvDay));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The OK message carries the values last shown: AM, 12 and 59, after the caller's 7.
        assertEquals("7 AM 12:59", sent.get(0));
    }
}
