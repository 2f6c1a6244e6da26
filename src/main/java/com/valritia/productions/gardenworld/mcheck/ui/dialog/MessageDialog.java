/*
 * Builds an AlertDialog time picker with AM/PM, hour and minute fields, each raised by an "A"
 * control and lowered by a "B" control. infoDialog seeds the fields from the current time, and the
 * click listener keeps the outer strDay, strHour and strMin in step with the displayed text.
 * Confirming sends a Message to the caller's handler with arg1 set to value and obj set to a
 * string such as "PM 03:07". Cancelling sends nothing. Each infoDialog call resets the three
 * fields, so they always describe the most recently opened dialog.
 */
package com.valritia.productions.gardenworld.mcheck.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.mcheck.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDialog {
    /**
     * Shown hour as two 12-hour digits, minute as two digits and day half as "AM" or "PM"; the
     * inner listener writes them and the confirm button reads them.
     */
    private String strHour;
    private String strMin;
    private String strDay;

    public MessageDialog() {
        super();
    }

    public void infoDialog(Context context, final Handler handler, final int value) {

        // 动态加载时间选择视图
        View currentView = LayoutInflater.from(context).inflate(R.layout.dialog_times_select, null);

        // The 24-hour form is used only to pick the half: at 15:07 the hour 15 is at least 12, so
        // strDay becomes "PM".
        SimpleDateFormat formatter24=new SimpleDateFormat("HH:mm");
        String str24=formatter24.format(new Date());
        strHour=str24.substring(0,2);
        if(Integer.parseInt(strHour)>=12){
            strDay="PM" ;
        }else{
            strDay="AM" ;
        }

        // The 12-hour form then supplies the shown digits: 15:07 formats as "03:07", giving
        // strHour "03" and strMin "07", and both noon and midnight show "12".
        SimpleDateFormat formatter=new SimpleDateFormat("hh:mm");
        String str=formatter.format(new Date());
        strHour=str.substring(0,2);
        strMin=str.substring(3,5);


        LinearLayout layDayA = (LinearLayout) currentView.findViewById(R.id.layDayA);
        LinearLayout layDayB = (LinearLayout) currentView.findViewById(R.id.layDayB);
        LinearLayout layHourA = (LinearLayout) currentView.findViewById(R.id.layHourA);
        LinearLayout layHourB = (LinearLayout) currentView.findViewById(R.id.layHourB);
        LinearLayout layMinA = (LinearLayout) currentView.findViewById(R.id.layMinA);
        LinearLayout layMinB = (LinearLayout) currentView.findViewById(R.id.layMinB);

        TextView tvDay = (TextView) currentView.findViewById(R.id.tvDay);
        TextView tvHour = (TextView) currentView.findViewById(R.id.tvHour);
        TextView tvMin = (TextView) currentView.findViewById(R.id.tvMin);

        tvDay.setText(strDay);
        tvHour.setText(strHour);
        tvMin.setText(strMin);
        // Each control gets its own listener, but all of them look up the same three text views in
        // currentView, so they edit the same fields.
        layDayA.setOnClickListener(new MyOnClickListener(currentView));
        layDayB.setOnClickListener(new MyOnClickListener(currentView));
        layHourA.setOnClickListener(new MyOnClickListener(currentView));
        layHourB.setOnClickListener(new MyOnClickListener(currentView));
        layMinA.setOnClickListener(new MyOnClickListener(currentView));
        layMinB.setOnClickListener(new MyOnClickListener(currentView));
        new AlertDialog.Builder(context).setTitle("时钟").setView(currentView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Message message = new Message();
                // value comes back unchanged in arg1, so a handler serving several callers can
                // tell which one confirmed.
                message.arg1 = value;
                message.obj = strDay + " " + strHour + ":" + strMin;
                handler.sendMessage(message);
            }
        }).setNegativeButton("取消", null).show();
    }

    class MyOnClickListener implements View.OnClickListener {

        private View currentView;
        private TextView tvDay;
        private TextView tvHour;
        private TextView tvMin;

        /**
         * The text views are found once here and reused on every click.
         */
        public MyOnClickListener(View currentView) {
            this.currentView = currentView;
            tvDay = (TextView) currentView.findViewById(R.id.tvDay);
            tvHour = (TextView) currentView.findViewById(R.id.tvHour);
            tvMin = (TextView) currentView.findViewById(R.id.tvMin);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Up on the day only turns AM into PM, and PM stays PM; strDay is then read back
                // from the text so it always matches the display.
                case R.id.layDayA:
                    if (tvDay.getText().toString().equals("AM")) {
                        tvDay.setText("PM");
                    }
                    strDay = tvDay.getText().toString();
                    break;
                case R.id.layHourA:
                    // The hour rises until it reaches 12, values below 9 get a leading zero, e.g.
                    // "03" becomes "04" and "09" becomes "10".
                    if (Integer.parseInt(tvHour.getText().toString()) != 12) {
                        if (Integer.parseInt(tvHour.getText().toString()) < 9) {
                            tvHour.setText("0" + (Integer.parseInt(tvHour.getText().toString()) + 1));
                        } else {
                            tvHour.setText((Integer.parseInt(tvHour.getText().toString()) + 1) + "");
                        }
                        strHour = tvHour.getText().toString();
                    }
                    break;
                case R.id.layMinA:
                    // The minute rises until it reaches 59, e.g. "08" becomes "09", "09" becomes
                    // "10" and "59" stays.
                    if (Integer.parseInt(tvMin.getText().toString()) != 59) {
                        if (Integer.parseInt(tvMin.getText().toString()) < 9) {
                            tvMin.setText("0" + (Integer.parseInt(tvMin.getText().toString()) + 1));
                        } else {
                            tvMin.setText((Integer.parseInt(tvMin.getText().toString()) + 1) + "");
                        }
                        strMin = tvMin.getText().toString();
                    }
                    break;
                case R.id.layDayB:
                    // Down on the day only turns PM into AM, and AM stays AM.
                    if (tvDay.getText().toString().equals("PM")) {
                        tvDay.setText("AM");
                    }
                    strDay = tvDay.getText().toString();
                    break;
                case R.id.layHourB:
                    // The hour goes down until it reaches 1. Values below 11 get a leading zero,
                    // e.g. 10 becomes "09" and 02 becomes "01".
                    if (Integer.parseInt(tvHour.getText().toString()) != 1) {
                        if (Integer.parseInt(tvHour.getText().toString()) < 11) {
                            tvHour.setText("0" + (Integer.parseInt(tvHour.getText().toString()) - 1));
                        } else {
                            tvHour.setText((Integer.parseInt(tvHour.getText().toString()) - 1) + "");
                        }
                        strHour = tvHour.getText().toString();
                    }
                    break;
                case R.id.layMinB:
                    // The literal 00 is the int 0, so the minute falls until zero; values below 11
                    // get a leading zero, e.g. "10" becomes "09" and "01" becomes "00".
                    if (Integer.parseInt(tvMin.getText().toString()) != 00) {
                        if (Integer.parseInt(tvMin.getText().toString()) < 11) {
                            tvMin.setText("0" + (Integer.parseInt(tvMin.getText().toString()) - 1));
                        } else {
                            tvMin.setText((Integer.parseInt(tvMin.getText().toString()) - 1) + "");
                        }
                        strMin = tvMin.getText().toString();
                    }
                    break;
            }
        }
    }

}
