/*
 * A started service with no binding and no work of its own; START_STICKY asks the system to
 * recreate it if its process is killed.
 */
package com.valritia.productions.gardenworld.mcheck.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 蓝牙连接后台服务，由晨检界面启动并保持运行
 */
public class BluetoothConnectionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
