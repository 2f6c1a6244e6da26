/*
 * Runs the morning health-check screen. A child is identified either by a swipe typed into a text
 * field and ended with Enter, or by picking from a class list. A Bluetooth thermometer's readings
 * are decoded and drawn as a thermometer bar, and the chosen symptoms plus the reading are saved
 * to the web service. On creation the activity syncs child records into the local database page by
 * page and loads the symptom types, falling back to a copy on external storage. It also starts the
 * Bluetooth and sync services and schedules a timer that reconnects to the saved device address
 * every 3 seconds. Work runs in AsyncTasks, plain threads, the timer thread and a socket reader
 * thread, and results reach the main thread through Handlers or AsyncTask callbacks. Fields such
 * as temperature, time, childIdSave and isConnFlg hold the state they share, and the confirm
 * button refuses to save until a child, a symptom choice and a reading are all present.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.common.BindItem;
import com.valritia.productions.gardenworld.mcheck.common.BindList;
import com.valritia.productions.gardenworld.mcheck.common.SqlConds;
import com.valritia.productions.gardenworld.mcheck.common.SqlSorts;
import com.valritia.productions.gardenworld.mcheck.common.ToastUtil;
import com.valritia.productions.gardenworld.mcheck.common.Webservice;
import com.valritia.productions.gardenworld.mcheck.common.io.output.WebserviceResponse;
import com.valritia.productions.gardenworld.mcheck.components.UpdateManager;
import com.valritia.productions.gardenworld.mcheck.config.PssUrlConstants;
import com.valritia.productions.gardenworld.mcheck.entity.Child;
import com.valritia.productions.gardenworld.mcheck.entity.ChildDao;
import com.valritia.productions.gardenworld.mcheck.entity.ChildInfo;
import com.valritia.productions.gardenworld.mcheck.entity.ChildTemperature;
import com.valritia.productions.gardenworld.mcheck.entity.ChildTemperatureDaoHelper;
import com.valritia.productions.gardenworld.mcheck.entity.CommonDao;
import com.valritia.productions.gardenworld.mcheck.entity.MorningSymptomEntity;
import com.valritia.productions.gardenworld.mcheck.image.ImageTool;
import com.valritia.productions.gardenworld.mcheck.service.BluetoothConnectionService;
import com.valritia.productions.gardenworld.mcheck.service.SynchronousDataService;
import com.valritia.productions.gardenworld.mcheck.ui.adapter.MorningSymptomAdapter;
import com.valritia.productions.gardenworld.mcheck.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.mcheck.ui.dialog.DirPopwindows;
import com.valritia.productions.gardenworld.mcheck.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.mcheck.utils.CircleTransform;
import com.valritia.productions.gardenworld.mcheck.utils.CommonTools;
import com.valritia.productions.gardenworld.mcheck.utils.ImageLoaderUtil;
import com.valritia.productions.gardenworld.mcheck.utils.NetworkUtils;
import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;
import com.valritia.productions.gardenworld.mcheck.utils.TextToSpeechUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements DirPopwindows.DirPopWindowsListener so the class picker popup can report the chosen
 * class back through listViewOnItemClickListener.
 */
public class TemperDetectionActivity extends BaseActivity implements DirPopwindows.DirPopWindowsListener{
	/**
	 * Card id and time of the last accepted swipe. A swipe of the same id within 30000 ms of
	 * oldTime is refused. oldCardId is cleared whenever a lookup fails, so the same card can be
	 * retried at once.
	 */
	private String oldCardId = "";
	private long oldTime = new Date().getTime();
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so the screen is held on
	 * only while the activity is in front.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	private EditText etCardId;//用来接收刷卡的数据
	private static String TAG = TemperDetectionActivity.class.getSimpleName();
	private final static String CARDID = "cardid";
	private View content;
	private TextView childNameText;
	private TextView classNameText;
	private TextView childIdText;
	private ImageView childHeadImg; 
	private ImageView childHeadBorderImg; 
	private LinearLayout lay5;
	private TextView temperatureText;
	private TextView timeText;
	private ImageView temperImg;
	private ImageView setImg;
	private ImageView logoImg;
	private ImageView temperBottomImg;
	private TextView tv_class;
	private String childName=" ";
	private String className=" ";
	private String childId=" ";
	/**
	 * "00.0" and "00:00:00" are the no-reading values. The confirm button compares against these
	 * exact strings, and drawTemperature parses temperature as a float, so any replacement must
	 * stay numeric.
	 */
	private String temperature="00.0";
	private String time="00:00:00";
	/**
	 * Scratch holder that setViewParam reuses for each view's layout parameters.
	 */
	private RelativeLayout.LayoutParams params;
	private Bitmap bpDefaultHead;
	private DisplayImageOptions childHeadImgOptions;
	private List<Child> childList;
	private ListView listview;
	private myAdapter adapter;
	private Handler handler;
	/**
	 * Handles only what 1, which runs setgc_id after the child sync task ends.
	 */
	UiHandler uiHandler = new UiHandler();
	/**
	 * Id of the child currently shown. Empty means no child has been swiped or picked yet, and
	 * that blocks both saving and the temperature display.
	 */
	private String childIdSave="";
	/**
	 * Connection text passed to BluetoothConnectionActivity. The timer, onActivityResult and
	 * searchDevices switch it between the connected and not-connected values.
	 */
	private String connState="未连接";
	private String connMac="";
	private long firstTime=0; 
	private BaseApplication application = BaseApplication.getInstance();
	/**
	 * volatile because it is written by the timer thread, the Bluetooth receiver and
	 * onActivityResult, and read on the timer thread. While it is true the timer makes no new
	 * connection attempt.
	 */
	private volatile boolean isConnFlg = false;
	private BluetoothAdapter bt_Adapt;
	private BluetoothDevice connDevice=null;
	private IntentFilter intentFilter;
	private Intent blueServiceIntent;
	private FlippingLoadingDialog dialog; 
	/**
	 * Reads thermometer bytes from the static BluetoothConnectionActivity.bt_Socket. A new one is
	 * started after each successful connect.
	 */
	private ReadThread readThread = null;
	private List<ChildInfo> childinfo;
	private DirPopwindows pop;
	private CheckBox checkSymptomNormal;//正常
	/**
	 * Pattern yyyy-MM-dd HH:mm:ss, used both to trim checkDate to whole seconds and to format it
	 * for the local fallback record.
	 */
	private SimpleDateFormat checkFormatter;//检测时间的格式化
	private Date checkDate;//检测时间
	private String symptom="";//晨检症状
	private TextView txtMorningCheckSymptomNormal;
	private LinearLayout layCheckNormal;
	private ListView listMorningCheckSymptom;
	private MorningSymptomAdapter morningSymptomAdapter;
	private List<MorningSymptomEntity> morningSymptomList;
	private Button btnSure;
	private Timer timer;//每3秒自动连接蓝牙设备
	
	/**
	 * Hands this screen's layout id to the BaseActivity constructor.
	 */
	public TemperDetectionActivity() {
		super(R.layout.activity_temper_detection);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TextToSpeechUtil.getInstance();
		// FULL_WAKE_LOCK keeps screen and keyboard lights fully on, and ON_AFTER_RELEASE keeps
		// them lit a little longer after release. The lock is only created here.
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "VideoViewPlayingActivity");
		super.onCreate(savedInstanceState);
		// The update check runs every time the activity is created.
		UpdateManager up=new UpdateManager(this);
		up.checkUpdate();
	}

	@Override
	protected void initViews() {
		tv_class=(TextView) findViewById(R.id.tv_class);
		// Starts the paged child sync before the views below are bound. Its onPostExecute runs on
		// the main thread only after initViews has returned, so handler and the list adapter
		// already exist when setgc_id runs.
		getChildList();
		// Head photos are cached in memory and on disk and decoded as RGB_565, which needs half
		// the bytes per pixel of ARGB_8888.
		childHeadImgOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

		content = findViewById(R.id.content);
		childNameText = (TextView) findViewById(R.id.childName);
		classNameText = (TextView) findViewById(R.id.className);
		childIdText = (TextView) findViewById(R.id.childId);
		childHeadImg = (ImageView) findViewById(R.id.childHead);
		childHeadBorderImg = (ImageView) findViewById(R.id.childHeadBorder);
		lay5=(LinearLayout) findViewById(R.id.lay5);
		
		etCardId = (EditText)this.findViewById(R.id.et_cardid);//获取EditText控件对象
		temperatureText= (TextView) findViewById(R.id.temperature);
		timeText= (TextView) findViewById(R.id.time);
		temperImg= (ImageView) findViewById(R.id.temperImg);
		setImg=(ImageView) findViewById(R.id.setImg);
		logoImg=(ImageView) findViewById(R.id.logoImg);
		temperBottomImg=(ImageView) findViewById(R.id.temperBottomImg);
		// Focus stays on the card field so swipe input lands in it.
		etCardId.requestFocus();
		// Also decodes bpDefaultHead, which every later head-image fallback uses, so it must run
		// before any child is shown.
		setViewParam();
		childNameText.setText(childName);
		classNameText.setText(className);
		childIdText.setText(childId);
		temperatureText.setText(temperature+"℃");
		timeText.setText("检测时间："+time);
		setImg.setOnClickListener(new OnViewClickListener());
		// With temperature "00.0" the computed level lies far below the tube, so only the empty
		// tube and its scale are drawn.
		drawTemperature();
		listview=(ListView) findViewById(R.id.listview);
		checkSymptomNormal=(CheckBox) findViewById(R.id.checkSymptomNormal);
		txtMorningCheckSymptomNormal=(TextView) findViewById(R.id.txtMorningCheckSymptomNormal);
		layCheckNormal=(LinearLayout)findViewById(R.id.layCheckNormal);
		
		checkFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listMorningCheckSymptom=(ListView) findViewById(R.id.listMorningCheckSymptom);
		btnSure=(Button) findViewById(R.id.btnSure);
		// The adapter holds morningSymptomList by reference, so the tasks and listeners below edit
		// this list in place and then call notifyDataSetChanged.
		morningSymptomAdapter=new MorningSymptomAdapter(this);
		morningSymptomList=new ArrayList<>();
		morningSymptomAdapter.setMorningSymptomList(morningSymptomList);
		listMorningCheckSymptom.setAdapter(morningSymptomAdapter);
		listMorningCheckSymptom.setOnItemClickListener(new ListViewItemClickListener());
		getMorningCheckSymptom();
		btnSure.setOnClickListener(new OnViewClickListener());
		layCheckNormal.setOnClickListener(new OnViewClickListener());
		lay5.setOnClickListener(new OnViewClickListener());
		
		// 启动蓝牙服务
		blueServiceIntent = new Intent(TemperDetectionActivity.this,
				BluetoothConnectionService.class);
		startService(blueServiceIntent);
		
		//注册广播接收者监听蓝牙状态
		intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);// 用BroadcastReceiver来取得搜索结果
		// The filter is registered against searchDevices in onResume, which depends on initViews
		// having built it. Only the disconnect action changes state there.
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);  
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); 
        
        //处理蓝牙连接
        bt_Adapt = BluetoothAdapter.getDefaultAdapter();
        // enable() only starts turning the radio on. The timer's first attempt comes 3 seconds
        // later.
        if(!bt_Adapt.isEnabled()){
        	bt_Adapt.enable();
        }
        
        //每3 秒钟自动连接蓝牙设备
        timer = new Timer();
        // Runs on the Timer's own thread, so the blocking connect() does not freeze the screen. It
        // tries only when a device address is saved and no connection is flagged. On success it
        // posts to connBlueHandler so ReadThread is started from the main thread. On IOException
        // it closes the socket it just made and waits for the next tick.
        TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if(!"".equals(BaseApplication.getInstance().getConnMac()) && !isConnFlg){
		        	connDevice = bt_Adapt.getRemoteDevice(BaseApplication.getInstance().getConnMac());
		        	// Fixed service UUID used to open an RFCOMM socket to the saved device.
		        	UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		        	try {  
		        		BluetoothConnectionActivity.bt_Socket = connDevice.createRfcommSocketToServiceRecord(uuid);
		        		BluetoothConnectionActivity.bt_Socket.connect();
						TextToSpeechUtil.getInstance().play("蓝牙设备连接成功");
						isConnFlg = true;
						connState = "已连接";
						//创建连接蓝牙设备Handler
						Message msg=new Message();
						connBlueHandler.sendMessage(msg);
					} catch (IOException e) {
						Log.e(TAG, "error:"+e.getMessage());
						// 连接失败时关闭本次创建的socket
						try {
							BluetoothConnectionActivity.bt_Socket.close();
						} catch (IOException e1) {
						}
					}  
		        }
			}
		};
		// First attempt after 3000 ms, then one every 3000 ms until onDestroy cancels the timer.
		timer.schedule(task, 3000, 3000);
		
		//启动数据同步Service
		Intent intent=new Intent(TemperDetectionActivity.this,SynchronousDataService.class);
		startService(intent);
		childList = new ArrayList<Child>();
		adapter = new myAdapter(childList);
		listview.setAdapter(adapter);
		// Created on the main thread during initViews, so its messages are handled there. what 1
		// carries the class list from getClassChildList and what 12 the child list from
		// getchildlist. Both close the loading dialog those methods opened.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					dialog.dismiss();
					// msg.obj is turned to text and re-parsed as ChildInfo entries. The popup is
					// centred over lay5, and a pick comes back through
					// listViewOnItemClickListener.
					childinfo=new ArrayList<ChildInfo>(JSONArray.parseArray(msg.obj+"",ChildInfo.class));
					pop=new DirPopwindows(TemperDetectionActivity.this, childinfo);
					pop.setDirPopWindowsListener(TemperDetectionActivity.this);
					pop.showAtLocation((View) TemperDetectionActivity.this
							.findViewById(R.id.lay5), Gravity.CENTER, 0, 0);
					break;
				case 12:
					dialog.dismiss();

					BindList list=(BindList) msg.obj;
					if (msg.obj!=null) {

						// Both the field childList and the adapter's list are replaced, so the
						// item click below indexes the same list the rows were drawn from.
						childList = JSONArray.parseArray(list+"",Child.class);
						if (childList!=null) {
							adapter.setdata(childList);
						}

					}
					break;

				}
			}
		};
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A tapped child is shown exactly as a swiped one, through updateUiDataHandler.
				Message msg=new Message();
				msg.obj=childList.get(position);
				updateUiDataHandler.sendMessage(msg);
			}
		});

	}
	/**
	 * Bound explicitly to the main looper, so its messages are handled on the main thread.
	 */
	private class UiHandler extends Handler {

		public UiHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setgc_id();
				break;
			}
		}

	}
	/**
	 * Restores the class remembered in SharedPreferences. When both its id and name are saved,
	 * that class's children are loaded and its name shown; otherwise nothing changes.
	 */
	public void setgc_id(){
		if (!"".equals(getGc_class())&&!"".equals(getGc_id())) {
			getchildlist(getGc_id());
			tv_class.setText(getGc_class());
		}
	}
	/**
	 * 获取晨检类型
	 */
	private void getMorningCheckSymptom() {
		// Loads the symptom types from "DocMorningcheckSymptom". On success the raw list is also
		// written to simple.txt for the offline path. In both paths, entries whose symptom is "正常"
		// are skipped because that choice has its own checkbox row, layCheckNormal.
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					getlist = Webservice.RetrieveBindList("DocMorningcheckSymptom");
					 
				} catch (Exception e) {
					return false;
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// When the server cannot be reached, falls back to the list last saved to
				// simple.txt. If that file is missing, getDataString returns "" and the parse
				// gives null, which leaves the list empty.
				if (!result) {
					CommonTools.showShortToast("网络不稳定，获取晨检类型失败");
					String str= getDataString(Environment.getExternalStorageDirectory()+"/simple.txt");
					JSONArray jsonArray = JSONArray.parseArray(str);
					// 本地没有保存过晨检类型时解析结果为空
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if(!"正常".equals(jsonObject.getString("symptom"))){
							   MorningSymptomEntity morningSymptomEntity=new MorningSymptomEntity();
							   morningSymptomEntity.setId(jsonObject.getString("id"));
							   morningSymptomEntity.setOrderno(jsonObject.getIntValue("orderno"));
							   morningSymptomEntity.setSymptom(jsonObject.getString("symptom"));
							   morningSymptomEntity.setCheck(false);
							   morningSymptomList.add(morningSymptomEntity);
							}
						}
					}
					morningSymptomAdapter.notifyDataSetChanged();
					btnSure.setVisibility(View.VISIBLE);
					layCheckNormal.setVisibility(View.VISIBLE);
					return;
				}
				// An empty server list hides the confirm button and the normal row, so no check
				// can be saved. A failed request instead keeps both visible, even when the cached
				// file gave no entries.
				if(getlist==null||getlist.size()<=0){
					CommonTools.showShortToast("该园未设置晨检类型，请联系管理员");
					btnSure.setVisibility(View.GONE);
					layCheckNormal.setVisibility(View.GONE);
				}else{
					// saveFile writes on a background thread while the list below is built. Only a
					// later offline start reads the file.
					saveFile(""+getlist);
					JSONArray jsonArray = JSONArray.parseArray(getlist.toString());
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						if(!"正常".equals(jsonObject.getString("symptom"))){
						   MorningSymptomEntity morningSymptomEntity=new MorningSymptomEntity();
						   morningSymptomEntity.setId(jsonObject.getString("id"));
						   morningSymptomEntity.setOrderno(jsonObject.getIntValue("orderno"));
						   morningSymptomEntity.setSymptom(jsonObject.getString("symptom"));
						   morningSymptomEntity.setCheck(false);
						   morningSymptomList.add(morningSymptomEntity);
						}
					}
					morningSymptomAdapter.notifyDataSetChanged();
				}
			}
		}, null);
	}
	
	//将蓝牙设备发来的数据解析为体温值，超出30~50范围时为0
	public static String bytesToTemperature( byte[] src)
	 {
		 StringBuilder stringBuilder = new StringBuilder();
		 double result=0;
		 if (src == null || src.length <= 0)
		 {
		     return null;
		 }
		 // Each byte becomes two lowercase hex digits (0x0A gives "0a"), so the string is twice as
		 // long as the frame.
		 for (int i = 0; i < src.length; i++)
		 {
		     int v = src[i] & 0xFF;
		     String hv = Integer.toHexString(v);
		     if (hv.length() < 2) {
		          stringBuilder.append(0);
		     }
		     stringBuilder.append(hv);
		 }
		 // An 8-byte frame is read only when its last byte is 0x01. The last two bytes, last
		 // first, form a 4-digit hex value in tenths of a degree. Example: bytes 6 and 7 of 0x6F
		 // and 0x01 give "016f", then 367, then 36.7.
		 if(stringBuilder.toString().length()==16){
			 if("01".equals(stringBuilder.toString().trim().substring(14,16))){
				 String strBuilder=stringBuilder.toString().trim().substring(14,16)+stringBuilder.toString().trim().substring(12,14);
				 result=hexStringToAlgorism(strBuilder)/10;
			 }
		 }
		 // A 4-byte frame uses bytes 1 and 2 in order. Example: 0xAA 0x01 0x6F 0xBB gives "016f",
		 // then 367, then 36.7. Any other length leaves result at 0.
		 if(stringBuilder.toString().length()==8){
			 result=hexStringToAlgorism(stringBuilder.toString().trim().substring(2,6))/10;
		 }
		 // A zero result comes back as "0.0", which ReadThread drops. A null or empty array
		 // returns null before any of this.
		 if(result<30||result>50){
			 result=0;
		 }
		 return String.valueOf(result);
	 }	
	/**
	 * Reads bytes 3 and 4 of the string's default-charset encoding as four uppercase hex digits in
	 * tenths. The string must encode to at least 5 bytes, and no range check is applied. Example:
	 * 0x01 and 0x6F give "016F", then 367, then "36.7".
	 */
	public static String strToTemperature(String str){      
        char[] chars = "0123456789ABCDEF".toCharArray();      
        StringBuilder sb = new StringBuilder("");      
        byte[] bs = str.getBytes();      
        int bit;      
          
        for (int i = 3; i < 5; i++) {      
            bit = (bs[i] & 0x0f0) >> 4;               
            sb.append(chars[bit]);      
            bit = bs[i] & 0x0f;      
            sb.append(chars[bit]);      
        }   
        double result=hexStringToAlgorism(sb.toString().trim())/10;
        return String.valueOf(result);       
    }
	/**
	 * Walks from the last character back, weighting each digit by 16 to the power of its position:
	 * "1F" gives 15 + 1×16 = 31. Upper-casing first lets a–f work, and any non-digit is mapped by
	 * c − 55, which gives 10–15 for A–F. The sum is held in an int and returned as a double, so
	 * callers dividing by 10 get one decimal. An empty string gives 0.
	 */
	public static double hexStringToAlgorism(String hex) {
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int algorism = 0;
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                algorism = c - 55;
            }
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }

	/**
	 * 从服务器端获取信息并保存
	 * 此处加载子线程获取的是最新的信息
	 */
	private void getChildList() {

		showLoadingDialog("数据更新中");
		AsyncTask<Map<String, Object>, Object, JSONObject> childAsyncTask = new AsyncTask<Map<String, Object>, Object, JSONObject>() {

			Child child;
			// 标志位
			final int SUCCESS_OK = 1;
			final int ERROR_DATA = 3;
			final int ERROR = 0;
			JSONObject jsonObject;
			String updateDate;

			@Override
			protected JSONObject doInBackground(Map<String, Object>... params) {
				try {
					// Pages through the server's child changes. Each request sends the last saved
					// updatedate, or a fixed early date when none is saved so the first sync
					// fetches everything. It then stores the returned rows, keeps the new date in
					// the application, and repeats while the reply's flag is "true". Any other
					// flag, including a missing one, ends the loop.
					String isRequestFlag="true";
					while ("true".equals(isRequestFlag)) {
						updateDate = application.getUpdateDate();
						if ("".equals(updateDate)) {
							updateDate = "1991-01-01 01:01:01";
						}
						Map<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("type", 2);
						paramMap.put("updatedate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(updateDate));
						WebserviceResponse response = Webservice.request("412", paramMap);
						jsonObject = (JSONObject) response.getConcreteDataObject();
						if (jsonObject.getDate("updatedate") != null) {
							String newDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(jsonObject.getDate("updatedate"));
							// An updatedate equal to the one just sent would repeat the same page
							// forever. It is reported as bad data and the task ends without the
							// success message.
							if (updateDate.equals(newDate)) {
								publishProgress(ERROR_DATA); // 数据异常
								return jsonObject;
							}
							updateDate = newDate;
							application.setUpdateDate(updateDate); // 设置最新的，供以后使用
							JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("child"));
							// One Child object is refilled for every row and passed to saveChild
							// each time.
							child = new Child();
							for (int i = 0; i < jsonArray.size(); i++) {
								child.setChild_birthday(jsonArray.getJSONObject(i).getString("child_birthday"));// 生日
								child.setChild_cardid(jsonArray.getJSONObject(i).getString("child_cardid"));// 孩子卡号
								child.setChild_id(jsonArray.getJSONObject(i).getString("child_id"));// 孩子ID
								child.setChild_img(jsonArray.getJSONObject(i).getString("child_img"));// 头像
								child.setChild_name(jsonArray.getJSONObject(i).getString("child_name"));// 姓名
								child.setChild_no(jsonArray.getJSONObject(i).getString("child_no"));// 编号
								child.setChild_sex(jsonArray.getJSONObject(i).getString("child_sex"));// 性别
								child.setGc_id(jsonArray.getJSONObject(i).getString("gc_id"));// 班级ID
								child.setGc_name(jsonArray.getJSONObject(i).getString("gc_name"));// 班级名
								child.setChild_time(jsonArray.getJSONObject(i).getString("child_time"));
								child.setCardmanager_id(jsonArray.getJSONObject(i).getInteger("cardmanager_id"));
								// 保存孩子信息
								saveChild(child);
							}
						}
						// 服务器返回是否还需要继续请求
						isRequestFlag = jsonObject.getString("flag");
					}
					publishProgress(SUCCESS_OK);

				} catch (Exception e) {
					// On an exception the dialog is closed here as well as in onProgressUpdate,
					// and ERROR is reported.
					dismissLoadingDialog();
					Log.e(TAG, "error:" + e.getMessage());
					publishProgress(ERROR);
				}
				return jsonObject;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				dismissLoadingDialog();
				switch ((Integer) values[0]) {
					case ERROR_DATA : {
						CommonTools.showShortToast("数据异常");
						break;
					}
					case SUCCESS_OK: {
						CommonTools.showLongToast("更新完毕,请刷卡。");
						TextToSpeechUtil.getInstance() .play("更新完毕,请刷卡。");
						break;
					}
					case ERROR: {
						CommonTools.showShortToast("获取系统信息更新失败.");
						break;
					}
				}

			}

			@Override
			protected void onPostExecute(JSONObject s) {
				// Sent whatever the outcome, so the remembered class's children are loaded after
				// every sync attempt.
				uiHandler.sendEmptyMessage(1);
				super.onPostExecute(s);
			}

		};
		childAsyncTask.execute();
	}

	/**
	 * 加载刷卡数据和绑定事件
	 */
	@Override
	protected void initEvents() {
		etCardId.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//判断是否为回车键
				if(KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN){
					// The field is cleared at once so the next swipe starts empty. Example: the
					// same card at 0 s and again at 20 s is refused, while at 31 s it is accepted.
					// A refused swipe does not move oldTime.
					final String cardChildId = etCardId.getText().toString();
					etCardId.setText("");
					long newTime = new Date().getTime();
						if(oldCardId.equals(cardChildId) && (newTime - oldTime) < 30000 ){
							CommonTools.showShortToast("请勿重复刷卡");
                            TextToSpeechUtil.getInstance() .play("请勿重复刷卡");
						}else {
							oldCardId = cardChildId;
							oldTime = newTime;
							//传递刷卡数据到服务器端并更新UI
							updateChildUI(cardChildId);
						}
					// Consume Enter's key-down so it does not reach the EditText as a new line. Its
					// key-up still does; the layout keeps the focus on the field.
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 先从本地获取孩子信息，本地没有时从服务器端获取并保存
	 */
	private void updateChildUI(final String cardid) {
		// An empty card id is ignored. The lookup runs on THREAD_POOL_EXECUTOR, so it does not
		// wait behind tasks started with execute(), such as the child sync, which share one serial
		// executor.
		if (!StringUtils.isEmpty(cardid)) {
			AsyncTask<String, Integer, Boolean> attAsyncTask = new AsyncTask<String, Integer, Boolean>() {
				String id;
				Child child;
				String errflag;
				@Override
				protected Boolean doInBackground(String... map) {
					if (map == null || map.length == 0) {
						return false;
					}
					id = map[0];
					try {
						// The local database is checked first. The web service ("409") is asked
						// only when no local child with an id matches, and only if the network is
						// up. A child found remotely is stamped with the swiped card id and
						// stored, so the next swipe of that card is answered locally. errflag
						// records the cause of a failure: "1" no network, "2" unknown card, "3"
						// exception.
						child = getChildLocal(id);//先本地查孩子
						if (child == null|| StringUtils.isEmpty(child.getChild_id())) {// 本地信息获取是否成功
							//本地孩子没找到，在网络上找
							// 先判断是否有网络
							if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
								errflag = "1";//网络问题
								return false;
							} else {
								Map<String, Object> paramMap = new HashMap<String, Object>();
								paramMap.put(CARDID, map[0]);
								//网络更新
								WebserviceResponse response = Webservice.request(paramMap,  "409");//请求网络
								child = response.getConcreteDataObject(Child.class);
								if (child == null|| StringUtils.isEmpty(child.getChild_id())) {//网络获取是否成功
									// 孩子在服务器端不存在则查询失败！
									errflag = "2";
									return false;
								}
								child.setChild_cardid(id);
								// 保存在数据库中
								saveChild(child);
							}
						}
					} catch (Exception e) {
						Log.e(TAG, "error:" + e.getMessage());
						errflag="3";
						return false;
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Every failure clears oldCardId so the same card may be swiped again without
					// the 30-second wait.
					if (!result) {
						if("1".equals(errflag)){
							CommonTools.showShortToast("请检查网络链接");
	                        TextToSpeechUtil.getInstance() .play("网络不不通，请检查网络");
							oldCardId="";
						}else if("2".equals(errflag)){
							CommonTools.showShortToast("无效卡");
	                        TextToSpeechUtil.getInstance() .play("无效卡");
							oldCardId="";
						}else{
							CommonTools.showShortToast("获取信息失败");
	                        TextToSpeechUtil.getInstance() .play("获取信息失败");
							oldCardId="";
						}
						
					} else {
						Message msg=new Message();
						msg.obj=child;
						updateUiDataHandler.sendMessage(msg);
					}
				}
			};
			attAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					cardid);
		}
	}

	/**
	 * 更新UI信息
	 */
	private Handler updateUiDataHandler = new Handler() {
		// Shared by swipes, list taps and the picker result, and needs a Child with a non-null id.
		// It shows name, class and photo, stores the id in childIdSave, and speaks class then
		// name. It also clears the previous reading and every symptom choice, so data taken before
		// this child cannot be saved against them.
		@Override
		public void handleMessage(Message msg) {
			Child child = (Child) msg.obj;
			childNameText.setText(child.getChild_name());
			classNameText.setText(child.getGc_name());
			childIdSave = child.getChild_id().toString();
            TextToSpeechUtil.getInstance() .play(child.getGc_name()+child.getChild_name());
			// Without an image path the default head is shown. Otherwise the loader shows the
			// default while loading, on failure or on cancel, and the loaded bitmap cropped to a
			// circle on success.
			if (StringUtils.isEmpty(child.getChild_img())) {
				childHeadImg.setImageBitmap(ImageTool.transformCircle(bpDefaultHead));
			} else {
				ImageLoaderUtil.getImageLoader().displayImage(
						CommonTools.getImageUri(child.getChild_img()),
						childHeadImg,
						childHeadImgOptions,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								childHeadImg
										.setImageBitmap(ImageTool
												.transformCircle(bpDefaultHead));
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								childHeadImg
										.setImageBitmap(ImageTool
												.transformCircle(bpDefaultHead));
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								childHeadImg.setImageBitmap(ImageTool.transformCircle(loadedImage));
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								childHeadImg
										.setImageBitmap(ImageTool
												.transformCircle(bpDefaultHead));
							}
						});
			}
			// Returning to the no-reading values makes the confirm button demand a new reading for
			// this child.
			temperature = "00.0";
			drawTemperature();
			temperatureText.setText(temperature + "℃");
			time = "00:00:00";
			timeText.setText("检测时间：" + time);
			symptom="";
			checkSymptomNormal.setChecked(false);
			for (int i = 0; i < morningSymptomList.size(); i++) {
				morningSymptomList.get(i).setCheck(false);
			}
			morningSymptomAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}

	};

	/**
	 * 将孩子信息保存到本地数据库中
	 * @param child
	 * @return
	 */
	private Boolean saveChild(Child child) {
		// Only a child with a non-empty id is written, through insertOrReplace. A null child or a
		// blank id returns false and writes nothing.
		Boolean isSuccess = false;
		if (child != null){
			if (!StringUtils.isEmpty(child.getChild_id())) {
					isSuccess = true;
					CommonDao.getDaoSession().insertOrReplace(child);
			} else {
				isSuccess = false;
			}
		}

		return isSuccess;
	}

	/**
	 * 从本地数据库获取孩子信息
	 * @param cardId
	 * @return
	 */
	private Child getChildLocal(String cardId) {
		Child child = null;
		QueryBuilder<Child> qb = CommonDao.getDaoSession().getChildDao()
				.queryBuilder();
		// Only the first row with this card id is used. A row without a child id counts as not
		// found, which sends updateChildUI on to the server.
		qb.where(ChildDao.Properties.Child_cardid.eq(cardId));
		List<Child> childList = qb.list();
		if (childList != null && childList.size() > 0) {
			child = childList.get(0);
			// 从本地数据库中获取信息
			if (child != null && StringUtils.isEmpty(child.getChild_id())) {
				child = null;
			}
		}
		return child;
	}

	/**
	 * Opens a new loading dialog and fetches every class whose gc_gradua is 0 on a plain thread.
	 * The list reaches handler as what 1. On failure the dialog is closed and a toast is shown
	 * from this thread.
	 */
	public void getClassChildList(){
		dialog=new FlippingLoadingDialog(this, "数据处理中.\t.\t.");
		dialog.show();
		new Thread(){
			public void run(){
				SqlConds conds=new SqlConds();
				conds.add("gc_gradua", 0);
				BindList list;
				try {
					list = Webservice.RetrieveBindList("GradeClass",  conds);
					Message msg=new Message();
					msg.what=1;
					msg.obj=list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
					ToastUtil.showShortToast(TemperDetectionActivity.this, "获取失败，请重新获取！");
				}
			}
		}.start();
	}
	/**
	 * 数据保存到服务器端
	 */
	private void setMorningCheckTemperSymptom() {
		// The server row is built only from the values captured in this map. Every save gets a new
		// random UUID as its id.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("id", UUID.randomUUID().toString());
		paraMap.put("checktime", checkDate);
		paraMap.put("child_id", childIdSave);
		paraMap.put("temperature", temperature);
		paraMap.put("symptom", symptom);
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog(null);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					if (params == null || params.length == 0) {
						return false;
					}
					BindItem bindItem=new BindItem();
					bindItem.put("id", params[0].get("id"));
					bindItem.put("checktime", params[0].get("checktime"));
					bindItem.put("child_id", params[0].get("child_id"));
					bindItem.put("temperature", params[0].get("temperature"));
					bindItem.put("symptom", params[0].get("symptom"));
					Webservice.SaveData("ChildTemperature", bindItem);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				super.onPostExecute(result);
				if (result) {
					CommonTools.showShortToast("继续晨检");
					TextToSpeechUtil.getInstance().play("继续晨检");
				} else {
					CommonTools.showShortToast("继续晨检");
					TextToSpeechUtil.getInstance().play("继续晨检");
					// Both outcomes give the same prompt so checking can go on. On failure the
					// reading is kept locally with status false and checktime formatted as
					// yyyy-MM-dd HH:mm:ss.
					ChildTemperature childTemperature=new ChildTemperature();
					childTemperature.setChecktime(checkFormatter.format(checkDate));
					childTemperature.setChildid(childIdSave);
					childTemperature.setTemperature(temperature);
					childTemperature.setStatus(false);
					childTemperature.setSymptom(symptom);
					ChildTemperatureDaoHelper.saveChildTemperature(childTemperature);
				}
			}
		}, paraMap);
	}
	//按钮点击事件监听类
	private class OnViewClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.setImg:
					// Request code 100 is answered in onActivityResult, which starts a reader once
					// a socket exists.
					Intent blueConnIntent = new Intent(TemperDetectionActivity.this,BluetoothConnectionActivity.class);
					blueConnIntent.putExtra("connState", connState);
					blueConnIntent.putExtra("connMac", connMac);
					startActivityForResult(blueConnIntent,100);
					break;
				case R.id.lay5:
					getClassChildList();
					break;
				case R.id.layCheckNormal:
					// Turning "normal" on clears every symptom. Turning it off leaves them
					// unchanged.
					checkSymptomNormal.setChecked(!checkSymptomNormal.isChecked());
					if(checkSymptomNormal.isChecked()){
						for (int i = 0; i < morningSymptomList.size(); i++) {
							morningSymptomList.get(i).setCheck(false);
						}
						morningSymptomAdapter.notifyDataSetChanged();
					}
					break;
				case R.id.btnSure:
					// Builds the symptom text from the checked rows, each followed by a space,
					// then adds "正常" if the normal box is on; rows A and B give "A B ". The checks
					// run in order: a child is shown, at least one choice is made, a reading is
					// taken. The record is sent only when all three pass.
					symptom="";
					for (int i = 0; i < morningSymptomList.size(); i++) {
						if(morningSymptomList.get(i).isCheck()){
							symptom+=morningSymptomList.get(i).getSymptom()+" ";
						}
					}
					if(checkSymptomNormal.isChecked()){
						symptom+="正常";
					}
					if(StringUtils.isEmpty(childIdSave.trim()) || StringUtils.isEmpty(classNameText.getText().toString())){
						CommonTools.showLongToast("儿童信息不全  ，请先刷卡");
						TextToSpeechUtil.getInstance() .play("请先刷卡");
					}else if(StringUtils.isEmpty(symptom.trim())){
						CommonTools.showLongToast("没有选择晨检状态  ，请先选择，再确定");
						TextToSpeechUtil.getInstance() .play("请先选择，再确定");
					}else if("00.0".equals(temperature) && "00:00:00".equals(time)){
						CommonTools.showLongToast("请先测温，再确定");
						TextToSpeechUtil.getInstance() .play("请先测温，再确定");
					}else{
						setMorningCheckTemperSymptom();
					}
					break;
				default:
					break;
			}
		}
	}
	//列表项点击事件监听类
	private class ListViewItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any symptom tap turns "normal" off. "低烧" and "高烧" exclude each other: checking one
			// clears the other, while unchecking either touches nothing else. The row's checkbox
			// is toggled directly, and the list entry follows it.
			if(checkSymptomNormal.isChecked()){
				checkSymptomNormal.setChecked(false);
			}
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkSymptom);
			checkBox.setChecked(!checkBox.isChecked());
			morningSymptomList.get(position).setCheck(checkBox.isChecked());
			if("低烧".equals(morningSymptomList.get(position).getSymptom().trim()) && checkBox.isChecked()){
				for (int i = 0; i < morningSymptomList.size(); i++) {
					if("高烧".equals(morningSymptomList.get(i).getSymptom().trim())){
						morningSymptomList.get(i).setCheck(false);
					}
				}
			}else if("高烧".equals(morningSymptomList.get(position).getSymptom().trim()) && checkBox.isChecked()){
				for (int i = 0; i < morningSymptomList.size(); i++) {
					if("低烧".equals(morningSymptomList.get(i).getSymptom().trim())){
						morningSymptomList.get(i).setCheck(false);
					}
				}
			}
			morningSymptomAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful return from the Bluetooth screen (request 100) with a socket starts a reader;
		// a child picked in SelectChildListActivity (request 1000) is shown as a swipe is.
		if (requestCode == 100 && BluetoothConnectionActivity.bt_Socket!=null&&resultCode == RESULT_OK) {
			isConnFlg = true;
			connState = "已连接";
			readThread = new ReadThread();
			readThread.start();
		} else if(requestCode == 1000 && resultCode==RESULT_OK){
			Child child = (Child) data.getExtras().getSerializable("child");
			Message msg=new Message();
			msg.obj=child;
			updateUiDataHandler.sendMessage(msg);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 设置View
	 */
	private void setViewParam() {
		// Sizes views as fractions of mScreenWidth. At a width of 1280 px the settings icon is 51
		// px square, the logo 160×80, the thermometer base 134 px and both labels 116 px square.
		// The head is 328 px and its border 345 px with a 51 px top margin. The class name and
		// child id labels get negative side margins of a twentieth of the width, −64 px there.
		CommonTools.dip2px(TemperDetectionActivity.this, mScreenWidth / 80);
		CommonTools.dip2px(TemperDetectionActivity.this, mScreenWidth / 80);
		params = (RelativeLayout.LayoutParams) setImg.getLayoutParams();
		params.height = mScreenWidth / 25;
		params.width = mScreenWidth / 25;

		params = (RelativeLayout.LayoutParams) logoImg.getLayoutParams();
		params.height = mScreenWidth / 16;
		params.width = mScreenWidth / 8;
		
		params = (RelativeLayout.LayoutParams) temperBottomImg.getLayoutParams();
		params.width = (int) (mScreenWidth / 9.5);
		params.height = (int) (mScreenWidth / 9.5);
		
		params = (RelativeLayout.LayoutParams) temperImg.getLayoutParams();
		params.width = (int) (mScreenWidth / 9.5);
		
		params = (RelativeLayout.LayoutParams) classNameText.getLayoutParams();
		params.width = mScreenWidth / 11;
		params.height = mScreenWidth / 11;
		params.rightMargin = mScreenWidth*-1 / 20;
		params = (RelativeLayout.LayoutParams) childIdText.getLayoutParams();
		params.width = mScreenWidth / 11;
		params.height = mScreenWidth / 11;
		params.leftMargin = mScreenWidth*-1/ 20;

		params = (RelativeLayout.LayoutParams) childHeadImg.getLayoutParams();
		params.width = (int) (mScreenWidth / 3.9);
		params.height = (int) (mScreenWidth / 3.9);
		params = (RelativeLayout.LayoutParams) childHeadBorderImg.getLayoutParams();
		params.width = (int) (mScreenWidth / 3.7);
		params.height = (int) (mScreenWidth / 3.7);
		params.topMargin = mScreenWidth / 25;
		bpDefaultHead = BitmapFactory.decodeResource(getResources(), R.drawable.child_head);
		childHeadImg.setImageBitmap(ImageTool.transformCircle(bpDefaultHead));
	}
	
	/**
	 * Draws a thermometer into a bitmap (mScreenWidth/11)/2.2 wide and mScreenHeight/4 high: a
	 * dark tube from y 35 to 225 with a round cap, filled from the bottom up to yTemper. Fill is
	 * green up to y 125 and red above it. When yTemper is under 35 the cap turns red too, and when
	 * it is over 200 nothing is filled.
	 */
	private void drawTemperature() {
		float left = 0;
		float top = 35;
		float right = (float) ((mScreenWidth / 11)/2.2);
		float bottom = 225;
		float radius = (right+left)/2;
		int width = (int) ((mScreenWidth / 11)/2.2);
		int height = mScreenHeight / 4;
		Paint paint = new Paint();//brush
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setColor(Color.parseColor("#303E9F"));
		paint.setAntiAlias(true);//设置画笔为抗锯齿
		canvas.drawCircle(radius+left, top, radius, paint);//上部的圆
		canvas.drawRect(left, top, right, bottom, paint);
		Paint paintTmp = new Paint();
		paintTmp.setAntiAlias(true);//设置画笔为抗锯齿
		float temper=Float.parseFloat(temperature);
		// 35 °C sits at height − 25 and each degree moves 25 px. Example with height 250: 36.7
		// gives 225 − 42 = 183, so green from 183. 40.0 gives 100, so green from 125 to 225 and
		// red from 100 to 125.
		int ydegree = height-25;
		int yTemper = ydegree-(int)((temper-35)*25);
		if((yTemper >= 125) && (yTemper <= 200)){
			paintTmp.setColor(Color.parseColor("#76FF02"));
			canvas.drawRect(left, yTemper, right, bottom, paintTmp);
		}else if((yTemper < 125) && (yTemper >= 35)){
			paintTmp.setColor(Color.parseColor("#76FF02"));
			canvas.drawRect(left, 125, right, bottom, paintTmp);
			paintTmp.setColor(Color.parseColor("#EA3D20"));
			canvas.drawRect(left, yTemper, right, 125, paintTmp);
		}else if((yTemper < 35)){
			paintTmp.setColor(Color.parseColor("#76FF02"));
			canvas.drawRect(left, 125, right, bottom, paintTmp);
			paintTmp.setColor(Color.parseColor("#EA3D20"));
			canvas.drawRect(left, 35, right, 125, paintTmp);
			canvas.drawCircle(radius+left, top, radius, paintTmp);
		}
		Paint paintLine = new Paint();
		paintLine.setColor(Color.parseColor("#FFFFFF"));
		paintLine.setStrokeWidth(1.2f);
		// Ticks every 5 px upward from the 35 °C line while above y 30. They are 5 px long, or 13
		// px on multiples of 25, and "38" is written beside y 125.
		while(ydegree > 30){
			canvas.drawLine(left, ydegree, left+5, ydegree, paintLine);
			if((ydegree%25) == 0){
				canvas.drawLine(left, ydegree, left+13, ydegree, paintLine);
				if(ydegree == 125)
					canvas.drawText("38", left+14, ydegree+4, paintLine);
			}
			ydegree -= 5;
		}
		temperImg.setImageBitmap(bitmap);
	}

	/**
	 * Registers searchDevices with the filter built in initViews and takes the wake lock only if
	 * not already held. onPause undoes both, so each resume is matched by one pause.
	 */
	@Override
	protected void onResume() {
		//注册广播接收者监听蓝牙状态
		registerReceiver(searchDevices, intentFilter);
		if (mWakeLock != null) {
			if (!mWakeLock.isHeld()) {
				mWakeLock.acquire();
			}
		}
		super.onResume();
	}
	
	@Override  
    protected void onPause() {  
		unregisterReceiver(searchDevices);
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
        super.onPause();  
    }  

	@Override
	protected void onDestroy() {
		// Stops the 3-second reconnect attempts.
		timer.cancel();
		super.onDestroy();
	}
	
	//广播接收
	public class MsgReceiver extends BroadcastReceiver{  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	if(!"".equals(intent.getStringExtra("isConnFlg").toString())){
        		isConnFlg = intent.getBooleanExtra("isConnFlg", false);
        	}
        	if(!"".equals(intent.getStringExtra("connSate").toString())){
        		connState = intent.getStringExtra("connSate");
        	}
        	if(!"".equals(intent.getStringExtra("connMac").toString())){
        		connMac = intent.getStringExtra("connMac");
        	}
        }    
    }  
	
	/**
	 * Created on the main thread. The timer thread posts here after a successful connect, so
	 * ReadThread is started from the main thread. Each post starts a new reader on the current
	 * bt_Socket.
	 */
	private Handler connBlueHandler = new Handler() {
		public void handleMessage(Message msg) {
			readThread = new ReadThread();
			readThread.start();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * A dropped link clears isConnFlg, which lets the timer try the saved address again within 3
	 * seconds. The connect action is received but changes nothing.
	 */
	private BroadcastReceiver searchDevices = new BroadcastReceiver() {  
        
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            	BluetoothDevice bluetooth_Device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            	isConnFlg = false;
            	connState = "未连接";
            	connDevice = bluetooth_Device;
            	CommonTools.showLongToast("蓝牙设备连接断开");
	            TextToSpeechUtil.getInstance() .play("蓝牙设备连接断开");
            }else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
            	BluetoothDevice bluetooth_Device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            }
        }  
    };

	/**
	 * 开启线程，读取蓝牙数据
	 */
	@SuppressWarnings("unused")
	private class ReadThread extends Thread{
		@Override
		public void run() {
			// Each read returns up to 1024 bytes. Exactly that count is copied, so
			// bytesToTemperature sees the frame length it checks for, 8 or 4 bytes. Results of
			// "0.0", from an unknown frame or a value outside 30–50, are dropped. An IOException,
			// as when the socket closes, closes the stream and ends the thread.
			byte[] buffer = new byte[1024];  
			InputStream mmInStream = null;
			try {
				mmInStream = BluetoothConnectionActivity.bt_Socket.getInputStream();
			} catch (IOException e1) {
				e1.printStackTrace();
			}  
        	int bytes; 
            while(true){
                try {  
                    if( (bytes = mmInStream.read(buffer)) > 0 )  
                    {    
                    	byte[] buf_data = new byte[bytes];   
                        for(int i=0; i<bytes; i++)  
                        {  
                            buf_data[i] = buffer[i];  
                        }  
                        // This local hides the field. The field changes only in
                        // LinkDetectedHandler, on the main thread.
                        String temperature=bytesToTemperature(buf_data);
                        //temperature是温度值
                        if(!"0.0".equals(temperature)){
        					Message msg=new Message();
        					msg.obj=temperature;
        					LinkDetectedHandler.sendMessage(msg);
                        }
                    }  
                } catch (IOException e) {  
                    try {
						mmInStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					} 
                    break;  
                }  
            }  
		}
	}
	/**
	 * 蓝牙数据处理，放到Handler中处理
	 */
	 private Handler LinkDetectedHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	// Records the reading and its time even when no child is shown, but the display
	        	// updates only when one is. checkDate is formatted and parsed back to drop
	        	// milliseconds. Example: a reading at 08:15:02.430 gives time "08:15:02" and a
	        	// checkDate of that whole second, the value setMorningCheckTemperSymptom saves.
	        	temperature=(String) msg.obj;
        		SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");       
        		Date curDate = new Date(System.currentTimeMillis());  
        		time = formatter.format(curDate);//获取当前时间 
        		try {
        		checkDate=checkFormatter.parse(checkFormatter.format(curDate));
        		} catch (ParseException e) {
					e.printStackTrace();
				}
				if(StringUtils.isEmpty(childIdSave.trim()) || StringUtils.isEmpty(classNameText.getText().toString())){
					CommonTools.showLongToast("儿童信息不全  ，请先刷卡，再测温");
					TextToSpeechUtil.getInstance() .play("请先刷卡，再测温");
				}else{
					temperatureText.setText(temperature+"℃");
					timeText.setText("检测时间："+time);
					drawTemperature();
				}
	        }
	};

	// 双击以退出App
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back shows a prompt and is consumed. A second Back within 2000 ms turns
		// Bluetooth off and kills the process. Example: presses at 0 s and 1.5 s exit, while
		// presses at 0 s and 3 s show the prompt again. Other keys get the default handling.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime=System.currentTimeMillis(); 
			if (secondTime-firstTime>2000) {
				CommonTools.showShortToast("再按一次退出程序");
				firstTime=secondTime;
				break;
			}else {
				bt_Adapt.disable();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public void listViewOnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		// Called by the class popup. It loads that class's children, shows the class name and
		// closes the popup.
		getchildlist(childinfo.get(position).getGc_id());
		tv_class.setText(childinfo.get(position).getGc_name());
		pop.dismiss();
	}

	/**
	 * Loads the children of class gc_id on a plain thread, with the listed columns, sorted by
	 * child_name ascending. The list is posted to handler as what 12. On failure the dialog is
	 * closed and a toast is shown from this thread.
	 */
	public void getchildlist(final String gc_id) {

		dialog = new FlippingLoadingDialog(this, "数据处理中.\t.\t.");
		dialog.show();
		new Thread(){
			public void run(){
				SqlConds conds=new SqlConds();
				conds.add("gc_id", gc_id);
				SqlSorts sqlSorts=new SqlSorts();
				sqlSorts.addAsc("child_name");
				sqlSorts.add("state","1");
				BindList list;
				try {
					list = Webservice.RetrieveBindList("Child", "child_id,child_name,child_img,gc_name,child_cardid,cardmanager_id,child_no,child_sex,gc_id,child_birthday,child_time", conds, sqlSorts);
					Message msg=new Message();
					msg.what=12;
					msg.obj=list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
					ToastUtil.showShortToast(TemperDetectionActivity.this, "获取失败，请重新获取！");
				}
			}
		}.start();
	}

	/**
	 * Holds a row's views so a recycled row skips findViewById. getView fills imageview and
	 * textview1.
	 */
	private class ViewHolder{
		ImageView imageview;
		TextView textview;
		TextView textview1;
	}


	/**
	 * Both read the "shared_file" preferences and return "" when the key is absent, which setgc_id
	 * treats as no saved class.
	 */
	public String getGc_class() {
		return getSharedPreferences("shared_file", MODE_PRIVATE).getString("gc_class", "");
	}
	public String getGc_id() {
		return getSharedPreferences("shared_file", MODE_PRIVATE).getString("gc_id", "");
	}
	/**
	 * Takes a View so it can serve as a click handler. It opens the child picker for the saved
	 * class, and the chosen child comes back as request 1000 in onActivityResult.
	 */
	public void tv(View view){
		Intent intent = new Intent(this, SelectChildListActivity.class);
		intent.putExtra("gc_id", getGc_id());
		startActivityForResult(intent, 1000);
	}

	/**
	 * Each row shows a circular photo loaded by Glide from DOWNLOAD_IMG plus child_img, with the
	 * same placeholder while loading and on error, and the child's name. The list is held by
	 * reference; setdata swaps it and refreshes.
	 */
	private class myAdapter extends BaseAdapter {

		List<Child> childL;

		public myAdapter(List<Child> child){
			childL=child;
		}
		@Override
		public int getCount() {
			return childL.size();
		}

		@Override
		public Object getItem(int position) {
			return childL.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder=null;
			if (convertView==null) {
				viewholder=new ViewHolder();
				convertView=LayoutInflater.from(TemperDetectionActivity.this).inflate(R.layout.item_listview, null);
				viewholder.imageview=(ImageView) convertView.findViewById(R.id.imageview);
				viewholder.textview1=(TextView) convertView.findViewById(R.id.textview);
				convertView.setTag(viewholder);
			}else {
				viewholder=(ViewHolder) convertView.getTag();

			}
			Glide.with(TemperDetectionActivity.this).load(PssUrlConstants.DOWNLOAD_IMG+childL.get(position).getChild_img())
					.transform(new CircleTransform(TemperDetectionActivity.this))
					.placeholder(R.drawable.name).error(R.drawable.name)
					.into(viewholder.imageview);
			viewholder.textview1.setText(childL.get(position).getChild_name());
			return convertView;
		}
		public void notifichange(){
			notifyDataSetChanged();
		}
		public void setdata(List<Child> child){
			childL=child;
			notifyDataSetChanged();
		}
	}
	/**
	 * 保存到本地
	 * @param text
	 */
	private  ProgressDialog progressdialog;//保存症状信息到本地
	/**
	 * Overwrites simple.txt on external storage on a background thread. The dialog is dismissed
	 * in every case.
	 */
	private void saveFile(final String text) {
		progressdialog = ProgressDialog.show(this, null, "正在保存症状");
		new Thread() {
			@Override
			public void run() {
				try {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"simple.txt");
						// The stream is closed in the finally block even if the write fails.
						FileOutputStream outStream = new FileOutputStream(file);
						try {
							outStream.write(text.getBytes());
						} finally {
							outStream.close();
						}
						ToastUtil.showShortToast(TemperDetectionActivity.this, "症状信息保存成功");
					} else {
						ToastUtil.showShortToast(TemperDetectionActivity.this, "SD卡不存在无法保存症状信息");
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				} finally {
					progressdialog.dismiss();
				}
			};
		}.start();
	}
   //读取晨检异常信息
	private String getDataString(String filename) {
		// Reads the file line by line and joins the lines with no separator, which keeps a
		// one-line JSON list intact. Any exception is printed and the method returns "".
		try {
			FileInputStream fis=new FileInputStream(filename);
			BufferedReader read=new BufferedReader(new InputStreamReader(fis));
			StringBuilder sb=new StringBuilder();
			String line=null;
			while((line=read.readLine())!=null) {
				sb.append(line);
			}
			read.close();
			fis.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
