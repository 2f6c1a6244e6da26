/*
 * Saves a captured camera frame as a JPEG under Constants.IMAGE_ATTENDANCE with a random UUID file
 * name, records that path on the attendance record and sends the record to the given handler. The
 * message is sent from the finally block, so it goes out even when decoding or writing failed; in
 * that case img_local keeps whatever value it had before.
 */
package com.valritia.productions.gardenworld.mcheck.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valritia.productions.gardenworld.mcheck.config.Constants;
import com.valritia.productions.gardenworld.mcheck.entity.AttendanceRecord;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class AttendancePictureCallback implements Camera.PictureCallback {
    private static final String TAG = "AttendancePictureCallback";

    private AttendanceRecord record = null;
    private Handler afterTakePictureHandler = null;
    
    public AttendancePictureCallback(AttendanceRecord record,Handler afterTakePictureHandler){
    	this.record = record;
    	this.afterTakePictureHandler = afterTakePictureHandler;
    }


    @Override
    public void onPictureTaken(byte[] _data, Camera _camera) {
            // The raw picture bytes are decoded into a bitmap and compressed again rather than
            // written to disk as received.
            Bitmap bm = BitmapFactory.decodeByteArray(_data, 0, _data.length);
            String strCaptureFilePath = Constants.IMAGE_ATTENDANCE+ UUID.randomUUID().toString()+".jpg";
            File myCaptureFile = new File(strCaptureFilePath);
            BufferedOutputStream bos = null;
            try {
                    bos =new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                    // Quality 80 on the JPEG scale of 0 to 100.
                    bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    bos.flush();
                    bos.close();
                    // The path is set only after the stream has been flushed and closed without an
                    // exception.
                    record.setImg_local(strCaptureFilePath);
            } catch (Exception e) {
                Log.e(TAG, "error:" + e.getMessage());
                Log.e(TAG, e.toString());
            }
            finally{
            	// 异常时也关闭文件流
            	if (bos != null) {
            		try {
            			bos.close();
            		} catch (IOException e) {
            		}
            	}
            	// The message carries the record as obj; its what and arg fields stay at their
            	// defaults.
            	Message message = new Message();
            	message.obj = record;
            	afterTakePictureHandler.sendMessage(message);
            }
    }



}
