/*
 * Runs a background schedule that uploads temperature records not yet sent to the server. The
 * first start creates a Timer. Its task reads the unsynced records from the temperature DAO and
 * hands each one to the upload utility. Destroying the service cancels the Timer, which ends the
 * schedule. Bound callers get the service instance back through LocalBinder.
 */
package com.valritia.productions.gardenworld.mcheck.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.valritia.productions.gardenworld.mcheck.entity.ChildTemperature;
import com.valritia.productions.gardenworld.mcheck.entity.ChildTemperatureDaoHelper;
import com.valritia.productions.gardenworld.mcheck.utils.UploadAttendanceRecordUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于同步数据的后台服务
 */
public class SynchronousDataService extends Service {

	private static final String TAG = "SynchronousDataService";
	private IBinder binder = new LocalBinder();
	private Boolean checkCard = false;
	private boolean synchronousData = false;
	private boolean synchronousTemperData = false;
	private Timer timer;
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	public class LocalBinder extends Binder {
		SynchronousDataService getService() {
			return SynchronousDataService.this;
		}

	}
	
	/**
	 * Only the first start call creates the Timer; a later one keeps that sync schedule, which ends
	 * when the service is destroyed.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		//同步计划已在运行时不再重复创建
		if (timer != null) {
			return;
		}
		//同步体温数据
		timer = new Timer();
		TimerTask task = new TimerTask() {  
	        @Override
	        public void run() {  
	           
	            // The flag is set before the upload and cleared after it, so a run that overlaps
	            // an unfinished one does nothing. Timer runs its tasks on a single thread.
	            if(!synchronousTemperData){
	            	//防止上一次同步未结束时重复执行
	            	synchronousTemperData = true;
	            	//同步数据库中的体温数据
	            	synchronousTemperRecord();
	            	synchronousTemperData = false;
	            }
	        }  
	    }; 
	    //20分钟执行一次同步体温数据
	    timer.schedule(task, 1000L, 1200000L);  
	}
	
	@Override
	public void onDestroy() {
		//服务销毁时取消同步定时器
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	private void synchronousTemperRecord() {
		
		// The lookup runs twice, once for the null check and once for the list. An empty list
		// passes the check, and the loop then does nothing.
		if (ChildTemperatureDaoHelper.getChildTemperatureFail(false) != null) {
			//获取所有未同步至服务器的体温记录，上传服务器
			List<ChildTemperature> childTemperatureList = ChildTemperatureDaoHelper.getChildTemperatureFail(false);
			for(int i = 0; i < childTemperatureList.size(); i++){
				// Records are uploaded one at a time in list order on the timer thread.
				UploadAttendanceRecordUtil.updateTemperRecord(childTemperatureList.get(i));
			}
		}

	}

}
