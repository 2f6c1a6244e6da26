/*
 * Stand-in for the USB webcam's native library "ImageProc" (libImageProc.so), written for this
 * project. com.camera.simplewebcam.CameraPreview loads it with System.loadLibrary("ImageProc").
 * On a device it opens /dev/videoN and decodes frames into a Bitmap; this host has no USB camera,
 * so prepareCamera and prepareCameraWithBase report -1 and CameraPreview falls back to
 * android.hardware.Camera. The other calls have nothing to do.
 */
#include <jni.h>

/* 打开 /dev/video<videoid>：没有 USB 摄像头，返回 -1 */
JNIEXPORT jint JNICALL
Java_com_camera_simplewebcam_CameraPreview_prepareCamera(JNIEnv *env, jobject thiz, jint videoid)
{
	(void) env; (void) thiz; (void) videoid;
	return -1;
}

/* 从 videobase 起查找摄像头：没有 USB 摄像头，返回 -1 */
JNIEXPORT jint JNICALL
Java_com_camera_simplewebcam_CameraPreview_prepareCameraWithBase(JNIEnv *env, jobject thiz,
		jint videoid, jint videobase)
{
	(void) env; (void) thiz; (void) videoid; (void) videobase;
	return -1;
}

/* 读取一帧：没有打开的摄像头，无事可做 */
JNIEXPORT void JNICALL
Java_com_camera_simplewebcam_CameraPreview_processCamera(JNIEnv *env, jobject thiz)
{
	(void) env; (void) thiz;
}

/* 把当前帧写入 bitmap：没有帧，bitmap 保持不变 */
JNIEXPORT void JNICALL
Java_com_camera_simplewebcam_CameraPreview_pixeltobmp(JNIEnv *env, jobject thiz, jobject bitmap)
{
	(void) env; (void) thiz; (void) bitmap;
}

/* 关闭摄像头：没有打开的摄像头 */
JNIEXPORT void JNICALL
Java_com_camera_simplewebcam_CameraPreview_stopCamera(JNIEnv *env, jobject thiz)
{
	(void) env; (void) thiz;
}
