/*
 * Runs the attendance screen. At startup it pulls changed child records into the local database,
 * reads the voice announcement mode and shows the kindergarten note. A card number typed into the
 * card field and ended with Enter goes to processAttendance. That method resolves the child from
 * the local database or the server on a background task. Back on the main thread it posts the
 * child to three handlers: one fills the display and speaks, one broadcasts the child as JSON to
 * connected clients, and one builds an AttendanceRecord that is photographed, stored and sent.
 * Fields such as updateDate, jsonObject, yybbms, oldCardId and oldTime carry state between these
 * steps.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.camera.simplewebcam.CameraPreview;
import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.common.Webservice;
import com.valritia.productions.gardenworld.mcheck.common.io.output.WebserviceResponse;
import com.valritia.productions.gardenworld.mcheck.components.UpdateManager;
import com.valritia.productions.gardenworld.mcheck.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.mcheck.entity.AttendanceRecord;
import com.valritia.productions.gardenworld.mcheck.entity.Child;
import com.valritia.productions.gardenworld.mcheck.entity.ChildDao;
import com.valritia.productions.gardenworld.mcheck.entity.CommonDao;
import com.valritia.productions.gardenworld.mcheck.entity.NKInfo;
import com.valritia.productions.gardenworld.mcheck.log.Loger;
import com.valritia.productions.gardenworld.mcheck.service.SynchronousDataService;
import com.valritia.productions.gardenworld.mcheck.socket.MinaServer;
import com.valritia.productions.gardenworld.mcheck.thread.RSendRecord;
import com.valritia.productions.gardenworld.mcheck.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.mcheck.utils.CommonTools;
import com.valritia.productions.gardenworld.mcheck.utils.ImageLoaderUtil;
import com.valritia.productions.gardenworld.mcheck.utils.NetworkUtils;
import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;
import com.valritia.productions.gardenworld.mcheck.utils.TextToSpeechUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The layout id goes to BaseActivity through the constructor. initEvents uses btnTakepic and
 * etCardId, which initViews looks up, so initViews must have run first.
 */
public class MainAttendanceActivity extends BaseActivity {
    private static String TAG = MainAttendanceActivity.class.getSimpleName();
    /**
     * Key under which the swiped card number is sent in the child lookup request, used by both
     * processAttendance and showImg.
     */
    private static final String CARDID = "cardid";
    private CameraPreview mSurfaceView01;
    private Button btnPriview = null;
    private Button btnTakepic = null;
    private ImageView mImageView01;
    private ImageView childImg;
    private DisplayImageOptions childImgOptions;
    /**
     * When true, each new record goes through the camera preview before it is saved; when false,
     * it is saved straight away.
     */
    private Boolean takePicture = true;

    private BaseApplication application = BaseApplication.getInstance();
    /**
     * Last sync time as a "yyyy-MM-dd HH:mm:ss" string. requestChild reloads it from the
     * application, getChildList replaces it with the server's value, and updateChild writes it
     * back.
     */
    private String updateDate;
    private EditText etCardId, et_card, et_childno, et_childname, et_childsex, et_childgrade, et_childbirth, et_time;
    private TextView tv_note;
    /**
     * Latest child-list response, set by requestChild on the background thread and read by the
     * loop in getChildList. If a request fails, the assignment is skipped and the previous value,
     * or null on the first call, stays.
     */
    private JSONObject jsonObject;
    private ImageView setButton;
    private ImageView imv_logo;
    private TextView tv_version;
    /**
     * Stays "0" until getParamkey receives a non-null value for key yybbms; updateUiData compares
     * it as a string.
     */
    private String yybbms = "0";//0-仅姓名  1-班级+姓名

    /**
     * Together with oldCardId this suppresses repeat swipes. Card A accepted at t=0 s is rejected
     * again at t=20 s and accepted at t=31 s, because a rejected swipe does not move oldTime.
     */
    private long oldTime = new Date().getTime();
    /**
     * Cleared to "" when a lookup fails, so the same card can be swiped again at once.
     */
    private String oldCardId = "";
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private TimeTickBroadReceiver receiver;

    public MainAttendanceActivity() {
        super(R.layout.activity_mainattendance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android accepts window features only before content is added, so this runs before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Obtains the speech helper before super.onCreate, ahead of the first announcement in
        // getChildList.
        TextToSpeechUtil.getInstance();
        super.onCreate(savedInstanceState);
        //增加检查更新功能
        UpdateManager up = new UpdateManager(this);
        up.checkUpdate();
        //注册每分钟时间广播的BroadcastReceiver监听，用于检查MinaServer是否运行
        IntentFilter filter = new IntentFilter();
        // ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered in
        // code, which is why it is registered here and not in the manifest.
        filter.addAction(Intent.ACTION_TIME_TICK);
        receiver = new TimeTickBroadReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /* 实现定时启动MinaServer的广播接收器 */
    private class TimeTickBroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 若监听到定时广播，则判断发送端是否运行
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                // If the server reports it is not started, start is called, and called a second
                // time if that returns false. A second failure waits for the next tick, one minute
                // later.
                MinaServer minaServer = MinaServer.getMinaServerInstance();
                Boolean isStartFlg = minaServer.isStartFlg;
                if (!isStartFlg) {
                    Boolean isAgainStart = minaServer.start();
                    if (!isAgainStart) {
                        minaServer.start();// 尝试再次启动
                    }
                }
            }
        }
    }

    @Override
    protected void initViews() {
        // Both calls only start background work whose results reach the screen through toasts,
        // speech and the yybbms field, so they can run before the views are looked up.
        getChildList();
        getParamkey();
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version.setText("版本：" + BaseApplication.getInstance().getVersionName());
        // The child_head drawable covers loading, empty URI and failure. RGB_565 stores 2 bytes
        // per pixel instead of 4 for ARGB_8888.
        childImgOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.child_head)
                .showImageForEmptyUri(R.drawable.child_head)
                .showImageOnFail(R.drawable.child_head).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imv_logo = (ImageView) findViewById(R.id.imv_logo);
        tv_note = (TextView) findViewById(R.id.tv_note);
        etCardId = (EditText) findViewById(R.id.et_cardid);
        btnPriview = (Button) findViewById(R.id.preview);
        btnTakepic = (Button) findViewById(R.id.takepic);
        childImg = (ImageView) findViewById(R.id.childimg);
        et_card = (EditText) findViewById(R.id.et_card);
        et_childno = (EditText) findViewById(R.id.et_childno);
        et_childname = (EditText) findViewById(R.id.et_childname);
        et_childsex = (EditText) findViewById(R.id.et_childsex);
        et_childgrade = (EditText) findViewById(R.id.et_childgrade);
        et_childbirth = (EditText) findViewById(R.id.et_childbirth);
        et_time = (EditText) findViewById(R.id.et_time);
        setButton = (ImageView) findViewById(R.id.setting);
        setButton.setOnClickListener(new SetButtonClickListener());
        // Keeps the card field focused so keystrokes from the reader land in it.
        etCardId.requestFocus();

        // Missing storage only produces a toast; setup continues.
        if (!checkSDCard()) {
            CommonTools.showShortToast(getResources().getText(R.string.str_err_nosd).toString());
        }

        /**
         * 动态获取显示区域的大小
         */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Looks up the same view id as childImg, so both fields point to one ImageView.
        mImageView01 = (ImageView) findViewById(R.id.childimg);
        mSurfaceView01 = (CameraPreview) findViewById(R.id.mSurfaceView1);

        getNkInfo();
        // Only one message is sent, so each initViews call starts the sync service once and does
        // not repeat it.
        synchronousDataHandler.sendEmptyMessageDelayed(0, 3 * 60 * 1000);// 延迟3分钟执行同步数据任务
    }

    /**
     * 设置按钮点击事件监听类。
     */
    private class SetButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent agentLoginIntent = new Intent(MainAttendanceActivity.this, AgentLoginActivity.class);
            startActivity(agentLoginIntent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 不处理用户点击返回、HOME键盘事件。
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN || keyCode == KeyEvent.KEYCODE_HOME) {
            // The test groups as (BACK and key-down) or HOME, because && binds before ||.
            // Returning false here skips super.onKeyDown, so the default back handling does not
            // run.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Speaks a notice and shows a loading dialog, then pages through the server's changed children
     * in the background. Example: the request sends date D0 and the reply carries D1 with flag
     * "true", so its children are saved and the next request sends D1. A later reply with flag
     * other than "true" ends the loop with the success message.
     */
    private void getChildList() {
        TextToSpeechUtil.getInstance().play("系统数据更新中");
        showLoadingDialog("系统数据更新中");
        AsyncTask<Map<String, Object>, Object, JSONObject> childAsyncTask = new AsyncTask<Map<String, Object>, Object, JSONObject>() {
            // Progress codes passed to publishProgress; onProgressUpdate receives them on the main
            // thread and picks the toast and speech.
            final int SUCCESS_OK = 1;
            final int ERROR_DATA = 3;
            final int ERROR = 0;

            @Override
            protected JSONObject doInBackground(Map<String, Object>... params) {

                try {
                    String isRequestFlag = "true";
                    while ("true".equals(isRequestFlag)) {
                        requestChild();
                        // A reply without updatedate saves no children, but its flag still decides
                        // whether to request again.
                        if (jsonObject.getDate("updatedate") != null) {
                            // Formatted with the same pattern as the stored string, so the equals
                            // test below compares like with like.
                            String newDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(jsonObject.getDate("updatedate"));
                            // If the server returns the same updatedate that was sent, no progress
                            // is possible, so the task ends instead of spinning, without the
                            // success message.
                            if (updateDate.equals(newDate)) {
                                publishProgress(ERROR_DATA);
                                return jsonObject;
                            } else {
                                // Assigned before updateChild because updateChild persists
                                // updateDate through the application, and the next requestChild
                                // reloads it from there.
                                updateDate = newDate;
                                updateChild(jsonObject);
                            }
                        }
                        // The loop continues only for the exact string "true"; a missing flag
                        // yields null and ends it.
                        isRequestFlag = jsonObject.getString("flag");
                    }
                    publishProgress(SUCCESS_OK);
                } catch (Exception e) {
                    // A failed first request leaves jsonObject null, so the getDate call above
                    // throws and ends here with the ERROR code.
                    dismissLoadingDialog();
                    Log.e(TAG, "error:" + e.getMessage());
                    publishProgress(ERROR);
                } finally {
                    // The return in finally makes jsonObject the result on every path, including
                    // after an exception.
                    return jsonObject;
                }
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                // Every code closes the loading dialog before its own message.
                dismissLoadingDialog();
                // The Integer passed to publishProgress is unboxed by this cast.
                switch ((int) values[0]) {
                    case SUCCESS_OK:
                        CommonTools.showShortToast("更新完毕，请刷卡");
                        TextToSpeechUtil.getInstance().play("更新完毕，请刷卡");
                        break;
                    case ERROR_DATA:
                        CommonTools.showShortToast("数据异常");
                        TextToSpeechUtil.getInstance().play("数据异常");
                        break;
                    case ERROR:
                        CommonTools.showShortToast("获取儿童列表失败。");
                        break;
                }
            }
        };
        childAsyncTask.execute();
    }

    //获取新儿童数据
    private void requestChild() {
        try {
            // Reloads the stored value on each call, so the date updateChild just saved is the one
            // sent next.
            updateDate = application.getUpdateDate();
            // With nothing stored, a fixed early timestamp is used so the request still carries a
            // date.
            if ("".equals(updateDate)) {
                updateDate = "1991-01-01 01:01:01";
            }

            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("type", 2);
            // Parsed back to Date with the same pattern used when the string was stored.
            paramMap.put("updatedate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(updateDate));

            WebserviceResponse response = Webservice.request("412",
                    paramMap);
            // Assumes the concrete data is a JSONObject; any failure is caught below and
            // jsonObject keeps its old value.
            jsonObject = (JSONObject) response.getConcreteDataObject();
        } catch (Exception e) {
            Log.e(TAG, "error:" + e.getMessage());
            CommonTools.showShortToast("获取系统信息更新失败。");
        }
    }

    //更新儿童数据
    private void updateChild(JSONObject jsonObject) {
        // 更新系统时间.
        application.setUpdateDate(updateDate);

        // The "child" value is read as a string and parsed into an array; each element is copied
        // field by field.
        JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("child"));
        // One Child instance is refilled for every element and written by saveChild after each
        // fill. Elements without child_id are skipped by saveChild.
        Child child = new Child();
        for (int i = 0; i < jsonArray.size(); i++) {
            child.setChild_birthday(jsonArray.getJSONObject(i).getString("child_birthday"));
            child.setChild_cardid(jsonArray.getJSONObject(i).getString("child_cardid"));
            child.setChild_id(jsonArray.getJSONObject(i).getString("child_id"));
            child.setChild_img(jsonArray.getJSONObject(i).getString("child_img"));
            child.setChild_name(jsonArray.getJSONObject(i).getString("child_name"));
            child.setChild_no(jsonArray.getJSONObject(i).getString("child_no"));
            child.setChild_sex(jsonArray.getJSONObject(i).getString("child_sex"));
            child.setGc_id(jsonArray.getJSONObject(i).getString("gc_id"));
            child.setGc_name(jsonArray.getJSONObject(i).getString("gc_name"));
            child.setChild_time(jsonArray.getJSONObject(i).getString("child_time"));
            child.setCardmanager_id(jsonArray
                    .getJSONObject(i).getInteger("cardmanager_id"));
            saveChild(child);
        }
    }

    /**
     * 获取语音播报设置参数
     */
    private void getParamkey() {
        // Fetches the voice announcement settings in the background. The server map is returned as
        // the result, and null signals failure to onPostExecute.
        AsyncTask<Map<String, Object>, Object, Map<String, String>> paramkeyAsyncTask = new AsyncTask<Map<String, Object>, Object, Map<String, String>>() {
            Map<String, String> map = new HashMap<String, String>();

            @Override
            protected Map<String, String> doInBackground(
                    Map<String, Object>... params) {
                try {
                    Map<String, Object> paramMap = new HashMap<String, Object>();

                    WebserviceResponse response = Webservice.request("1304",
                            paramMap);
                    map = (Map<String, String>) response
                            .getConcreteDataObject();
                } catch (Exception e) {
                    Log.e(TAG, "error:" + e.getMessage());
                    // Null makes onPostExecute show the failure toast instead of reading the map.
                    map = null;
                } finally {
                    return map;
                }
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                if (result != null) {
                    // Overwritten only when the key is present, so the "0" default survives a
                    // reply without it.
                    if (result.get("yybbms") != null) {
                        yybbms = result.get("yybbms");
                    }
                } else {
                    CommonTools.showShortToast("获取语音播报设置失败。");
                }
            }
        };
        paramkeyAsyncTask.execute();

    }


    @Override
    protected void initEvents() {
        // The test button sends a fixed card number straight to processAttendance, so it skips the
        // duplicate check in the key listener.
        btnTakepic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //模拟刷卡
                String cardNO = "0004595958";
                Loger.print("刷卡:" + cardNO);
                processAttendance(cardNO);
            }
        });
        etCardId.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = true;
                // The card reader types the number and then Enter, so
                // only the Enter key-down submits. Returning true consumes it, and all other keys
                // are passed on.
                if (KeyEvent.KEYCODE_ENTER == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String cardid = etCardId.getText().toString();
                    // Cleared right away so the next swipe starts from an empty field.
                    etCardId.setText("");
                    long newTime = new Date().getTime();
                    // Same card within 30000 ms of the last accepted swipe is rejected. Card A at
                    // t=0 then A at t=29 s is rejected; card B at t=5 s is accepted and resets the
                    // window.
                    if (oldCardId.equals(cardid) && (newTime - oldTime) < 30000) {
                        Message msg = new Message();
                        msg.obj = "请勿重复刷卡";
                        // handleMessage is called directly, not posted, so the speech starts at
                        // once on this thread.
                        voiceHandler.handleMessage(msg);
                    } else {
                        // Recorded before the lookup finishes; if it fails, onPostExecute clears
                        // oldCardId so a retry is not blocked.
                        oldCardId = cardid;
                        oldTime = newTime;
                        processAttendance(cardid);
                    }
                } else {
                    flag = false;
                }
                return flag;
            }
        });
    }

    /**
     * 抓拍考勤照片
     *
     * @param attendanceRecord
     * @param saveAttendanceRecordHandler
     */
    private void takePicture(AttendanceRecord attendanceRecord,
                             Handler saveAttendanceRecordHandler) {
        // saveAttendanceRecordHandler casts msg.obj to AttendanceRecord, so any message the
        // preview sends to it must carry the record there.
        mSurfaceView01.takePicture(attendanceRecord, saveAttendanceRecordHandler);
    }

    /**
     * 判断SDCard是否存在
     *
     * @return
     */
    private boolean checkSDCard() {
        boolean flag = false;
        // Only MEDIA_MOUNTED counts; a read-only mount is treated as no card.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onPause() {
        try {
            // Exceptions are only printed so super.onPause still runs. saveAttendanceRecordHandler
            // re-initialises the camera when isUsbCameraExists reports false.
            mSurfaceView01.resetCamera();
            mSurfaceView01.releaseCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * An empty card id is ignored with no feedback.
     */
    private void processAttendance(final String cardID) {
        if (!StringUtils.isEmpty(cardID)) {
            // child, id and errflag are written in doInBackground and read in onPostExecute;
            // AsyncTask makes the background writes visible there.
            AsyncTask<String, Integer, Boolean> attAsyncTask = new AsyncTask<String, Integer, Boolean>() {
                Child child;
                String id;
                // "1" means no network, "2" means the server had no child for the card, and "3"
                // means an exception. onPostExecute speaks a specific message for 1 and 2 and a
                // general failure for anything else.
                String errflag;

                @Override
                protected Boolean doInBackground(String... params) {
                    Boolean b = false;
                    if (params != null && params.length != 0) {
                        id = params[0];
                        try {
                            // 根据cardId获取Student实体类
                            // The local database is tried first. The server (request "409") is
                            // asked only on a local miss, and only when the network is up.
                            child = getChildLocal(id);
                            // A local row without child_id counts as a miss, the same as no row.
                            if (child == null || StringUtils.isEmpty(child.getChild_id())) {
                                if (NetworkUtils
                                        .isNetworkAvailable(BaseApplication.getInstance())) {
                                    final Map<String, Object> paramMap = new HashMap<String, Object>();
                                    paramMap.put(CARDID, params[0]);
                                    Log.i(TAG, "取服务器学生信息开始：" + params[0]);
                                    WebserviceResponse response = Webservice.request(paramMap, "409");
                                    Log.i(TAG, "取服务器学生信息结束：" + params[0]);
                                    child = response.getConcreteDataObject(Child.class);
                                    // 保存到本地数据库
                                    if (child == null || StringUtils.isEmpty(child.getChild_id())) {
                                        errflag = "2";//用户信息不存在
                                        return false;
                                    } else {
                                        // The swiped card id is set on the server's result before
                                        // saving, so getChildLocal finds this child locally on the
                                        // next swipe.
                                        child.setChild_cardid(id);
                                        saveChild(child);
                                    }
                                } else {
                                    errflag = "1";//网络异常
                                    return false;
                                }
                            }
                            // Reached only after a local hit or a server result that saveChild
                            // accepted.
                            b = true;
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + e.getMessage());
                            errflag = "3";
                            b = false;
                        } finally {
                            // The early return false statements still pass through this finally,
                            // which returns b; b is still false there, so the result and errflag
                            // agree.
                            return b;
                        }
                    }
                    // Reached only with no parameters, giving false with errflag null and
                    // therefore the general failure speech.
                    return b;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (!result) {
                        if ("1".equals(errflag)) {
                            TextToSpeechUtil.getInstance().play("请检查网络链接");
                            // Each failure branch clears oldCardId so the card can be swiped again
                            // without waiting 30 s.
                            oldCardId = "";
                        } else if ("2".equals(errflag)) {
                            TextToSpeechUtil.getInstance().play("无效卡");
                            oldCardId = "";
                        } else {
                            TextToSpeechUtil.getInstance().play("考勤失败");
                            oldCardId = "";
                        }
                    } else {
                        //更新用户信息
                        Message msg2 = new Message();
                        // The three messages go to handlers created with the activity on the main
                        // thread and queue in this order: display, broadcast, record.
                        msg2.obj = child;
                        updateUiDataHandler.sendMessage(msg2);
                        //发送到闸机
                        Message msg1 = new Message();
                        msg1.obj = child;
                        sentToAttendanceServer.sendMessage(msg1);
                        //生成考勤记录
                        Date date = new Date();
                        Message msg = new Message();
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        // createAttendanceRecordHandler reads the map back with these same enum
                        // values, so the keys must match on both sides.
                        dataMap.put(CommonEnumConstants.AttendanceDataMapEnum.CHILD.getValue(), child);
                        dataMap.put(CommonEnumConstants.AttendanceDataMapEnum.CHECKINTIME.getValue(), date);
                        msg.obj = dataMap;
                        createAttendanceRecordHandler.sendMessage(msg);
                    }
                }
            };
            // THREAD_POOL_EXECUTOR lets lookups run in parallel instead of queuing on the serial
            // default executor that plain execute uses, as in getChildList and getParamkey.
            attAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    cardID);
        }
    }

    // 更新UI显示信息
    private void updateUiData(Child child) {
        // Runs on the main thread from updateUiDataHandler. It fills the display fields from the
        // child, stamps the current time and then speaks according to yybbms.
        Log.i(TAG, "显示考勤信息开始："
                + child.getChild_name());
        // An empty image name shows the default head directly; otherwise the loader's options fall
        // back to the same drawable.
        if (StringUtils.isEmpty(child.getChild_img())) {
            childImg.setImageResource(R.drawable.child_head);
        } else {
            ImageLoaderUtil.getImageLoader().displayImage(
                    CommonTools.getImageUri(child.getChild_img()),
                    childImg, childImgOptions);
        }
        et_card.setText(child.getChild_cardid());
        et_childno.setText(child.getChild_no());
        et_childname.setText(child.getChild_name());
        et_childsex.setText(child.getChild_sex());
        et_childgrade.setText(child.getGc_name());
        et_childbirth.setText(child.getChild_birthday());
        Date date = new Date();
        // A new formatter per call, since SimpleDateFormat instances are not safe to share across
        // threads.
        SimpleDateFormat sfDateFormat = new SimpleDateFormat("HH:mm:ss");
        et_time.setText(sfDateFormat.format(date));
        Message msg = new Message();
        // With yybbms "1", gc_name "G1" and name "N", the spoken text is "G1N", joined with no
        // separator.
        if ("0".equals(yybbms)) {
            msg.obj = child.getChild_name();
        } else if ("1".equals(yybbms)) {
            msg.obj = child.getGc_name() + child.getChild_name();
        }
        voiceHandler.handleMessage(msg);
        Log.i(TAG, "显示考勤信息结束："
                + child.getChild_name());
    }

    /**
     * Returns true only when the child has a non-empty child_id and was written. insertOrReplace
     * overwrites an existing row with the same key.
     */
    private Boolean saveChild(Child child) {
        Boolean b = false;
        if (child != null && !StringUtils.isEmpty(child.getChild_id())) {
            CommonDao.getDaoSession().insertOrReplace(child);
            b = true;
        }
        return b;
    }

    //本地获取宝宝信息
    private Child getChildLocal(String cardId) {
        Child child = null;
        QueryBuilder<Child> qb = CommonDao.getDaoSession().getChildDao()
                .queryBuilder();
        // Matches on card id; if several rows match, only the first returned row is used.
        qb.where(ChildDao.Properties.Child_cardid.eq(cardId));
        List<Child> childList = qb.list();
        if (childList != null && childList.size() > 0) {
            child = childList.get(0);
            // A row without child_id is turned into null so the caller falls back to the server.
            if (child != null && StringUtils.isEmpty(child.getChild_id())) {
                Log.i(TAG, "本地获取学生信息失败");
                child = null;
            }
        }
        return child;
    }

    /**
     * 创建考勤记录，并抓拍照片或直接保存
     *
     * @param child
     * @param date
     * @return Boolean
     */
    private Boolean createAttendanceRecord(Child child, Date date) {
        Log.i(TAG, "创建考勤信息开始："
                + child.getChild_name());
        // The record copies card id and card manager id from the child, and the other fields get
        // fixed values.
        AttendanceRecord ar = new AttendanceRecord();
        ar.setCard_id(child.getChild_cardid());
        ar.setCardmanager_id(child.getCardmanager_id());
        ar.setCard_type(0);
        ar.setCheckin_time(date);
        ar.setMachile_id("");
        ar.setStatus(false);
        // takePicture is never changed, so records normally go through the camera path.
        if (takePicture) {
            takePicture(ar, saveAttendanceRecordHandler);
        } else {
            Message message = new Message();
            message.obj = ar;
            // Called directly, so without the camera the record is saved synchronously inside this
            // method.
            saveAttendanceRecordHandler.handleMessage(message);
        }
        Log.i(TAG, "创建考勤信息结束："
                + child.getChild_name());
        // Always returns true; createAttendanceRecordHandler does not use the result.
        return true;
    }

    // 创建考勤记录Handler
    private Handler createAttendanceRecordHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Unpacks the map built in processAttendance's onPostExecute.
            Map<String, Object> attendanceDataMap = (Map<String, Object>) msg.obj;
            Child child = (Child) attendanceDataMap
                    .get(CommonEnumConstants.AttendanceDataMapEnum.CHILD.getValue());
            Date checkinTime = (Date) attendanceDataMap
                    .get(CommonEnumConstants.AttendanceDataMapEnum.CHECKINTIME.getValue());
            createAttendanceRecord(child, checkinTime);
            super.handleMessage(msg);
        }

        ;
    };

    // 保存考勤记录Handler
    private Handler saveAttendanceRecordHandler = new Handler() {
        public void handleMessage(Message msg) {
            // When isUsbCameraExists reports false, the camera is reset and initialised before the
            // record is stored, so the next capture has a camera to use.
            if (!mSurfaceView01.isUsbCameraExists()) {
                mSurfaceView01.resetCamera();
                mSurfaceView01.initCamera();
            }

            AttendanceRecord attendanceRecord = (AttendanceRecord) msg.obj;
            // 保存考勤记录
            CommonDao.getDaoSession().getAttendanceRecordDao()
                    .insert(attendanceRecord);
            // The record is inserted locally first in every case; sending happens only when the
            // network is available.
            if (NetworkUtils
                    .isNetworkAvailable(BaseApplication.getInstance())) {
                // 同步考勤记录
                RSendRecord rSendRecord = new RSendRecord(attendanceRecord);
                // The send runs on the shared pool so the main thread does not wait on it.
                threadPool.execute(rSendRecord);
                super.handleMessage(msg);
            }
        }
    };
    /**
     * Static, so one pool of 20 threads is shared by every instance of this activity and outlives
     * each one.
     */
    public static ExecutorService threadPool = Executors
            .newFixedThreadPool(20);

    // 语音播报Handler
    private Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Takes the text from msg.obj; an empty string is not spoken.
            String voiceMessage = msg.obj.toString();
            if (!StringUtils.isEmpty(voiceMessage)) {
                TextToSpeechUtil.getInstance().play(voiceMessage);
            }
            super.handleMessage(msg);
        }
    };

    // 更新页面信息.
    private Handler updateUiDataHandler = new Handler() {
        public void handleMessage(Message msg) {
            Child child = (Child) msg.obj;
            updateUiData(child);
            super.handleMessage(msg);
        }

        ;
    };

    //数据同步服务
    private Handler synchronousDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 启动数据同步服务
            Intent intent = new Intent(MainAttendanceActivity.this,
                    SynchronousDataService.class);
            // Runs once, three minutes after initViews, when the delayed message arrives.
            startService(intent);
            super.handleMessage(msg);
        }
    };

    //考勤信息广播给已连接的闸机客户端
    private Handler sentToAttendanceServer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {
                // The child is converted by fastjson to JSON text, "@@" is appended, and the
                // result goes to the acceptor's broadcast.
                MinaServer.getMinaServerInstance().getAcceptor()
                        .broadcast(JSON.toJSON(msg.obj) + "@@");
            }
            super.handleMessage(msg);
        }
    };

    //获取幼儿园信息
    private void getNkInfo() {
        // The last kept note shows until a fresh one arrives, so it stays while offline.
        tv_note.setText(BaseApplication.getInstance().getNkNote());
        // A missing ou id only shows a warning; the request below is still issued.
        if (StringUtils.isEmpty(BaseApplication.getInstance().getOuId())) {
            CommonTools.showLongToast("未授权，无法获取幼儿园信息");
        }

        AsyncTask<Object, Integer, Boolean> NKAsyncTask = new AsyncTask<Object, Integer, Boolean>() {

            NKInfo nkInfo;

            @Override
            protected Boolean doInBackground(Object... params) {

                try {
                    // params[0] is the ou id handed to putAsyncTask below.
                    String ouid = (String) params[0];
                    nkInfo = Webservice.getKindergarten(ouid);
                } catch (Exception e) {
                    Log.e(TAG, "error:" + e.getMessage());
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    if (nkInfo != null) {
                        // Unique id and note are stored only when non-empty, so an empty value
                        // from the server never replaces a kept one.
                        if (!StringUtils.isEmpty(nkInfo.getUniqueId())) {
                            BaseApplication.getInstance().setNkUniqueId(nkInfo.getUniqueId());
                        }
                        if (!StringUtils.isEmpty(nkInfo.getNote())) {
                            BaseApplication.getInstance().setNkNote(nkInfo.getNote());
                            tv_note.setText(BaseApplication.getInstance().getNkNote());
                        }
                    } else {
                        // A null result keeps the stored note on screen if one exists.
                        CommonTools.showLongToast("无法获取幼儿园信息，请检查网络");
                        if (!StringUtils.isEmpty(BaseApplication.getInstance().getNkNote())) {
                            tv_note.setText(BaseApplication.getInstance().getNkNote());
                        }
                    }
                } else {
                    CommonTools.showLongToast("无法获取幼儿园信息，请检查网络");
                }
            }
        };
        BaseApplication.getInstance().putAsyncTask(NKAsyncTask, BaseApplication.getInstance().getOuId());
    }

    /**
     * 从服务器获取学生信息并显示其头像
     *
     * @param cardid
     */
    private void showImg(final String cardid) {
        // Unlike processAttendance it never checks the local database and always asks the server.
        // A found child is saved and its image shown; every other outcome shows the default head.
        AsyncTask<String, Integer, Boolean> attAsyncTask = new AsyncTask<String, Integer, Boolean>() {
            Child child;
            String id;

            @Override
            protected Boolean doInBackground(String... params) {
                Boolean b = false;
                if (params != null && params.length != 0) {
                    id = params[0];
                    try {
                        // 根据cardId获取Student实体类
                        child = new Child();
                        if (NetworkUtils
                                .isNetworkAvailable(BaseApplication.getInstance())) {
                            final Map<String, Object> paramMap = new HashMap<String, Object>();
                            paramMap.put(CARDID, params[0]);
                            Log.i(TAG, "取服务器学生信息开始：" + params[0]);
                            WebserviceResponse response = Webservice.request(paramMap, "409");
                            Log.i(TAG, "取服务器学生信息结束：" + params[0]);
                            child = response.getConcreteDataObject(Child.class);

                            // 保存到本地数据库
                            if (child == null || StringUtils.isEmpty(child.getChild_id())) {
                                return false;
                            } else {
                                child.setChild_cardid(id);
                                saveChild(child);
                            }
                        } else {
                            return false;
                        }
                        b = true;
                    } catch (Exception e) {
                        Log.e(TAG, "error:" + e.getMessage());
                        b = false;
                    } finally {
                        // As in processAttendance, the early return false statements also end
                        // here, with b still false.
                        return b;
                    }
                }
                return b;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (!result) {
                    childImg.setImageResource(R.drawable.child_head);
                } else {
                    ImageLoaderUtil.getImageLoader().displayImage(
                            CommonTools.getImageUri(child.getChild_img()),
                            childImg, childImgOptions);
                }

            }
        };
        attAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                cardid);

    }


}
