/*
 * Shows a loading dialog with a fixed text under an icon that turns a full circle each second
 * while the dialog is on screen. The constructor builds the view and the rotation once. onStart
 * starts the spin and onStop clears it, so each show starts the turn from zero and a hidden dialog
 * leaves no animation running.
 */
package com.valritia.productions.gardenworld.mcheck.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.mcheck.R;

/**
 * Loading dialog: a turning icon above a text. Touching outside does not close it.
 */
public class FlippingLoadingDialog extends Dialog {

    private ImageView mIvIcon;
    private TextView mTvText;
    private RotateAnimation mAnimation;

    public FlippingLoadingDialog(Context context, String text) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_flipping_loading_diloag);
        // setContentView must run before these lookups, since they search the layout it inflated;
        // the casts rely on the two ids being an ImageView and a TextView.
        mIvIcon = (ImageView) findViewById(R.id.loadingdialog_fiv_icon);
        mTvText = (TextView) findViewById(R.id.loadingdialog_htv_text);
        mTvText.setText(text);
        setCanceledOnTouchOutside(false);

        // 图标绕中心匀速旋转
        mAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIvIcon.startAnimation(mAnimation);
    }

    @Override
    protected void onStop() {
        // The infinite rotation is cleared before super.onStop, so it ends together with the
        // dialog instead of continuing on a view that is no longer shown.
        mIvIcon.clearAnimation();
        super.onStop();
    }
}
