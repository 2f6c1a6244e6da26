package com.valritia.productions.gardenworld.mcheck.common.io;

/**
 * 服务端返回的数据类型
 */
public enum GenericIoDataType {
	/** 正常数据（Json） */
	JSON,
	/** 异常信息 */
	EXCEPTION
}
