/*
 * Shows the USB camera layout, supplied to BaseActivity through the constructor; initViews looks
 * up the surface view and keeps its holder, while initEvents does nothing. None of the fields is
 * used beyond that lookup in this class.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.camera.simplewebcam.CameraPreview;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.mcheck.ui.view.ICamera;

public class UsbCameraActivity extends BaseActivity {

	SurfaceView mSurfaceView01;
	SurfaceHolder mSurfaceHolder01;
	CameraPreview cp;
	ICamera mCamera;

	public UsbCameraActivity() {
		super(R.layout.activity_usbcamera);
	}

	@Override
	protected void initViews() {
		mSurfaceView01 = (SurfaceView) findViewById(R.id.mSurfaceView1);
		mSurfaceHolder01=this.mSurfaceView01.getHolder();
	}

	@Override
	protected void initEvents() {
	}

}
