/*
 * Shows a live camera picture on a SurfaceView and saves a still of it as a JPEG for an attendance
 * record. When the surface is created it first tries a USB camera through the native ImageProc
 * methods. If that works, a background thread keeps having native code fill a 640x480 bitmap and
 * draws it centred and scaled to the surface. Otherwise it falls back to the Android Camera API,
 * with a 320x240 preview drawn straight to the holder. Capture and drawing share the bitmap under
 * bmpLock, and the isTakePic and shouldStop flags coordinate capture and surface teardown with the
 * loop.
 */
package com.camera.simplewebcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valritia.productions.gardenworld.mcheck.components.AttendancePictureCallback;
import com.valritia.productions.gardenworld.mcheck.config.Constants;
import com.valritia.productions.gardenworld.mcheck.entity.AttendanceRecord;
import com.valritia.productions.gardenworld.mcheck.utils.CommonTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A simple wrapper around a Camera and a SurfaceView that renders a centered preview of the Camera
 * to the surface.
 */
public class CameraPreview extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {

    /**
     * Size of the frame bitmap the native code fills; its 4:3 ratio also drives the letterbox
     * arithmetic in run().
     */
    static final int IMG_WIDTH = 640, IMG_HEIGHT = 480;
    static final String TAG = "CameraPreview";
    private static final boolean DEBUG = true;

    protected Context context;

    Thread mainLoop = null;
    /**
     * Shared frame buffer, written by pixeltobmp in the loop and compressed by takePicture, each
     * only while holding bmpLock.
     */
    private Bitmap bmp = null; // 图像刷新
    Lock bmpLock = new ReentrantLock(); // 图像刷新锁

    private SurfaceHolder holder; // surface
    /**
     * True only between a successful startPreview in initCamera and stopPreview in resetCamera; it
     * keeps initCamera from opening or previewing twice.
     */
    private boolean bIfPreview = false; // 判断当前预览状态
    /**
     * Set in surfaceCreated when the native prepare returns anything but -1; it picks the USB or
     * Android Camera path in the other methods and keeps the loop in run() alive.
     */
    private boolean usbCameraExists = false; //USB摄像头存在

    /**
     * While true the render loop does no work, so takePicture can compress the bitmap without it
     * changing; volatile because it is set from another thread.
     */
    private volatile boolean isTakePic = false; // 图像采集
    /**
     * Handshake with the loop: surfaceDestroyed sets it and waits, and the loop clears it after
     * its current frame and exits, signalling that the native camera can be stopped.
     */
    private volatile boolean shouldStop = false; // 线程退出标志


    private int cameraId = 0;//USB摄像头编号
    private int cameraBase = 0;

    /**
     * The layout is computed on the first loop pass once the view has a size; a winWidth of 0
     * means it has not been computed yet.
     */
    private int winWidth = 0, winHeight = 0;
    private int dw, dh;
    private float rate;
    private Rect rect;

    /**
     * Every message posted to this handler runs initCamera on the thread that built the view,
     * which lets the Android camera be set up again from elsewhere.
     */
    private Handler initCamerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            initCamera();
        }

    };

    int count = 0;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Log.d("WebCam", "CameraPreview constructed");
        setFocusable(true);

        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("WebCam", "surfaceCreated");
        if (bmp == null)
            bmp = Bitmap.createBitmap(IMG_WIDTH, IMG_HEIGHT,
                    Bitmap.Config.ARGB_8888);
        // Native prepare with the configured device number and base; -1 means no USB camera, so
        // the built-in camera is opened instead.
        if (prepareCameraWithBase(cameraId, cameraBase) != -1) {   //创建Webcam
            usbCameraExists = true;
        }

        if (usbCameraExists) {
            mainLoop = new Thread(this);
            mainLoop.start(); //创建线程，反复刷新surface
        } else {
            initCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.d("WebCam", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("WebCam", "surfaceDestroyed");
        if (usbCameraExists) {
            shouldStop = true;
            // Polls every 100 ms until the render thread clears the flag, so stopCamera never runs
            // while processCamera or pixeltobmp are in use.
            while (shouldStop) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
            stopCamera();
        } else {
            try {
                // Android path: if the camera never opened, mCamera01 is null and the exception is
                // caught and printed.
                mCamera01.stopPreview();
                mCamera01.release();
                mCamera01 = null;
                Log.i(TAG, "Surface Destroyed");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void run() {
        while (usbCameraExists) { //如果有USB摄像头
            // While a capture is in progress the loop skips locking, so the saved frame is the
            // last one drawn.
            if (isTakePic) //采集图像
                continue;
            try {
                bmpLock.lock();
                Log.i(TAG, "loop");

                if (winWidth == 0) {
                    winWidth = this.getWidth();
                    winHeight = this.getHeight();
                    // Integer math example: for 800x1280, 800*3/4=600 <= 1280, so
                    // dh=(1280-600)/2=340 and rect is 0,340 to 799,939. For 1280x800 the else
                    // branch gives dw=(1280-1066)/2=107 and rect 107,0 to 1172,799.
                    if (winWidth * 3 / 4 <= winHeight) { //横向全屏按比例顶边展示
                        // 显示窗口居中
                        dw = 0;
                        dh = (winHeight - winWidth * 3 / 4) / 2;
                        rate = winWidth / (float) IMG_WIDTH;
                        rect = new Rect(dw, dh,
                                dw + winWidth - 1, dh + winWidth * 3 / 4 - 1);
                    } else {   //纵向居中展示,左边和右边留空
                        dw = (winWidth - winHeight * 4 / 3) / 2;
                        dh = 0;
                        rate = winHeight / (float) IMG_HEIGHT;
                        rect = new Rect(dw, dh,
                                dw + winHeight * 4 / 3 - 1, dh + winHeight - 1);
                    }
                }
                // Order matters: processCamera grabs a frame natively, pixeltobmp copies it into
                // bmp, then the bitmap is scaled into rect.
                processCamera();
                pixeltobmp(bmp);
                Canvas canvas = getHolder().lockCanvas(); //锁定SurfaceView的显示区域，获取画布
                // lockCanvas can return null while the surface is not ready; the frame is then
                // simply not shown.
                if (canvas != null) {
                    canvas.drawBitmap(bmp, null, rect, null);
                    getHolder().unlockCanvasAndPost(canvas); //更新到屏幕显示，并更新完解锁
                }
                // Checked after drawing, so the current frame completes before exit; clearing the
                // flag releases the wait in surfaceDestroyed.
                if (shouldStop) { // 退出
                    shouldStop = false;
                    Log.i(TAG, "break");
                    break;
                }
            } catch (Exception e) {
                // Errors are logged and the loop carries on; the finally block still releases
                // bmpLock.
                Log.e(TAG, "error:" + e.getMessage());
            } finally {
                bmpLock.unlock();
            }
        }
        Log.i(TAG, "线程退出12");
    }

    /**
     * Native methods implemented in the ImageProc library loaded by the static block below.
     */
    public native int prepareCamera(int videoid);

    public native int prepareCameraWithBase(int videoid, int videobase);

    public native void processCamera();

    public native void pixeltobmp(Bitmap bitmap);

    public native void stopCamera();

    /**
     * Stops only the built-in camera's preview and clears bIfPreview, so initCamera runs its setup
     * steps again.
     */
    public void resetCamera() {
        if (!usbCameraExists && mCamera01 != null && bIfPreview) {
            mCamera01.stopPreview();
            Log.i(TAG, "stopPreview");
            bIfPreview = false;
        }
    }

    // 自定义Camera
    private Camera mCamera01;

    // 初始化Camera
    public void initCamera() {
        if (!bIfPreview) {
            try {
                // 打开编号最大的摄像头
                int cameraId = Camera.getNumberOfCameras() - 1;
                mCamera01 = Camera.open(cameraId);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        if (mCamera01 != null && !bIfPreview) {
            try {
                Log.i(TAG, "inside the camera");
                mCamera01.setPreviewDisplay(holder);
                Camera.Parameters params = mCamera01.getParameters();
                params.setPictureFormat(ImageFormat.JPEG);

                // The supported sizes are only logged; 320x240 is requested anyway, and if
                // setParameters rejects it the inner catch logs it and the preview does not start.
                List<Camera.Size> sizeList = params.getSupportedPreviewSizes();
                try {
                    if (sizeList != null) {
                        for (int i = 0; i < sizeList.size(); i++) {
                            Log.i(TAG, sizeList.get(i).height + "/" + sizeList.get(i).width);
                        }
                    }
                    params.setPreviewSize(320, 240);

                    List<Camera.Size> sizeListPicture = params.getSupportedPictureSizes();
                    try {
                        if (sizeListPicture != null) {
                            for (int i = 0; i < sizeListPicture.size(); i++) {
                                Log.i(TAG, sizeListPicture.get(i).height + "/" + sizeListPicture.get(i).width);
                            }
                        }
                        params.setPictureSize(320, 240);
                        mCamera01.setParameters(params);
                        mCamera01.setPreviewDisplay(holder);
                        mCamera01.startPreview();
                        bIfPreview = true;
                        Log.i(TAG, "startPreview");
                    } catch (Exception ex) {
                        Log.i(TAG, ex.toString());
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    CommonTools.showLongToast("initCamera error.");
                    ex.printStackTrace();
                }
            } catch (IOException e) {
                // An IOException from setPreviewDisplay releases the camera and clears the field
                // so a later call can open it again.
                mCamera01.release();
                mCamera01 = null;
                Log.i(TAG, e.toString());
                CommonTools.showLongToast("初始化摄像头失败:" + e.toString());
                e.printStackTrace();
            }

        }
    }

    // 释放Camera
    public void releaseCamera() {
        if (!usbCameraExists)
            mCamera01.release();
    }

    static {
        // Runs once at class initialisation, before any native method can be called.
        System.loadLibrary("ImageProc");
    }

    private Camera.PictureCallback jpegCallback = null;
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] _data, Camera _camera) {
        }
    };


    /**
     * The USB path saves the current preview bitmap and sends the record to the handler itself;
     * the Android path hands the record to AttendancePictureCallback.
     */
    public void takePicture(AttendanceRecord attendanceRecord, Handler saveAttendanceRecordHandler) {
        new File(Constants.IMAGE_ATTENDANCE).mkdirs();
        if (usbCameraExists) {
            // Pauses the render loop before taking the lock, so the loop stops competing for it.
            isTakePic = true;

            // A random UUID gives each capture its own file in the attendance image folder.
            String strCaptureFilePath = Constants.IMAGE_ATTENDANCE + UUID.randomUUID().toString() + ".jpg";
            File myCaptureFile = new File(strCaptureFilePath);
            // Waits for the loop to finish drawing its current frame, so the bitmap is not half
            // updated.
            bmpLock.lock();
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(
                        new FileOutputStream(myCaptureFile));
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();

                // The path is set only after the JPEG is written; if writing fails, the record is
                // still sent, just without an image path.
                attendanceRecord.setImg_local(strCaptureFilePath);

            } catch (Exception e) {
                Log.e(TAG, "error:" + e.getMessage());
            } finally {
                // 异常时也关闭文件流
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
                // The flag and lock are released before messaging, so the preview resumes whether
                // or not saving worked.
                isTakePic = false;
                bmpLock.unlock();
                // 发送消息通知更新
                Message msg = new Message();
                msg.obj = attendanceRecord;
                saveAttendanceRecordHandler.sendMessage(msg);
            }
        } else {

            // 拍照回调
            jpegCallback = new AttendancePictureCallback(attendanceRecord, saveAttendanceRecordHandler);
            // With a preview running, the JPEG goes to the callback built above; otherwise the
            // record is sent at once with no picture.
            if (mCamera01 != null && bIfPreview) {
                mCamera01.takePicture(shutterCallback, rawCallback, jpegCallback);
            } else {
                // 发送消息通知更新
                Message msg = new Message();
                msg.obj = attendanceRecord;
                saveAttendanceRecordHandler.sendMessage(msg);
            }
        }
    }

    public boolean isUsbCameraExists() {
        return usbCameraExists;
    }
}
