package com.valritia.productions.gardenworld.mcheck.common;

import com.valritia.productions.gardenworld.mcheck.common.io.PssGenericResponse;

/**
 * GenericResponseHandler的回调，调用方按需覆盖
 */
public class LoadDatahandler {

	/**
	 * 请求开始
	 */
	public void onStart() {
	}

	/**
	 * 请求成功，data为服务端的正常答复
	 * 
	 * @param data
	 */
	public void onSuccess(PssGenericResponse data) {
	}

	/**
	 * 请求失败
	 * 
	 * @param retCode 错误代码
	 * @param msg 错误信息
	 */
	public void onFailure(String retCode, String msg) {
	}

	/**
	 * 请求结束（成功或失败之后）
	 */
	public void onFinish() {
	}
}
