/*
 * Holds the addresses of the REST endpoints, each built by appending a path to BASEURL, plus three
 * image download and upload addresses whose hosts come from Constants instead. Callers read these
 * strings directly; nothing here sends a request. Several paths keep brace placeholders such as
 * {s_id}, {child_id}, {week}, {date} and {term_id}. Nothing in this class fills them in, so the
 * caller must replace them before the address is used.
 */
package com.valritia.productions.gardenworld.mcheck.config;

public class PssUrlConstants {
	/**
	 * Every REST address below except the last three is this host and port plus a path, so
	 * changing this one value moves all of them; for example QUERY_ZONE is BASEURL followed by
	 * /rest/query/zone. Because this value and the concatenations built from it are compile-time
	 * constants, Java copies them into each class that uses them, so after a change those classes
	 * must be recompiled as well.
	 */
	public static final String BASEURL = "http://service.kindergarten.example:8091";

	/** 查询区域 **/
	public static final String QUERY_ZONE = BASEURL + "/rest/query/zone";

	/**
	 * 查询省份
	 **/
	public static final String QUERY_PROVINCE = BASEURL + "/rest/query/province";

	/**
	 * 查询城市
	 **/
	public static final String QUERY_CITY = BASEURL + "/rest/query/city";

	/** 升级数据的路径 **/
	public static final String UPDATE_ANDROID = BASEURL + "/rest/update/android";

	/** 获取幼儿园 **/
	public static final String QUERY_NKINFO = BASEURL + "/rest/query/nkinfo";
	/** 查询幼儿园家校通信 **/
	public static final String QUERY_MAAS_COMMUNICATE = BASEURL + "/rest/communicate/query/maascommunication";
	/** 查询课表 **/
	public static final String QUERY_COURSE = BASEURL + "/rest/query/weekCourse/{s_id}/{child_id}/{week}";
	/**
	 * session注册
	 **/
	public static final String SESSION_REGISTER = BASEURL + "/rest/session/register";
	/**
	 * session找回密码
	 **/
	public static final String FINDPWD = BASEURL + "/rest/session/findpwd";
	/**
	 * session 登陆
	 **/
	public static final String SESSION_LOGIN = BASEURL + "/rest/session/loginthird/nk";
	/**
	 * session校验
	 **/
	public static final String SESSION_PASS = BASEURL + "/rest/session/pass";
	/**
	 * session退出
	 **/
	public static final String SESSION_LOGOUT = BASEURL + "/rest/session/logout";
	/**
	 * session查询信息
	 **/
	public static final String SEEION_QUERY = BASEURL + "/rest/thirduser/query/userinfo";
	/**
	 * session写入信息
	 **/
	public static final String SEEION_SET = BASEURL + "/rest/thirduser/update/userinfo";

	/**
	 * 添加通知
	 **/
	public static final String ADDNOTIFICATION = BASEURL + "/rest/notification/addnotification";
	/**
	 * 查询全部的通知
	 **/
	public static final String NOTIFICATION = BASEURL + "/rest/notification/allnotice";
	/**
	 * 更新通知状态 
	 **/
	public static final String UPDATESTATENOTIFICE  = BASEURL + "/rest/notification/updatestate";
	/**
	 * 查询通知根据班级Id 
	 **/
	public static final String QUERYBYGCID  = BASEURL + "/rest/notification/allchildingc";
	
	/**
	 * 查询幼儿园信息
	 */
	public static final String SCHOOL_QUERYINFO = BASEURL + "/rest/school/queryinfo";
	
	/**
	 * 根据孩子当前日期查询考勤
	 */
	public static final String ATTENDANCE_QUERYDAY = BASEURL + "/rest/attendance/queryday";
	
	/**
	 * 根据孩子月份查询考勤
	 */
	public static final String ATTENDANCE_QUERYMONTH = BASEURL + "/rest/attendance/querymonth";
	
	/**
	 *	 获取用户己开户但未绑定小孩信息
	 */
	public static final String QUERY_CHILDINFO = BASEURL + "/rest/document/query/bindchildinfo";
	
	/**
	 *	绑定小孩成教务用户
	 */
	public static final String DOCUMENT_BIND = BASEURL + "/rest/document/bind";
	
	/**
	 *	解除绑定小孩
	 */
	public static final String DOCUMENT_REMOVEBIND = BASEURL + "/rest/document/removebind";
	
	/**
	 *	查询用户的小孩列表
	 */
	public static final String DOCUMENT_CHILDLIST = BASEURL + "/rest/document/childlist";
	
	/**
	 *	获取每日记录
	 */
	public static final String DAILYRECORD = BASEURL + "/rest/document/dailyrecord/{s_id}/{child_id}/{date}";
	/**
	 *	获取体检记录
	 */
	public static final String PHYSICALRECORD = BASEURL + "/rest/document/physicalrecord/{s_id}/{child_id}/{term_id}";
	
	/**
	 *	创建印象帖子
	 */
	public static final String ADD_CIRCLEFRIEDN = BASEURL + "/rest/circle/teacher/create/exchange";
	
	/**
	 * 删除园地帖子
	 */
	public static final String DEL_CIRCLEINFO = BASEURL + "/rest/circle/teacher/delete/exchangeinfo";
	
	
	/**
	 *	创建印象帖子评论
	 */
	public static final String ADD_CIRCLEFRIEDNASK = BASEURL + "/rest/circle/teacher/create/exchangecomment";
	
	
	/**
	 *	查询印象帖子
	 */
	public static final String QUERY_CIRCLEFRIEDN = BASEURL + "/rest/circle/teacher/query/exchangelist";
	
	/**
	 * 查询请假记录
	 */
	public static final String ATTENDANCE_LEAVE_QUERY = BASEURL + "/rest/attendance/queryleave";
	
	/**
	 * 申请请假记录
	 */
	public static final String ATTENDANCE_LEAVE = BASEURL + "/rest/attendance/leave";
	
	/**
	 * 生日提醒
	 */
	public static final String BIRTHDAT_REMIND = BASEURL + "/rest/birthday/{s_id}/{child_id}";
	
	/**
	 * 查询餐营养情况
	 */
	public static final String FOOD_QUERYNUTRITION = BASEURL + "/rest/food/querynutrition";
	/**
	 * 查询餐营情况
	 */
	public static final String FOOD_QUERYDAY= BASEURL + "/rest/food/queryday";
	/**
	 * 周查询餐营情况
	 */
	public static final String FOOD_QUERYWEEK = BASEURL + "/rest/food/queryweek/{s_id}/{child_id}/{week}";
	/**
	 * 查询信息内容
	 */
	public static final String QUERY_INFORMATIONCONTENT = BASEURL + "/rest/infomation/query/infomation";
	/**
	 * 查询孩子缴费记录
	 */
	public static final String QUERYFEERECORD = BASEURL + "/rest/fee/queryfeerecord";
	
	
	/**
	 * 查询信息列表
	 */
	public static final String QUERY_INFORMATION = BASEURL + "/rest/infomation/query/infomationlist";
	/**
	 * 查询信息分类
	 */
	public static final String QUERY_INFORMATIONCATE = BASEURL + "/rest/infomation/query/catelist";
	/**
	 * 创建信息分类
	 */
	public static final String CREATE_INFORMATIONCATE = BASEURL + "/rest/infomation/create/cate";
	
	
	
	/**
	 * Unlike the entries above, this address and the next two take their host from Constants
	 * rather than BASEURL; this one ends in a slash, so whatever is appended becomes a path
	 * segment directly under /GW_RES/static/.
	 */
	public static final String DOWNLOAD_IMG = Constants.RESHOST_APACHE+"/GW_RES/static/";

	/**
	 * Uses RESHOST_TOMCAT, not the RESHOST_APACHE host used for downloads, so uploads and
	 * downloads can point at different servers.
	 */
	public static final String UPLOAD_IMG = Constants.RESHOST_TOMCAT + "/GW_RES/res/uploadFile";
	
	/**
	 * Shares the host and /GW_RES prefix with UPLOAD_IMG and differs only in its path,
	 * file/uploadFileList instead of res/uploadFile.
	 */
	public static final String UPLOAD_IMGS = Constants.RESHOST_TOMCAT + "/GW_RES/file/uploadFileList";
}
