/*
 * Holds the two resource server addresses and the local attendance photo directory, which is built
 * from the external storage path once, when the class loads.
 */
package com.valritia.productions.gardenworld.mcheck.config;

import android.os.Environment;

public class Constants {
	/** 资源服务器（上传） **/
	public static final String RESHOST_TOMCAT = "http://res.tomcat.example:8090";

	/** 资源服务器（静态文件下载） **/
	public static final String RESHOST_APACHE = "http://res.apache.example:8092";

	/** 考勤照片的本地目录，以"/"结尾 **/
	public static final String IMAGE_ATTENDANCE = Environment.getExternalStorageDirectory().getPath() + "/gw_mcheck/attendance/";
}
