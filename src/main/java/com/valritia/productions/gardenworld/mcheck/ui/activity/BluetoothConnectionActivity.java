/*
 * Lets the user pick a Bluetooth device and opens a serial socket to it. initViews shows the state
 * passed in the intent extras, lists the bonded devices and registers a receiver for discovery
 * results. The search button starts a scan, and tapping a row connects on a background thread,
 * reporting the result back through runOnUiThread. deviceList is the single list shared by
 * DeviceAdapter, the row click handler and the receiver, which skips addresses already listed. If
 * the connection fails, the socket is closed and the screen stays open.
 */
package com.valritia.productions.gardenworld.mcheck.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.mcheck.utils.CommonTools;
import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙连接：列出已配对和搜索到的设备，点击设备按串口协议(SPP)连接体温计。
 * A successful connection is kept in bt_Socket, its MAC is saved and the result is RESULT_OK.
 */
public class BluetoothConnectionActivity extends BaseActivity {

	private static final String TAG = BluetoothConnectionActivity.class.getSimpleName();
	//串口服务UUID
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * The connected thermometer socket; TemperDetectionActivity reads from it.
	 */
	public static BluetoothSocket bt_Socket;

	private ImageView imgBack;
	private TextView changeBluetooth;
	private Button btnSearch;
	private ListView lvDevices;
	private BluetoothAdapter bt_Adapt;
	/**
	 * Backs the adapter by position; entries are only ever appended, so row positions map straight
	 * to devices.
	 */
	private List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
	private DeviceAdapter adapter;
	/**
	 * Guards unregisterReceiver in onDestroy, which throws if the receiver was never registered;
	 * registration is skipped when the device has no Bluetooth adapter.
	 */
	private boolean isReceiverRegistered = false;

	/**
	 * The layout id is passed to BaseActivity, which sets it before it calls initViews and
	 * initEvents.
	 */
	public BluetoothConnectionActivity() {
		super(R.layout.activity_bluetooth_connection);
	}

	@Override
	protected void initViews() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		changeBluetooth = (TextView) findViewById(R.id.changeBluetooth);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		lvDevices = (ListView) findViewById(R.id.lvDevices);

		//显示当前连接状态和MAC
		String connState = getIntent().getStringExtra("connState");
		// With neither extra set, the label reads 蓝牙状态：未连接; the MAC part is added only when
		// connMac is non-empty.
		String connMac = getIntent().getStringExtra("connMac");
		StringBuilder state = new StringBuilder("蓝牙状态：");
		state.append(StringUtils.isEmpty(connState) ? "未连接" : connState);
		if (!StringUtils.isEmpty(connMac)) {
			state.append("  MAC：").append(connMac);
		}
		changeBluetooth.setText(state.toString());

		adapter = new DeviceAdapter();
		lvDevices.setAdapter(adapter);

		bt_Adapt = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on hardware without Bluetooth; returning early leaves the
		// list empty and the receiver unregistered.
		if (bt_Adapt == null) {
			CommonTools.showShortToast("本设备不支持蓝牙");
			return;
		}
		//已配对的设备
		Set<BluetoothDevice> bondedDevices = bt_Adapt.getBondedDevices();
		if (bondedDevices != null) {
			// Bonded devices are added first, so they appear ahead of any discovered ones.
			deviceList.addAll(bondedDevices);
		}
		adapter.notifyDataSetChanged();

		//监听搜索到的设备
		registerReceiver(searchReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		isReceiverRegistered = true;
	}

	@Override
	protected void initEvents() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeats the null check because initViews leaves bt_Adapt null on devices without
				// Bluetooth.
				if (bt_Adapt == null) {
					CommonTools.showShortToast("本设备不支持蓝牙");
					return;
				}
				if (!bt_Adapt.isEnabled()) {
					bt_Adapt.enable();
				}
				// A scan already in progress is cancelled before a new one starts, so each tap
				// restarts discovery.
				if (bt_Adapt.isDiscovering()) {
					bt_Adapt.cancelDiscovery();
				}
				bt_Adapt.startDiscovery();
				CommonTools.showShortToast("正在搜索蓝牙设备");
			}
		});
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes deviceList directly, because DeviceAdapter draws its rows
				// from that list in the same order.
				connect(deviceList.get(position));
			}
		});
	}

	/**
	 * 在后台线程连接设备，成功后返回上一界面
	 */
	private void connect(final BluetoothDevice device) {
		// The dialog is shown on the UI thread before the blocking connect starts; both outcomes
		// dismiss it.
		showLoadingDialog("蓝牙连接中...");
		new Thread() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					//连接前先停止搜索
					bt_Adapt.cancelDiscovery();
					// The SPP UUID selects the serial port service; connect() blocks until the
					// link is made or throws IOException, which is why this runs off the UI
					// thread.
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
				} catch (IOException e) {
					Log.e(TAG, "connect error:" + e.getMessage());
					// socket is still null if creating it threw, so only a socket that was
					// actually created gets closed.
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e1) {
							Log.e(TAG, "close error:" + e1.getMessage());
						}
					}
					// The dialog and the toast are handled on the UI thread, so the failure is
					// reported through runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissLoadingDialog();
							CommonTools.showShortToast("蓝牙连接失败");
						}
					});
					return;
				}
				// A final copy is needed so that the anonymous Runnable can capture the connected
				// socket.
				final BluetoothSocket connected = socket;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						// The static field is written on the UI thread, only after connect() has
						// returned without error.
						bt_Socket = connected;
						BaseApplication.getInstance().setConnMac(device.getAddress());
						CommonTools.showShortToast("蓝牙连接成功");
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver and stops any scan, so no broadcasts reach the finished screen
		// and discovery does not keep running.
		if (isReceiverRegistered) {
			unregisterReceiver(searchReceiver);
			isReceiverRegistered = false;
		}
		if (bt_Adapt != null && bt_Adapt.isDiscovering()) {
			bt_Adapt.cancelDiscovery();
		}
		super.onDestroy();
	}

	//搜索到新设备时加入列表
	private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device == null) {
					return;
				}
				// Checks for duplicates by MAC address, since a scan may report the same device
				// more than once and bonded devices are already in the list.
				for (BluetoothDevice d : deviceList) {
					if (d.getAddress().equals(device.getAddress())) {
						return;
					}
				}
				deviceList.add(device);
				// A receiver registered without a Handler runs onReceive on the main thread, so
				// the list and adapter can be updated here directly.
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Rows are read straight from deviceList, so notifyDataSetChanged must follow every change to
	 * that list.
	 */
	private class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			// A new row and holder are created only when no recycled view is passed in; the holder
			// keeps the three TextViews in the view's tag.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(BluetoothConnectionActivity.this).inflate(R.layout.listview_device_name, parent, false);
				viewholder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
				viewholder.deviceMac = (TextView) convertView.findViewById(R.id.deviceMac);
				viewholder.boundState = (TextView) convertView.findViewById(R.id.boundState);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			BluetoothDevice device = deviceList.get(position);
			String name = device.getName();
			// getName can return null for a device whose name is not yet known, which is shown as
			// 未知设备.
			viewholder.deviceName.setText(StringUtils.isEmpty(name) ? "未知设备" : name);
			viewholder.deviceMac.setText(device.getAddress());
			// Any state other than BOND_BONDED, including BOND_BONDING, is shown as 未配对.
			viewholder.boundState.setText(device.getBondState() == BluetoothDevice.BOND_BONDED ? "已配对" : "未配对");
			return convertView;
		}
	}

	/**
	 * Caches a row's three TextViews, so getView skips findViewById on reused rows.
	 */
	private class ViewHolder {
		TextView deviceName;
		TextView deviceMac;
		TextView boundState;
	}
}
