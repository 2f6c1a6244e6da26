package com.valritia.productions.gardenworld.mcheck.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.valritia.productions.gardenworld.mcheck.AppManager;
import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.ui.dialog.FlippingLoadingDialog;

import java.util.Map;

/**
 * Base of every screen. The layout given to the constructor is set in onCreate, then
 * initActivity, initViews and initEvents run in that order.
 */
public abstract class BaseActivity extends Activity {

    private static final String DEFAULT_LOADING_TEXT = "请稍后...";

    protected BaseApplication baseApplication;

    /**
     * 屏幕宽度、高度（像素）
     */
    protected int mScreenWidth;
    protected int mScreenHeight;

    /**
     * 加载中对话框
     */
    protected volatile FlippingLoadingDialog mLoadingDialog;

    private final int layoutResId;

    public BaseActivity(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the init hooks run, so findViewById works in them.
        setContentView(layoutResId);
        baseApplication = (BaseApplication) getApplication();
        // 获取屏幕宽高
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        // Registered on create and again on every resume, so the activity held is the one last
        // shown.
        AppManager.getInstance().setMainActivity(this);
        initActivity();
        initViews();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getInstance().setMainActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared only when still registered, so destroying a background activity leaves the shown
        // one in place.
        if (AppManager.getInstance().getMainActivity() == this) {
            AppManager.getInstance().setMainActivity(null);
        }
        super.onDestroy();
    }

    /**
     * Runs first after the layout is set; subclasses find their views here. Does nothing by
     * default.
     */
    protected void initActivity() {
    }

    /** 初始化控件 */
    protected abstract void initViews();

    /** 绑定事件 */
    protected abstract void initEvents();

    /**
     * 跳转到指定Activity
     */
    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * Shows the loading dialog with the text, or a default text when it is null. Replaces a
     * dialog already shown.
     */
    protected void showLoadingDialog(String text) {
        // An earlier dialog is dismissed first so that it is not left showing with no reference.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Unlike dismissLoadingDialog, this does not switch threads; callers call it on the UI
        // thread.
        mLoadingDialog = new FlippingLoadingDialog(this, text == null ? DEFAULT_LOADING_TEXT : text);
        mLoadingDialog.show();
    }

    /**
     * Dismisses the loading dialog; may be called from any thread, and does nothing when none is
     * shown.
     */
    protected void dismissLoadingDialog() {
        // A local copy, so a dialog assigned meanwhile by another call is not the one dismissed.
        final FlippingLoadingDialog dialog = mLoadingDialog;
        if (dialog == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            // 非UI线程时交给UI线程关闭
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    protected boolean isShowingLoadingDialog() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    /**
     * 添加异步任务：以param为参数执行
     */
    @SuppressWarnings("unchecked")
    protected void putAsyncTask(AsyncTask<Map<String, Object>, Integer, Boolean> asyncTask, Map<String, Object> param) {
        // An AsyncTask runs only once; passing a task that has already been executed throws
        // IllegalStateException.
        asyncTask.execute(param);
    }
}
