package com.valritia.productions.gardenworld.mcheck.common;

/**
 * 保存需要共享的变量
 */
public class GlobalVariables {
	/**
	 * 手机ID
	 */
	public static String deviceId;

	/**
	 * Android SDK版本
	 */
	public static String version_sdk;

	/**
	 * Android OS版本
	 */
	public static String devos_ver;
	/**
	 * 手机机型
	 */
	public static String device_model;
	/**
	 * IPv4地址
	 */
	public static String ip4;
	/**
	 * sessionID
	 */
	public static String s_id;

	/**
	 * isLogin
	 */
	public static boolean isLogin = false;

	/*
	 * +++++++++++++++++++ 消息常量 +++++++++++++++++++
	 */
	public final static int MSG_RESOULT_ERROR = 0;
	/**
	 * Message codes for Handler messages. 10 and 12 are unassigned, so new codes must not collide
	 * with the existing values.
	 */
	public final static int MSG_RESOULT_ONE = 1;
	public final static int MSG_RESOULT_TWO = 2;
	public final static int MSG_RESOULT_THREE = 3;
	public final static int MSG_RESOULT_FOUR = 4;
	public final static int MSG_RESOULT_FIVE = 5;
	public final static int MSG_RESOULT_SIX = 6;
	public final static int MSG_RESOULT_SEVEN = 7;
	public final static int MSG_STARTACTIVITY = 8;
	public final static int MSG_STARTACTIVITY_CAMEIA = 9;
	public final static int TITLE_RIGHT_IMAG_MESSAGE = 11;
	public final static int TITLE_RIGHT_IMAG = 13;

	/** 显示图片默认格子数 */
	public final static int IMAGE_GRID_WITHD = 3;
	public final static int IMAGE_GRID_HEIGHT = 7;

	/**
	 * @param ip4
	 *            the ip4 to set
	 */
	public static void setIp4(String ip4) {
		GlobalVariables.ip4 = ip4;
	}

	/**
	 * @param deviceId
	 *            the deviceId to set
	 */
	public static void setDeviceId(String deviceId) {
		GlobalVariables.deviceId = deviceId;
	}

	/**
	 * @return the devos_ver
	 */
	public static String getDevos_ver() {
		return devos_ver;
	}

	/**
	 * @param devos_ver
	 *            the devos_ver to set
	 */
	public static void setDevos_ver(String devos_ver) {
		GlobalVariables.devos_ver = devos_ver;
	}

	/**
	 * @return the device_model
	 */
	public static String getDevice_model() {
		return device_model;
	}

	/**
	 * @param device_model
	 *            the device_model to set
	 */
	public static void setDevice_model(String device_model) {
		GlobalVariables.device_model = device_model;
	}

	/**
	 * @return the version_sdk
	 */
	public static String getVersion_sdk() {
		return version_sdk;
	}

	/**
	 * @param version_sdk
	 *            the version_sdk to set
	 */
	public static void setVersion_sdk(String version_sdk) {
		GlobalVariables.version_sdk = version_sdk;
	}

	/**
	 * @param isLogin
	 *            the isLogin to set
	 */
	public static void setLogin(boolean isLogin) {
		GlobalVariables.isLogin = isLogin;
	}

	/**
	 * @param s_id
	 *            the s_id to set
	 */
	public static void setS_id(String s_id) {
		GlobalVariables.s_id = s_id;
	}

}
