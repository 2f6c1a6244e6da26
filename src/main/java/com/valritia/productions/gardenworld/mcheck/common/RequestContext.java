package com.valritia.productions.gardenworld.mcheck.common;

/**
 * Webservice请求上下文，按字段名序列化为Json作为doRequest的参数
 */
public class RequestContext {
	/** 会话id */
	public String SESSION_ID;
	/** 接口id */
	public String IO_ID;
	/** 参数Json的Base64编码 */
	public String DATA_CONTENT;
	/** 功能id */
	public String F_ID;
	/** 机构id */
	public String OU_ID;
}
