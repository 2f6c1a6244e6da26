package com.valritia.productions.gardenworld.mcheck.utils;

import android.util.Log;

import com.valritia.productions.gardenworld.mcheck.common.BindItem;
import com.valritia.productions.gardenworld.mcheck.common.Webservice;
import com.valritia.productions.gardenworld.mcheck.entity.ChildTemperature;
import com.valritia.productions.gardenworld.mcheck.entity.ChildTemperatureDaoHelper;

import java.text.SimpleDateFormat;
import java.util.UUID;

/**
 * 上传本地保存（未同步）的晨检体温记录
 */
public class UploadAttendanceRecordUtil {

	private static final String TAG = "UploadAttendanceRecordUtil";

	/**
	 * Sends one kept reading with the same fields as the morning-check screen. When the server
	 * takes it the row is saved again with status true, so it is no longer pending; on failure it
	 * stays pending for the next run. Runs on the sync service's timer thread.
	 */
	public static void updateTemperRecord(ChildTemperature childTemperature) {
		try {
			// A new formatter for each call, because SimpleDateFormat is not thread-safe. If
			// checktime does not match this pattern, parsing throws, and the row stays pending.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			BindItem bindItem = new BindItem();
			// A new random id is made on every attempt.
			bindItem.put("id", UUID.randomUUID().toString());
			bindItem.put("checktime", formatter.parse(childTemperature.getChecktime()));
			bindItem.put("child_id", childTemperature.getChildid());
			bindItem.put("temperature", childTemperature.getTemperature());
			bindItem.put("symptom", childTemperature.getSymptom());
			Webservice.SaveData("ChildTemperature", bindItem);

			// 上传成功，标记为已同步
			childTemperature.setStatus(true);
			ChildTemperatureDaoHelper.saveChildTemperature(childTemperature);
		} catch (Exception e) {
			// Every exception is caught here, so a caller looping over pending rows goes on to the
			// next one.
			Log.e(TAG, "体温记录上传失败:" + e.getMessage());
		}
	}
}
