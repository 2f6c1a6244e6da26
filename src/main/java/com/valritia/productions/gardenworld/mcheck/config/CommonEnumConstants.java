/*
 * Groups two string-valued enums, a resource-server directory for attendance photos and the keys
 * for passing attendance data, each returning its string through getValue.
 */
package com.valritia.productions.gardenworld.mcheck.config;

public class CommonEnumConstants {

	/**
	 * 资源服务器上的文件存放目录
	 */
	public enum FileBaseUrlEnum {
		/** 考勤照片 **/
		ATTENDANCE("gw_mcheck/attendance/");

		private final String value;

		private FileBaseUrlEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * 考勤拍照时传递数据的键
	 */
	public enum AttendanceDataMapEnum {
		/** 孩子 **/
		CHILD("child"),
		/** 刷卡时间 **/
		CHECKINTIME("checkintime");

		private final String value;

		private AttendanceDataMapEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
