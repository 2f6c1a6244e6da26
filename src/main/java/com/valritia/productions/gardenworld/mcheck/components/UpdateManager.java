/*
 * Checks a remote update service for a newer app version and, if one exists, starts UpdateService
 * to download it. checkUpdate posts updateThread to the handler with a two-second delay; UpdateApp
 * then sends an async GET with the local version appended to the update URL, and its response
 * handler reads versioncode, versionurl and versioninfo from the parsed reply and passes them to
 * checkVersion. The handler also runs a countdown that retitles the update dialog on each message
 * and dismisses it on the sixth.
 */
package com.valritia.productions.gardenworld.mcheck.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.mcheck.common.HttpClientUtil;
import com.valritia.productions.gardenworld.mcheck.common.LoadDatahandler;
import com.valritia.productions.gardenworld.mcheck.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.mcheck.service.UpdateService;
import com.valritia.productions.gardenworld.mcheck.utils.CommonTools;

import java.util.Map;
import java.util.Timer;

public class UpdateManager {
	
	BaseApplication baseApplication;
	private static final String URL_UPDATEVERSION = "http://update.example:8091/rest/update/maa/gw_mcheck_pad";
	private static final String URL_UPDATEMAPP = "http://update.example:8091/rest/update/maa/gw_mcheck_pad/";
	
	private Activity activity;
	/**
	 * When true, a toast says the app is already current; when false, a no-update result stays
	 * silent.
	 */
	private boolean showNoUpdateMsg = false;
	private Timer timer;
	private Dialog dialog;
	/**
	 * Count of countdown ticks shown so far, set back to zero when the countdown ends or a
	 * download starts.
	 */
	private int seconds = 0;
		
	public UpdateManager(Activity activity){
		this.activity=activity;
	}
	
	public void setShowNoUpdateMsg(boolean showNoUpdateMsg){
		this.showNoUpdateMsg = showNoUpdateMsg;
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only arg1 equal to 1 is a countdown tick; arg2 picks the step, 0 to 4 showing 5 down
			// to 1 seconds left and 5 closing the dialog.
			if(msg.arg1==1){
				
				// If the dialog is gone or hidden, the counter resets and the timer is cancelled
				// before the step is applied.
				if(dialog==null||!dialog.isShowing()){
					seconds=0;
					timer.cancel();
				}
				
				switch (msg.arg2) {
				case 0:
					dialog.setTitle("软件升级(5秒后自动关闭)");
					seconds++;
					break;
				case 1:
					dialog.setTitle("软件升级(4秒后自动关闭)");
					seconds++;
					break;
				case 2:
					dialog.setTitle("软件升级(3秒后自动关闭)");
					seconds++;
					break;
				case 3:
					dialog.setTitle("软件升级(2秒后自动关闭)");
					seconds++;
					break;
				case 4:
					dialog.setTitle("软件升级(1秒后自动关闭)");
					seconds++;
					break;
				case 5:
					seconds=0;
					
					dialog.dismiss();
					timer.cancel();
					break;
				}

			}
		}
    };	
    
	private Runnable updateThread=new Runnable() {
		public void run() {
			UpdateApp();
		}
	};
	
	public void checkUpdate(){
		handler.postDelayed(updateThread, 2000);
	}

	private void UpdateApp(){
		LoadDatahandler datahandler = new LoadDatahandler(){
			@Override
			public void onSuccess(PssGenericResponse data) {
				// An empty reply, which parses to null, is treated as no update being available.
				if (data.getConcreteDataObject() == null){
					if (showNoUpdateMsg){
						CommonTools.showShortToast("您当前使用的已是最新版本，无需升级！");    						
					}
				}
				else{
					Map<String,String> config = (Map<String,String>)data.getConcreteDataObject();
					// versioncode must be an integer string; otherwise parseInt throws
					// NumberFormatException inside this callback.
					int versioncode = Integer.parseInt(CommonTools.getStringByMap(config, "versioncode"));
					String url = CommonTools.getStringByMap(config,"versionurl");
					String versioninfo = CommonTools.getStringByMap(config,"versioninfo");
					baseApplication = (BaseApplication)activity.getApplication(); 
					BaseApplication.serverVersion = versioncode;
					checkVersion(versioncode, url , versioninfo);
				}
			}	
			
			@Override
			public void onFailure(String error,String message) {
				CommonTools.showLongToast(message);
				
			}				
		};
	
    	GenericResponseHandler responseHandler = new GenericResponseHandler(activity,datahandler,false);
    	// The local version is appended to the path, e.g. version 12 requests the base update URL
    	// followed by 12.
    	HttpClientUtil.asyncGet(URL_UPDATEMAPP+BaseApplication.localVersion, null, responseHandler);
	}

    
	private void checkVersion(int servervison, String url ,String versioninfo) {
		baseApplication = (BaseApplication)activity.getApplication();
		//服务器版本大于本地版本，更新
		if (BaseApplication.localVersion<servervison) {
		    seconds = 0;
			Intent updateIntent=new Intent(activity,UpdateService.class);
			// UpdateService gets the app id string and the download URL as the app_name and
			// down_url extras.
			updateIntent.putExtra("app_name", activity.getResources().getString(R.string.app_id));
			updateIntent.putExtra("down_url", url);
			activity.startService(updateIntent);	
		} else {
			if (showNoUpdateMsg){
				CommonTools.showShortToast("您当前使用的已是最新版本，无需升级！");    				
			}
		}
	}
}
