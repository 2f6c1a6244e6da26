/*
 * Key names for login state, saved credentials, the remember-password flag and the kindergarten's
 * name and id in SharedPreferences; renaming one orphans previously stored values.
 */
package com.valritia.productions.gardenworld.mcheck.config;

public class SharedPreferencesConstants {
	/**是否已经登陆标识**/
	public static final String USER_ISLOGIN = "user_islogin";
	/**用户名标识**/
	public static final String USER_NO = "user_no";
	/**密码标识**/
	public static final String USER_PASS = "user_pass";
	/**是否记住密码标识**/
	public static final String USER_REMEMBERPASS = "user_rememberpass";
	
	
	/**幼儿园名称**/
	public static final String NURSERY_NAME = "nursery_name";
	/**机构ouid**/
	public static final String NURSERY_OUID = "NURSERY_OUID";
}
