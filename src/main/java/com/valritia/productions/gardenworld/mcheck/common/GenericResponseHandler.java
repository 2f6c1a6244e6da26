/*
 * Adapts async-http callbacks to a LoadDatahandler. It optionally shows a cancellable loading
 * dialog on start, parses a 200 reply as PssGenericResponse and forwards either the parsed object
 * or an error id and message, and maps transport failures and 401 and 403 codes to failure codes.
 * onStart and onFinish are forwarded too, and the dialog is dismissed after the handler's
 * onFinish.
 */
package com.valritia.productions.gardenworld.mcheck.common;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.mcheck.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.mcheck.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.mcheck.ui.dialog.FlippingLoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;

public class GenericResponseHandler extends AsyncHttpResponseHandler {
	private static final String Tag = "GenericResponseHandler";

	private FlippingLoadingDialog mLoadingDialog = null;

	private boolean isLoading = false;

	private Context context;

	private LoadDatahandler mHandler;

	public GenericResponseHandler(Context context, LoadDatahandler handler) {
		this.context = context;
		this.mHandler = handler;
	}

	public GenericResponseHandler(Context context, LoadDatahandler handler, boolean isLoading) {
		this.context = context;
		this.mHandler = handler;
		this.isLoading = isLoading;
	}

	@Override
	public void onStart() {

		if (isLoading) {
			// Cancelling the dialog cancels the requests.
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancels every request issued with the application context, not only this
					// one.
					HttpClientUtil.cancelAsyncRequests(true);
				}
			};
			mLoadingDialog = new FlippingLoadingDialog(context, "数据处理中.\t.\t.");
			mLoadingDialog.setOnCancelListener(cancelListener);
			mLoadingDialog.show();
		}

		super.onStart();
		mHandler.onStart();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		Log.e(Tag, error.getMessage() + "\n" + content);
		// Every transport failure is reported with code "404", whatever the real cause.
		mHandler.onFailure("404", "请求失败，请联系软件供应商");
	}

	@Override
	public void onFinish() {
		super.onFinish();

		mHandler.onFinish();

		if (isLoading && null != mLoadingDialog && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		try {
			// Other status codes reach no handler callback; 403 is reported as "404" with an empty
			// message.
			switch (statusCode) {
			case 200:
				PssGenericResponse gerenicResult = JSON.parseObject(response, PssGenericResponse.class);
				// Error data is read under errorId and detailMsg or under ID and MESSAGE; with
				// neither key the handler gets no callback.
				if (gerenicResult.getDataType() == GenericIoDataType.EXCEPTION) {
					@SuppressWarnings("unchecked")
					Map<String, Object> errorDataMap = (Map<String, Object>) gerenicResult.getConcreteDataObject();
					if (errorDataMap.containsKey("errorId")) {
						onFailure(errorDataMap.get("errorId").toString(), errorDataMap.get("detailMsg").toString());
					} else if (errorDataMap.containsKey("ID")) {
						onFailure(errorDataMap.get("ID").toString(), errorDataMap.get("MESSAGE").toString());
					}
				} else {
					mHandler.onSuccess(gerenicResult);
				}
				// Logged after dispatch, so it only runs if the handler's callback did not throw.
				Log.i(Tag, "返回的内容" + response);
				break;
			case 401:// 没有登录
				onFailure("401", "没有登录");
				break;
			case 403:// 无权限
				onFailure("404", "");
				break;
			}
		} catch (Exception ex) {
			// Parse errors are logged and reported to the handler as a failure.
			Log.i(Tag, "错误信息->" + ex.getMessage());
			onFailure("404", "请求失败，请联系软件供应商");
		}
	}

	public void onFailure(String retCode, String msg) {
		mHandler.onFailure(retCode, msg);
	}
}
