/*
 * Names the s_id parameter sent when ending a session.
 */
package com.valritia.productions.gardenworld.mcheck.config.param;

public class SessionLogOutConst {
	/**
	 * Session退出参数
	 */
	public static final String S_ID = "s_id";
}
