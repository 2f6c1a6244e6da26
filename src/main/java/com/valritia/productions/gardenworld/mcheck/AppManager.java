package com.valritia.productions.gardenworld.mcheck;

import android.app.Activity;

/**
 * Keeps the activity that is currently in front, so code without its own context (for example
 * AbstractHttpMultipartPost) can show dialogs on it. BaseActivity reports itself here.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    /**
     * 当前在前台的Activity
     */
    private volatile Activity mainActivity;

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * The activity in front, or null when none is open.
     */
    public Activity getMainActivity() {
        return mainActivity;
    }

    /**
     * Called by BaseActivity when it comes to the front, and with null when the one in front is
     * destroyed.
     */
    public void setMainActivity(Activity activity) {
        this.mainActivity = activity;
    }
}
