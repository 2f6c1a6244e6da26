/*
 * Drives the login screen: it restores remembered credentials and nursery from shared preferences,
 * lets the user pick a nursery through a cascading province, city, zone and nursery dialog, and
 * posts the credentials to the session service. Each picker level fetches its list with
 * getHttpRequest and stores the choice as a "code,name" string whose code part feeds the next
 * level's request. Confirming the dialog fills the nursery button and the hidden ouid view, which
 * btnLogin_Click checks before calling loginAuthentication. A successful login fills the
 * application object and GlobalVariables, then opens TemperDetectionActivity; a failed one is
 * retried three times.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.mcheck.common.GlobalVariables;
import com.valritia.productions.gardenworld.mcheck.common.HttpClientUtil;
import com.valritia.productions.gardenworld.mcheck.common.LoadDatahandler;
import com.valritia.productions.gardenworld.mcheck.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.mcheck.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.mcheck.utils.CommonTools;
import com.valritia.productions.gardenworld.mcheck.utils.CryptoTools;
import com.valritia.productions.gardenworld.mcheck.utils.DeviceUtil;
import com.valritia.productions.gardenworld.mcheck.utils.NetworkUtils;
import com.valritia.productions.gardenworld.mcheck.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";
	private TextView tvRegister;
	private EditText evName;
	private EditText evPass;
	private CheckBox chkIsRemember;
	private Button btnLogin;
	private TextView tvOuid;
	private Button evNursery;
	private View logonImg;
	/**
	 * Picker selections, each held as "code,name"; nk is the chosen nursery and is read by the
	 * dialog's confirm button, the others supply the code sent for the next level.
	 */
	private String nk, province, city, zone;
	/**
	 * Kept so selectNursery can refuse to open a second picker while one is still showing.
	 */
	private AlertDialog schoolAlertDialog = null;
	private Button et_sheng, et_shi, et_qu, et_yuan;
	/**
	 * Counts login retries; reset to 0 at the start of each loginAuthentication call and compared
	 * against 3 in its failure handler.
	 */
	private int num;
	private RelativeLayout.LayoutParams params;

	public LoginActivity() {
		super(R.layout.activity_login);
	}

	@Override
	protected void initActivity() {
		// The superclass runs first; the view lookups below fill the fields that initViews later
		// dereferences, so this must run before initViews.
		super.initActivity();
		num = 0;
		evName = (EditText) findViewById(R.id.evName);
		evPass = (EditText) findViewById(R.id.evPass);
		chkIsRemember = (CheckBox) findViewById(R.id.chkIsRemember);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvOuid = (TextView) findViewById(R.id.tvOuid);
		evNursery = (Button) findViewById(R.id.evNursery);
		logonImg = findViewById(R.id.logonImg);
	}

	@Override
	protected void initViews() {
		// Turns Wi-Fi on if it is off, then records the current Wi-Fi IPv4 address, OS version,
		// model, SDK and device id in GlobalVariables for later requests; a device-id IOException
		// is only printed, leaving that value unset.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// 判断wifi是否开启
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = intToIp(ipAddress);
		GlobalVariables.setIp4(ip);
		GlobalVariables.setDevos_ver(Build.VERSION.RELEASE);
		GlobalVariables.setDevice_model(Build.MODEL);
		GlobalVariables.setVersion_sdk(Build.VERSION.SDK);
		DeviceUtil deviceUtil = new DeviceUtil(this);
		try {
			GlobalVariables.setDeviceId(deviceUtil.getDeviceId());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Sizes the logo from the screen width, e.g. mScreenWidth 1080 gives height 308 (1080 /
		// 3.5 truncated), width 540, top margin 108 and bottom margin 72.
		params = (RelativeLayout.LayoutParams) logonImg.getLayoutParams();
		params.height = (int) (mScreenWidth / 3.5);
		params.width = mScreenWidth / 2;
		params.topMargin = mScreenWidth / 10;
		params.bottomMargin = mScreenWidth / 15;
		btnLogin.setOnClickListener(this);
		chkIsRemember.setOnClickListener(this);
		// 软键盘弹出时平移窗口
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
				getApplicationContext());
		// Remember-me defaults to checked when nothing is stored; if checked, the saved user,
		// password, nursery name and ouid are put back into the form and the flag is written back.
		chkIsRemember.setChecked(sharedPreferencesUtil.getValue(
				"user_rememberpass", true));
		if (chkIsRemember.isChecked()) {
			evName.setText(sharedPreferencesUtil.getValue("user_no", ""));
			evPass.setText(sharedPreferencesUtil.getValue("user_pass", ""));
			evNursery.setText(sharedPreferencesUtil
					.getValue("nursery_name", ""));
			tvOuid.setText(sharedPreferencesUtil.getValue("NURSERY_OUID", ""));
			sharedPreferencesUtil.setValue("user_rememberpass", true);
		}
		// Called after the form is restored, so it works on the application object regardless of
		// what was loaded above.
		baseApplication.clearAll();
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 *            控件
	 */
	@Override
	public void onClick(View v) {
		// The checkbox state is saved as soon as it is toggled, so the next initViews sees it even
		// if no login is attempted.
		int viewID = v.getId();
		if (viewID == R.id.btnLogin) {
			btnLogin_Click();
		} else if (viewID == R.id.chkIsRemember) {
			SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
					getApplicationContext());
			sharedPreferencesUtil.setValue("user_rememberpass", chkIsRemember
					.isChecked());
		}
	}

	/**
	 * Two guards drop repeated taps and taps while a request is running; then the fields are
	 * checked in order nursery name, user name, password, ouid, stopping at the first empty one
	 * with a toast.
	 */
	protected void btnLogin_Click() {
		// 防止快速点击导致多次提交表单
		if (CommonTools.isFastDoubleClick(this)) {
			return;
		}
		if (isShowingLoadingDialog()) {
			return;
		}
		String name = evName.getText().toString().trim();
		String pass = evPass.getText().toString().trim();
		String ouid = tvOuid.getText().toString().trim();
		String nurseryName = evNursery.getText().toString();
		BaseApplication baseApplication = new BaseApplication();
		baseApplication.setOuId(ouid);
		if (nurseryName.length() == 0) {
			CommonTools.showShortToast("请选择幼儿园！");
			return;
		} else if (name.length() == 0) {
			CommonTools.showShortToast("请输入用户名！");
			return;
		} else if (pass.length() == 0) {
			CommonTools.showShortToast("请输入密码！");
			return;
		} else if (ouid.length() == 0) {
			CommonTools.showShortToast("错误，请重新选择幼儿园!");
			evNursery.setText("请选择幼儿园");
			return;

		}
		// The form is saved before the request is sent, so the user, nursery and ouid persist even
		// if login then fails.
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
				getApplicationContext());
		sharedPreferencesUtil.setValue("user_no", name);
		// 未勾选记住密码时不保存密码
		sharedPreferencesUtil.setValue("user_pass", chkIsRemember.isChecked() ? pass : "");
		sharedPreferencesUtil.setValue("nursery_name", nurseryName);
		sharedPreferencesUtil.setValue("NURSERY_OUID", ouid);
		try {
			loginAuthentication(this, name, pass);
		} catch (Exception e) {
			// Covers exceptions thrown synchronously by loginAuthentication, such as from
			// CryptoTools.encode; server-side failures arrive later through its handler instead.
			Log.e(TAG, e.getMessage());
		}
	}

	public void selectNursery(View v) {
		// 防止快速点击导致多次弹出对话框
		if (CommonTools.isFastDoubleClick(this)) {
			return;
		}
		// Each call builds a fresh dialog layout through createLayout, which repoints the et_
		// button fields at the new views.
		if (schoolAlertDialog != null && schoolAlertDialog.isShowing()) {
			return;
		}
		schoolAlertDialog = new AlertDialog.Builder(this)
				.setTitle("校园")
				.setView(createLayout())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a completed nursery choice is applied; nk "1024,Sunflower" puts
						// "Sunflower" on the nursery button and "1024" into tvOuid.
						if (!StringUtils.isEmpty(nk)) {
							evNursery.setText(nk.split(",")[1]);
							tvOuid.setText(nk.split(",")[0]);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 获取网络请求数据 */
	public void getHttpRequest(final String title, final String url,
			final RequestParams params, final int flag) {
		// flag picks the level: 0 province, 1 city, 2 zone, 3 nursery. The response is read as a
		// list of maps and split into parallel name and code arrays; levels 0 to 2 use keys "name"
		// and "code", level 3 uses "NAME" and "SECRET_CODE". An empty list still shows an empty
		// chooser; a null list just closes the loading dialog.
		LoadDatahandler datahandler = new LoadDatahandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(PssGenericResponse data) {
				if (data.getConcreteDataObject() != null) {
					final List<Map> dataList = (List<Map>) data
							.getConcreteDataObject();
					final String[] dataName = new String[dataList.size()];
					final String[] dataCode = new String[dataList.size()];
					switch (flag) {
					case 0:
						for (int i = 0; i < dataList.size(); i++) {
							Map<String, String> map = (Map<String, String>) dataList
									.get(i);
							dataName[i] = map.get("name");
							dataCode[i] = map.get("code");
						}

						break;
					case 1:
						for (int i = 0; i < dataList.size(); i++) {
							Map<String, String> map = (Map<String, String>) dataList
									.get(i);
							dataName[i] = map.get("name");
							dataCode[i] = map.get("code");
						}

						break;
					case 2:
						for (int i = 0; i < dataList.size(); i++) {
							Map<String, String> map = (Map<String, String>) dataList
									.get(i);
							dataName[i] = map.get("name");
							dataCode[i] = map.get("code");
						}

						break;
					case 3:
						for (int i = 0; i < dataList.size(); i++) {
							Map<String, String> map = (Map<String, String>) dataList
									.get(i);
							dataName[i] = map.get("NAME");
							dataCode[i] = map.get("SECRET_CODE");
						}

						break;

					default:
						break;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this)
							.setTitle(title).setItems(dataName,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The tapped item updates the matching dialog button
											// and stores "code,name" in the field for that level.
											switch (flag) {
											case 0:
												et_sheng.setText(dataName[which]);
												province = dataCode[which]
														+ "," + dataName[which];
												break;
											case 1:
												et_shi.setText(dataName[which]);
												city = dataCode[which] + ","
														+ dataName[which];
												break;
											case 2:
												et_qu.setText(dataName[which]);
												zone = dataCode[which] + ","
														+ dataName[which];
												break;
											case 3:
												et_yuan.setText(dataName[which]);
												nk = dataCode[which] + ","
														+ dataName[which];
												break;

											default:
												break;
											}
										}
									});
					dismissLoadingDialog();
					builder.show();
				} else {
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(String returnCode, String errorMsg) {
				dismissLoadingDialog();
				CommonTools.showShortToast(errorMsg);
			}
		};
		// Without a network the loading dialog opened by the caller is closed here, since no
		// callback will run. Province (flag 0) is a GET with no parameters and ignores params;
		// other levels are POSTs.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			dismissLoadingDialog();
			CommonTools.showShortToast("未打开网络链接");
		} else {
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					this, datahandler, false);
			if (flag == 0) {
				HttpClientUtil.asyncGet(url, null, responseHandler);
			} else {
				HttpClientUtil.asyncPost(url, params, responseHandler);
			}

		}

	}

	/**
	 * Wires the four picker buttons as a chain: each refuses to run while a loading dialog shows,
	 * each after the first needs the previous button to have text, and each sends the code part of
	 * the previous selection. Picking a level clears every level below it in text and field, so a
	 * stale city or nursery cannot survive a new province.
	 */
	public View createLayout() {
		View customLayout = getLayoutInflater().inflate(
				R.layout.login_selectnursery_dialog, null);
		et_sheng = (Button) customLayout.findViewById(R.id.et_sheng);
		et_shi = (Button) customLayout.findViewById(R.id.et_shi);
		et_qu = (Button) customLayout.findViewById(R.id.et_qu);
		et_yuan = (Button) customLayout.findViewById(R.id.et_yuan);
		et_sheng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					return;
				}
				LoginActivity.this.showLoadingDialog("获取省份中...");
				try {
					getHttpRequest(
							"选择省份",
							"http://backend.example:8091/rest/query/province",
							null, 0);

				} catch (Exception e) {
					dismissLoadingDialog();
					CommonTools.showShortToast("获取失败，请重新获取！");
				}
				// These clears run right after the request is issued, not when its answer arrives,
				// so lower levels are emptied even if the fetch later fails.
				et_shi.setText("");
				et_qu.setText("");
				et_yuan.setText("");
				city = "";
				zone = "";
				nk = "";
			}
		});
		et_shi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					return;
				}
				if (StringUtils.isEmpty(et_sheng.getText().toString())) {
					CommonTools.showShortToast("请先选择省份");
					return;
				}
				LoginActivity.this.showLoadingDialog("获取城市中...");
				try {
					RequestParams params = new RequestParams();
					params.add("p_province", province.split(",")[0]);
					getHttpRequest("选择城市",
							"http://backend.example:8091/rest/query/city",
							params, 1);

				} catch (Exception e) {
					dismissLoadingDialog();
					CommonTools.showShortToast("获取失败，请重新获取！");
				}
				et_qu.setText("");
				et_yuan.setText("");
				zone = "";
				nk = "";
			}
		});
		et_qu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					return;
				}
				if (StringUtils.isEmpty(et_shi.getText().toString())) {
					CommonTools.showShortToast("请先选择城市");
					return;
				}
				LoginActivity.this.showLoadingDialog("获取区域中...");
				try {
					RequestParams params = new RequestParams();
					params.add("p_city", city.split(",")[0]);
					getHttpRequest("选择区域",
							"http://backend.example:8091/rest/query/zone",
							params, 2);
				} catch (Exception e) {
					dismissLoadingDialog();
					CommonTools.showShortToast("获取失败，请重新获取！");
				}
				et_yuan.setText("");
				nk = "";
			}
		});
		et_yuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					return;
				}
				if (StringUtils.isEmpty(et_qu.getText().toString())) {
					CommonTools.showShortToast("请先选择区域");
					return;
				}
				LoginActivity.this.showLoadingDialog("获取幼儿园中...");
				try {
					RequestParams params = new RequestParams();
					params.add("p_zone", zone.split(",")[0]);
					getHttpRequest("选择幼儿园",
							"http://backend.example:8091/rest/query/nkinfo",
							params, 3);
				} catch (Exception e) {
					dismissLoadingDialog();
					CommonTools.showShortToast("获取失败，请重新获取！");
				}
			}
		});
		return customLayout;
	}

	private Boolean loginAuthentication(final Context context,
			final String id, final String pwd) throws Exception {
		// Returns false only when there is no network; true means a request was sent and the
		// outcome arrives asynchronously in datahandler.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			dismissLoadingDialog();
			CommonTools.showShortToast("未打开网络链接");
			return false;
		}
		showLoadingDialog();
		num = 0;
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
				getApplicationContext());
		sharedPreferencesUtil.setValue("user_no", id);
		sharedPreferencesUtil.setValue("user_pass", chkIsRemember.isChecked() ? pwd : "");
		LoadDatahandler datahandler = new LoadDatahandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(PssGenericResponse data) {
				dismissLoadingDialog();
				Map<String, Object> result = (Map<String, Object>) data
						.getConcreteDataObject();
				// SESSION_ID, USER_ID and USER_NAME are read with toString, so the response must
				// contain them; the other fields go through CommonTools.getStringByMap.
				String sid = result.get("SESSION_ID").toString();
				baseApplication.setSessionId(sid);
				baseApplication.setUserId(result.get("USER_ID").toString());
				baseApplication.setUserName(result.get("USER_NAME").toString());
				baseApplication.setUserNickName(CommonTools.getStringByMap(
						result, "USER_NICKNAME"));
				baseApplication.setUserHeadImg(CommonTools.getStringByMap(
						result, "USER_HEADIMG"));
				baseApplication.setArriveTime(CommonTools.getStringByMap(result,
						"ARRIVE_TIME"));
				baseApplication.setLeaveTime(CommonTools.getStringByMap(result,
						"LEAVE_TIME"));
				baseApplication.setAccountId(CommonTools.getStringByMap(result,
						"ACOUNT_ID"));
				baseApplication.setIsLogin(true);
				GlobalVariables.setLogin(true);
				GlobalVariables.setS_id(sid);
				CommonTools.showShortToast("登录成功");
				Intent intent = new Intent(LoginActivity.this,
						TemperDetectionActivity.class);
				// finish removes the login screen so back navigation from the next screen does not
				// return here.
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(String returnCode, String errorMsg) {
				// The same handler is reused for each retry, so num carries over: failures at num
				// 0, 1 and 2 resend, and the failure at num 3 gives up, making four requests in
				// all before the error toast and logged-out state.
				if (num < 3) {
					num++;
					RequestParams params = new RequestParams();
					params.add("id", id);
					try {
						// If encoding the password fails on a retry, an empty password is sent
						// rather than abandoning the retry.
						params.add("password", CryptoTools.encode(pwd));
					} catch (Exception e) {
						params.add("password", "");
					}
					params.add("ouid", baseApplication.getOuId());
					params.add("device_id", GlobalVariables.deviceId);
					GenericResponseHandler responseHandler = new GenericResponseHandler(
							LoginActivity.this, this, false);
					HttpClientUtil
							.asyncPost(
									"http://backend.example:8091/rest/session/loginthird/nk",
									params, responseHandler);
				} else {
					dismissLoadingDialog();
					CommonTools.showShortToast(errorMsg);
					baseApplication.setIsLogin(false);
					GlobalVariables.setLogin(false);
					GlobalVariables.setS_id("");
				}
			}
		};
		RequestParams params = new RequestParams();
		params.add("id", id);
		params.add("password", CryptoTools.encode(pwd));
		params.add("ouid", baseApplication.getOuId());
		params.add("device_id", GlobalVariables.deviceId);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				context, datahandler, false);

		HttpClientUtil.asyncPost(
				"http://backend.example:8091/rest/session/loginthird/nk",
				params, responseHandler);
		return true;
	}

	/**
	 * The int holds the address low byte first, e.g. 0x0100A8C0 gives 192.168.0.1.
	 */
	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

}
