/*
 * Shows the app's version and plays a loading animation on a progress image. When that animation
 * ends it starts a log upload, opens LoginActivity and finishes itself, so the splash lasts as
 * long as the animation resource runs. The views are looked up in initActivity and used in
 * initViews, so initViews depends on initActivity having run first.
 */
package com.valritia.productions.gardenworld.mcheck.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.log.LogCollector;
import com.valritia.productions.gardenworld.mcheck.ui.activity.LoginActivity;
import com.valritia.productions.gardenworld.mcheck.ui.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    private TextView tvVersion;
    private ImageView ivProgress;
    
    public SplashActivity() {
        super(R.layout.activity_splash);
    }

    @Override
    protected void initActivity() {
        // Calls the base setup before the lookups, because the ids are resolved against the layout
        // passed to the base constructor.
        super.initActivity();

        tvVersion = (TextView) findViewById(R.id.tvVersion);
        ivProgress = (ImageView) findViewById(R.id.ivProgress);
    }

    @Override
    protected void initViews() {
        tvVersion.setText(baseApplication.getVersionName());

        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_progress);
        // The listener is attached before the animation is set on the view, so the end callback is
        // in place before the animation can run.
        loadingAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	LogCollector.upload(true);
                startActivity(LoginActivity.class);
                // Finishing after starting the login screen removes the splash from the back
                // stack, so Back from login does not return here.
                finish();
            }
            
        });
        ivProgress.setAnimation(loadingAnimation);
    }

    @Override
    protected void initEvents() {
    }
    
}
