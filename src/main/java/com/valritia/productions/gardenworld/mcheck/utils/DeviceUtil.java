/*
 * Returns a device identifier. It uses the system ANDROID_ID when that is not empty. Otherwise it
 * uses a random UUID, written once to a file in the app's private files directory and read back on
 * every later call, so the value stays the same across calls while that file exists.
 */
package com.valritia.productions.gardenworld.mcheck.utils;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceUtil {

	/** 没有ANDROID_ID时保存生成的UUID的文件 */
	private static final String INSTALLATION = "INSTALLATION";

	private Context context;

	public DeviceUtil(Context context) {
		this.context = context;
	}

	/**
	 * 设备ID：优先取 ANDROID_ID，为空时取应用目录下保存的 UUID（首次生成）
	 */
	public String getDeviceId() throws IOException {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!StringUtils.isEmpty(androidId)) {
			return androidId;
		}
		File installation = new File(context.getFilesDir(), INSTALLATION);
		if (!installation.exists()) {
			writeInstallationFile(installation);
		}
		return readInstallationFile(installation);
	}

	private static String readInstallationFile(File installation) throws IOException {
		FileInputStream in = new FileInputStream(installation);
		try {
			// The buffer is sized from the file length. The loop keeps reading because one read
			// may return fewer bytes than asked, and it stops early at end of stream, so only the
			// bytes actually read are decoded.
			byte[] bytes = new byte[(int) installation.length()];
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(bytes, 0, read, "UTF-8");
		} finally {
			in.close();
		}
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		try {
			// Writes the 36-character UUID text as UTF-8, the same charset readInstallationFile
			// decodes with.
			out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
