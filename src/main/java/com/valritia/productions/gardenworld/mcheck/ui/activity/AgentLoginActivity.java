/*
 * Agent login screen that checks both fields are filled, optionally remembers the account and
 * password in shared preferences, and sends them to web service "50" together with the device IP
 * and device id. Those two values are written into static GlobalVariables in initViews, before any
 * login can run, and the background task reads them from there. An AsyncTask makes the request and
 * reports back to the UI thread only through publishProgress codes. A reply carrying SESSION_ID
 * stores the session on BaseApplication and opens AgentNurseryActivity.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.common.GlobalVariables;
import com.valritia.productions.gardenworld.mcheck.common.WebserviceAgent;
import com.valritia.productions.gardenworld.mcheck.common.io.output.WebserviceResponse;
import com.valritia.productions.gardenworld.mcheck.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.mcheck.utils.CommonTools;
import com.valritia.productions.gardenworld.mcheck.utils.CryptoTools;
import com.valritia.productions.gardenworld.mcheck.utils.DeviceUtil;
import com.valritia.productions.gardenworld.mcheck.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.mcheck.utils.TextToSpeechUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class AgentLoginActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "AgentLoginActivity";
    // 登陆用户账号密码文件
    private SharedPreferencesUtil sharedPreferencesUtil;
    
	private EditText loginaccount;
	private EditText loginpassword;
	private CheckBox isRember;
	private Button login;
	private ImageView ivRemove;
	
	public AgentLoginActivity() {
        super(R.layout.activity_agent_login);
    }
	
	@Override    
    protected void onCreate(Bundle savedInstanceState) {        
        // 设置无标题    
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 启用语音
        TextToSpeechUtil.getInstance();
        // 继续创建        
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void initViews() {
        // 在主界面中获取IP
		getGlobalVariablesIp();
        // 在主界面中获取DeviceId
        getGlobalVariablesDeviceId();
        // 建立账号密码文件
        sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
        // 初始化控件
        loginaccount=(EditText)findViewById(R.id.loginaccount);
		loginpassword=(EditText)findViewById(R.id.loginpassword);
		isRember=(CheckBox)findViewById(R.id.isrember);
		login=(Button)findViewById(R.id.login);
		ivRemove = (ImageView)findViewById(R.id.ivRemove);
		// 点击时弹出移除账号图标
		login.setOnClickListener(this);
		isRember.setOnClickListener(this);
		ivRemove.setOnClickListener(this);
		loginaccount.setOnClickListener(this);
		loginaccount.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus drives the remove icon: it is visible only while the account field has
				// focus.
				if (hasFocus){ 
					ivRemove.setVisibility(View.VISIBLE);
				}else{
					ivRemove.setVisibility(View.GONE);
				}
			}
		});
		// 记住密码设置
		isRember.setChecked(sharedPreferencesUtil.getValue("user_rememberpass", true));
		// The remember flag defaults to true when it has never been stored, so a first launch
		// starts with the box checked and the (empty) saved credentials filled in.
		if(isRember.isChecked()){
			loginaccount.setText(sharedPreferencesUtil.getValue("user_no", ""));
			loginpassword.setText(sharedPreferencesUtil.getValue("user_pass", ""));
			// Writing true here stores the key even when the value above came from the default, so
			// later reads find a real entry.
			sharedPreferencesUtil.setValue("user_rememberpass", true);
		}

    }
	
	@Override
    protected void initEvents() {
	}
	
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
    	// 用户名
        case R.id.loginaccount:
        	// Tapping the field shows the icon even when it already had focus and the focus
        	// listener did not fire again.
        	if(!ivRemove.isShown()){
        		ivRemove.setVisibility(View.VISIBLE);
        	}
            break;
        // 删除按钮
        case R.id.ivRemove:
            onRemove(v);
            break;
        //记住账号密码
        case R.id.isrember:
            // A CheckBox toggles before its click listener runs, so isChecked() is already the new
            // state. Unchecking only stops future saving and auto-fill; it leaves the stored
            // user_no and user_pass in place.
            sharedPreferencesUtil.setValue("user_rememberpass",isRember.isChecked());
            break;
        //登录
        case R.id.login:
        	login(v);
            break;
        default:
            break;
        }
    }
	/**
	 * 登录按钮
	 * @param v
	 */
	public void login(View v){
		//界面中获取输入的用户名密码
		String id=loginaccount.getText().toString().trim();
		// Both inputs are trimmed, so whitespace-only input counts as empty. For example "  " has
		// length 0 and shows the matching toast instead of reaching loginAuthentication, which
		// runs only when both lengths are above 0.
		String pw=loginpassword.getText().toString().trim();
		//用户环境与账号验证
		if(id.length()==0 && pw.length()==0){
			//系统信息提示框
			CommonTools.showShortToast("\u8bf7\u8f93\u5165\u7528\u6237\u540d\u4e0e\u5bc6\u7801\uff01");
		}else if(id.length()==0 && pw.length()>0){
			CommonTools.showShortToast("\u8bf7\u8f93\u5165\u7528\u6237\u540d\uff01");
		}else if(id.length()>0 && pw.length()==0){
			CommonTools.showShortToast("\u8bf7\u8f93\u5165\u5bc6\u7801\uff01");
		}else{
        	// 登陆验证
            loginAuthentication(this, id, pw);
        }
	}
	
	/**
     * Get the DeviceId.
     * 
     * @return void.
     */
    private void getGlobalVariablesDeviceId() {
        // If DeviceUtil throws IOException, GlobalVariables keeps its earlier deviceId and the
        // error is only logged.
        try {
            DeviceUtil deviceUtil = new DeviceUtil(this);

            GlobalVariables.setDeviceId(deviceUtil.getDeviceId());
        } catch (IOException e) {
            Log.e(TAG, "error:" + e.getMessage());
        }
    }

    /**
     * Get the Ip.
     * 
     * @return void.
     */
    public void getGlobalVariablesIp() {
        try {
            // Walks every address of every interface. Each address that is neither loopback nor
            // link-local overwrites ip4, so the last one enumerated wins, and IPv6 addresses pass
            // this filter too. If none qualifies, ip4 is left unchanged.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        GlobalVariables.setIp4(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("WifiPreference IpAddress", e.toString());
        }
    }
    
	/**
	 * 登陆验证
	 * 
	 * @param context
	 * @param id
	 * @param pwd
	 * @return		true
	 */
	 private Boolean loginAuthentication(Context context,String id, final String pwd){		 
		 // The dialog shown here is dismissed in onProgressUpdate. Each path through
		 // doInBackground calls publishProgress exactly once, so every outcome closes it.
		 showLoadingDialog("\u6b63\u5728\u767b\u5f55");
	     // Credentials are saved before the request runs, so they are kept even when the login
	     // then fails.
	     if(isRember.isChecked()){
	     	sharedPreferencesUtil.setValue("user_no", id);
	     	sharedPreferencesUtil.setValue("user_pass", pwd);
	     }
	      
	     AsyncTask<Object, Object, JSONObject> agentAsyncTask = new AsyncTask<Object, Object, JSONObject>() {
	    	 // Fields of the anonymous task carry the session id from the background thread to
	    	 // onProgressUpdate on the UI thread.
	    	 JSONObject jsonObject;
	         String sessionId;
	         
	         // These final int fields have constant initializers, which makes them constant
	         // variables and lets the switch below use them as case labels.
	         final int SUCCESS_OK = 1;
	         final int SUCCESS_NOUPDATE = 2;
	         final int ERROR = 0;

	         @Override
	         protected JSONObject doInBackground(Object... params) {
	        	 try {
	        		// 申请登录的服务
	        		Map<String, Object> paramMap = new HashMap<String, Object>();
	        		paramMap.put("ic", id);
	        		// Only the password goes through CryptoTools.encode. Account, IP and device id
	        		// are sent as they are.
	        		paramMap.put("pwd", CryptoTools.encode(pwd));
	                paramMap.put("ip", GlobalVariables.ip4);
	                paramMap.put("mc", GlobalVariables.deviceId);
	                
	                WebserviceResponse response = WebserviceAgent.request("50", paramMap);
	                jsonObject = (JSONObject) response.getConcreteDataObject();

	                // A reply without SESSION_ID counts as SUCCESS_NOUPDATE. A null reply object
	                // makes getString throw, which is caught below and reported as ERROR.
	                if (jsonObject.getString("SESSION_ID") != null) {
	                	sessionId = jsonObject.getString("SESSION_ID");
	                	publishProgress(SUCCESS_OK);
	                } else {
	                    publishProgress(SUCCESS_NOUPDATE);
	                }
	            } catch (Exception e) {
	                Log.e(TAG, "error:" + e.getMessage());
	                    
	                publishProgress(ERROR);
	            }
	            
	            return jsonObject;
	        }
	         
	        @Override
	        protected void onProgressUpdate(Object... values) {
	        	dismissLoadingDialog();
	            // values[0] is the boxed Integer passed to publishProgress, and it is unboxed for
	            // the switch.
	            switch((Integer) values[0]) {
		            //请求出错，显示登录失败
		            case ERROR:
		            	CommonTools.showShortToast("\u767b\u5f55\u5931\u8d25");
		                break;
		            //登录成功
		            case SUCCESS_OK:
		            	CommonTools.showShortToast("\u767b\u5f55\u6210\u529f");
		            	// The session is stored on the application before the next screen opens.
		            	// This activity is not finished, so Back returns to the login form.
		            	BaseApplication.getInstance().setSessionId(sessionId);
		            	Intent agenChooseIntent = new Intent(AgentLoginActivity.this,
	            				AgentNurseryActivity.class);
		            	startActivity(agenChooseIntent);
		                break;
		            //未返回SESSION_ID，显示登录失败
		            case SUCCESS_NOUPDATE:
		            	CommonTools.showShortToast("\u767b\u5f55\u5931\u8d25");
		                break;
		            default:
		                break;
	            }
	        }
		 };
	     // execute() returns at once, so the true returned below says nothing about the login
	     // result. The outcome is shown only through onProgressUpdate.
	     agentAsyncTask.execute();
			 
	     return true;
    }

	
	/**
	 * Clears only the two text fields; the remember flag and the stored preferences are left as
	 * they were.
	 */
	public void onRemove(View v){
		loginaccount.setText(null);
		loginpassword.setText(null);
	}
}
