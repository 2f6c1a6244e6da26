package com.valritia.productions.gardenworld.mcheck.common.io;

/**
 * 数据改变类型
 */
public enum StatusType {
	/** 未改变 */
	Normal,
	/** 已修改 */
	Modify
}
