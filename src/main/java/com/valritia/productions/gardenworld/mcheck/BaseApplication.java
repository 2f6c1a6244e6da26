/*
 * Holds app-wide state for the attendance app: a static instance returned by getInstance, version
 * info read at startup, and key-value storage for session, user and device data. Values live in
 * one of three places: a static map, an instance map guarded by lockGlobalMap, or
 * SharedPreferences through SharedPreferencesUtil. Some setters write to a map and to preferences,
 * so the value survives a restart, and the matching getters check the map first. onCreate also
 * sets up the error-log collector, and AsyncTasks started through putAsyncTask are tracked so
 * clearAsyncTask can cancel them together.
 */
package com.valritia.productions.gardenworld.mcheck;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;

import com.valritia.productions.gardenworld.mcheck.config.Constants;
import com.valritia.productions.gardenworld.mcheck.log.LogCollector;
import com.valritia.productions.gardenworld.mcheck.log.upload.HttpParameters;
import com.valritia.productions.gardenworld.mcheck.utils.CommonTools;
import com.valritia.productions.gardenworld.mcheck.utils.NetworkUtils;
import com.valritia.productions.gardenworld.mcheck.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    private static final String USER_SESSION = "user_session";//用户登录session

    private static final String ACCOUNT_ID = "account_id";// 用户登录账户ID

    private static final String OU_ID = "ou_id";// 用户所属分部ID

    private static final String NK_UNIQUEID = "nk_uniqueid";// 绑定的设备ID


    private static final String NK_NOTE = "nk_note";

    private static final String UPDATE_DATE = "UPDATE_DATE";// 更新日期

    private static final String USER_ID = "user_id";//用户ID

    private static final String USER_NAME = "user_name";//用户name

    private static final String USER_NICKNAME = "user_nickname";//用户昵称

    private static final String USER_HEADIMG = "user_headimg";//用户头像

    private static final String ARRIVE_TIME = "arrive_time";//到达时间

    private static final String LEAVE_TIME = "leave_time";//离开时间

    private static final String CONNMAC = "CONNMAC";//连接的MAC

    private static final String nk_name = "nk_name";//设备名称

    /**
     * Filled from the package versionCode in onCreate; stays 0 if the lookup fails.
     */
    public static int localVersion = 0;

    public static int serverVersion = 0;

    public static String url = "";

    public static String downloadDir = "gw_mcheck_pad/";

    /**
     * Error-log upload endpoint, built once at class load by appending the upload path to the host
     * constant.
     */
    private static final String UPLOAD_URL = new StringBuilder(String.valueOf(Constants.RESHOST_TOMCAT)).append("/GW_RES/file/uploadFileList").toString(); //错误日志上传地址


    /**
     * 全局静态哈希表
     */
    private static Map<String, Object> globalStaticMap = new ConcurrentHashMap<String, Object>();

    /**
     * 静态 BaseAPP
     */
    private static BaseApplication instance;

    /**
     * Returns the object stored in onCreate; null before onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    // version name for app
    private String versionName = "1.0.0";
    /*********************************************
     * Attributes
     ********************************************/
    /**
     * global object lock 全局缓存区线程锁
     */
    private Object lockGlobalMap = new Object();

    /**
     * 用户 是否登陆了
     */
    private Boolean isLogin = false;

    /**
     * *** 全局数据 缓存 ***
     */
    private Map<String, Object> globalMap = new ConcurrentHashMap<String, Object>();

    /**
     * Holds tasks started by putAsyncTask; only tasks that were actually executed are added, and
     * clearAsyncTask empties it.
     */
    protected List<AsyncTask<Object, Integer, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Object, Integer, Boolean>>();


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance returns this object for everything that runs afterwards.
        instance = this;
        try {
            // On NameNotFoundException the defaults remain: localVersion 0 and versionName
            // "1.0.0".
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersion = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        // 错误消息收集器初始化
        HttpParameters params = new HttpParameters();
        // Parameters handed to LogCollector.init together with the upload URL; debug mode is
        // switched on before init.
        params.add("baseurl", "gw_mcheck/errlog/");
        params.add("key", "gw_mcheck_pad");
        LogCollector.setDebugMode(true);
        LogCollector.init(this.getApplicationContext(), UPLOAD_URL, params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public String getVersionName() {
        return versionName;
    }

    /*********************************************
     * Public
     ********************************************/

    /**
     * get static value.
     */
    public Object getStaticValue(String name) {
        // ConcurrentHashMap rejects null keys, so a null name throws NullPointerException here; an
        // absent key returns null.
        return globalStaticMap != null && globalStaticMap.containsKey(name) ? globalStaticMap.get(name) : null;
    }

    /**
     * set static value.
     */
    public void setStaticValue(String name, Object value) {
        // ConcurrentHashMap also rejects null values, so storing null throws rather than clearing
        // the entry.
        globalStaticMap.put(name, value);
    }

    /**
     * Returns null when unset, otherwise the stored object's toString().
     */
    public String getStaticValueString(String key) {
        Object o = this.getStaticValue(key);
        if (o == null) {
            return null;
        }
        return o.toString();
    }

    public void setStaticValueString(String key, String value) {
        this.setStaticValue(key, value);
    }

    /**
     * The session id lives in the static map and is not persisted, so it is lost when the process
     * ends.
     */
    public void setSessionId(String sid) {
        this.setStaticValueString(USER_SESSION, sid);
    }

    public String getSessionId() {
        return this.getStaticValueString(USER_SESSION);
    }


    /**
     * 设置主键ACCOUNTID
     */
    public void setAccountId(String accountId) {
        // Unlike the session id, the account id goes in the instance map, and its getter returns
        // "" rather than null when unset.
        this.setValue(ACCOUNT_ID, accountId);
    }

    /**
     * 读取主键ACCOUNTID
     */
    public String getAccountId() {
        return this.getStringValue(ACCOUNT_ID);
    }


    public void setOuId(String value) {
        this.setStaticValueString(OU_ID, value);
    }

    public String getOuId() {
        String ouId = this.getStaticValueString(OU_ID);
        return ouId;
    }

    /**
     * Written to both the static map and preferences, so the value is still found after clearAll
     * or a restart.
     */
    public void setNkUniqueId(String value) {
        this.setStaticValueString(NK_UNIQUEID, value);
        this.putSharedPreferences(NK_UNIQUEID, value);
    }

    public String getNkUniqueId() {
        String nk_uniqueid = this.getStaticValueString(NK_UNIQUEID);
        // Falls back to preferences when the map value is empty; a key missing there yields "".
        if (StringUtils.isEmpty(nk_uniqueid)) {
            nk_uniqueid = this.getSharedPreferences(NK_UNIQUEID);
        }
        return nk_uniqueid;
    }


    public void setNkNote(String value) {
        this.setStaticValueString(NK_NOTE, value);
        this.putSharedPreferences(NK_NOTE, value);
    }

    public String getNkNote() {
        String nk_note = this.getStaticValueString(NK_NOTE);
        if (StringUtils.isEmpty(nk_note)) {
            nk_note = this.getSharedPreferences(NK_NOTE);
        }
        return nk_note;
    }


    /**
     * Stored in both the instance map and preferences, but getUpdateDate reads only preferences.
     */
    public void setUpdateDate(String value) {
        this.setValue(UPDATE_DATE, value);
        this.putSharedPreferences(UPDATE_DATE, value);
    }

    public String getUpdateDate() {
        return this.getSharedPreferences(UPDATE_DATE);
    }

    /**
     * Same pattern as setUpdateDate: the getter ignores the map copy and reads preferences.
     */
    public void setConnMac(String value) {
        this.setValue(CONNMAC, value);
        this.putSharedPreferences(CONNMAC, value);
    }

    public String getConnMac() {
        return this.getSharedPreferences(CONNMAC);
    }


    public void setNkName(String value) {
        // Kept only in the static map, so the device name does not survive a restart.
        this.setStaticValueString(nk_name, value);
    }

    public String getNkName() {
        return this.getStaticValueString(nk_name).toString();
    }

    public void setUserId(String value) {
        this.setValue(USER_ID, value);
    }

    public String getUserId_2() {
        return this.getStringValue(USER_ID);
    }

    public void setUserName(String value) {
        this.setValue(USER_NAME, value);
    }

    public String getUserName() {
        return this.getStringValue(USER_NAME);
    }

    public void setUserNickName(String value) {
        this.setValue(USER_NICKNAME, value);
    }

    public String getUserNickName() {
        return this.getStringValue(USER_NICKNAME);
    }

    public void setUserHeadImg(String value) {
        this.setValue(USER_HEADIMG, value);
    }

    public String getUserHeadImg() {
        return this.getStringValue(USER_HEADIMG);
    }


    public void setArriveTime(String value) {
        this.setValue(ARRIVE_TIME, value);
    }

    public String getArriveTime() {
        return this.getStringValue(ARRIVE_TIME);
    }


    public void setLeaveTime(String value) {
        this.setValue(LEAVE_TIME, value);
    }

    public String getLeaveTime() {
        return this.getStringValue(LEAVE_TIME);
    }

    /**
     * Login state is a plain field: not persisted and not reset by clearAll.
     */
    public Boolean getIsLogin() {
        return this.isLogin;
    }

    public void setIsLogin(Boolean isLogin) {
        this.isLogin = isLogin;
    }

    /*********************************************
     * Global map
     ********************************************/

    private void setValue(String key, Object object) {
        // Writes take lockGlobalMap, the same lock as the getters, so a getter's containsKey and
        // get see one consistent state.
        synchronized (lockGlobalMap) {
            globalMap.put(key, object);
        }
    }


    public Object getValue(String key) {
        synchronized (lockGlobalMap) {
            return globalMap.containsKey(key) ? globalMap.get(key) : null;
        }
    }

    private void setStringValue(String key, String object) {
        synchronized (lockGlobalMap) {
            globalMap.put(key, object);
        }
    }

    private String getStringValue(String key) {
        synchronized (lockGlobalMap) {
            // Returns "" when the key is absent, otherwise the stored value's toString().
            return globalMap.containsKey(key) ? globalMap.get(key).toString() : "";
        }
    }

    /********************************************* Shared Preferences *******************************************/
    private void putSharedPreferences(String key, String value) {
        // A new SharedPreferencesUtil is created on each call; nothing is cached.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
        sharedPreferencesUtil.setValue(key, value);
    }

    private String getSharedPreferences(String key) {
        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(this);
        // A missing key yields the default "", so callers see "" rather than null.
        return preferencesUtil.getValue(key, "");
    }

    /********************************************* Clean data *******************************************/
    /**
     * Clean data
     */
    public void clearAll() {
        // Empties both maps; preferences are untouched, so preference-backed getters still return
        // their values.
        globalMap.clear();
        globalStaticMap.clear();
    }

    /********************************************* ASync Task *******************************************/
    /**
     * 添加异步操作
     */
    public void putAsyncTask(AsyncTask<Object, Integer, Boolean> asyncTask, Object... objects) {
        // With no network a toast is shown, and the task is neither executed nor recorded.
        if (!NetworkUtils.isNetworkAvailable(getInstance())) {
            CommonTools.showShortToast("未打开网络链接");
        } else {
            // execute returns the task itself, so the list holds the started task.
            mAsyncTasks.add(asyncTask.execute(objects));
        }
    }

    /**
     * 清除异步操作
     */
    protected void clearAsyncTask() {
        Iterator<AsyncTask<Object, Integer, Boolean>> it = mAsyncTasks.iterator();
        while (it.hasNext()) {
            AsyncTask<Object, Integer, Boolean> task = it.next();
            // Tasks already cancelled are skipped; cancel(true) lets a running task be
            // interrupted, and the list is emptied afterwards.
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }
        mAsyncTasks.clear();
    }

}
