/*
 * Uploads the photo files of one attendance record through the multipart post base class, then
 * submits the record itself. On upload success the first returned server URL is stored on the
 * record, the local photo is removed and the record saved locally, and saveRecordToServer sends
 * the record from a background task queued on BaseApplication. When the server accepts it, the
 * local row is deleted.
 */
package com.valritia.productions.gardenworld.mcheck.components;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.mcheck.common.AttendanceWebService;
import com.valritia.productions.gardenworld.mcheck.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.mcheck.entity.AttendanceRecord;
import com.valritia.productions.gardenworld.mcheck.entity.CommonDao;
import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;

import java.io.File;
import java.util.List;

public class AttendanceMultiPost extends AbstractHttpMultipartPost{
	
    private static final String TAG = "AttendanceMultiPost";
	
	private AttendanceRecord record = null;
	
	public AttendanceMultiPost(
			List<String> urlStrings,
			AttendanceRecord record,
			Handler mHandler){
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.ATTENDANCE);
		
		this.record = record;
		super.showLoading = false;
	}

	@Override
	public void onPostExecuteSuccess(String urls) {
		if (!StringUtils.isEmpty(urls)){
			// The upload result is a JSON array of URLs and only its first element is kept, e.g.
			// ["a.jpg","b.jpg"] stores a.jpg as img_server.
			List<Object> list = JSON.parseArray(urls);
			if (list != null && list.size()>0){
				record.setImg_server(list.get(0).toString());
	    		File temporaryFile = new File(record.getImg_local());
	    		if (temporaryFile.exists()){
	    			temporaryFile.delete();
	    			record.setImg_local("");
		    		// img_local is cleared before insertOrReplace so the stored row does not point
		    		// at the deleted file.
		    		CommonDao.getDaoSession().getAttendanceRecordDao().insertOrReplace(record);
	    		}
	    		
	    		temporaryFile.delete();
			}
		}

		// Runs even when urls is empty, so the record is still sent, just without a server image.
		saveRecordToServer(record);
	}

	@Override
	public void afterFinishUp(String serverurls) {

	}
	
	@Override
	public void onPostExecutefiled() {
		
	}
	
	private void saveRecordToServer(AttendanceRecord record){
		BaseApplication.getInstance().putAsyncTask(
				new AsyncTask<Object,Integer,Boolean>(){

					AttendanceRecord record;
	        		
	        		@Override
	        		protected Boolean doInBackground(Object... param) {
	        			// The record arrives as the single execute argument passed after the task;
	        			// with no argument the task returns false.
	        			if (param == null || param.length ==0) return false;
	        			record = (AttendanceRecord)param[0];
	        			
	                	try {
	        				int response = AttendanceWebService.record(record);
	        				// Only a response of 1 counts as accepted: any photo left locally is
	        				// deleted and the record is removed from the local database. Other
	        				// values keep the local row but still return true, while an exception
	        				// is logged and returns false.
	        				if (response == 1){
	        		    		if (!StringUtils.isEmpty(record.getImg_local())){
	        		    			File temporaryFile = new File(record.getImg_local());
	        		    			if(temporaryFile.exists()){
	        		    				temporaryFile.delete();
		        		    			record.setImg_local("");
		        		    			CommonDao.getDaoSession().getAttendanceRecordDao().insertOrReplace(record);
	        		    			}
	        		    			temporaryFile.delete();
	        		    		}
		        		    		    			
	        		    		CommonDao.getDaoSession().getAttendanceRecordDao().delete(record);
	        				}
	        				return true;
	        			}
	        			catch(Exception e){
	            			Log.e(TAG,"error:" + e.getMessage());
	        				return false;
	        			}
	        		}						
				}
				,record
				);	
	}
}
