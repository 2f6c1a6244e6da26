/*
 * Wraps one shared AsyncHttpClient with a 30 second timeout for asynchronous GET and POST calls
 * tied to the application context, and offers a blocking form POST through a fresh
 * DefaultHttpClient. Only asyncGet and asyncPost check connectivity first and show a toast instead
 * of sending; the get overloads send straight away. Because all async calls use the application
 * context, cancelAsyncRequests stops all of them at once.
 */
package com.valritia.productions.gardenworld.mcheck.common;

import android.util.Log;

import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.utils.CommonTools;
import com.valritia.productions.gardenworld.mcheck.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HttpClient 帮助类，封装一些http的请求方法
 * 
 */
public class HttpClientUtil {
	private static AsyncHttpClient client = new AsyncHttpClient(); // 实例话对象
	private static final String Tag = "HttpClientUtil";

	static {
		// setTimeout takes milliseconds, so 30000 is 30 seconds, for every caller of the shared
		// client.
		client.setTimeout(30000); // 设置链接超时
	}

	public static void asyncGet(String urlString, RequestParams params, AsyncHttpResponseHandler res) { // 带参数，网络不可用时提示
		// When offline the handler gets no callback at all, only the toast.
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast("未打开网络链接");
		} else {
			// params may be null; only the log text guards against it, and the null itself is
			// passed on to the client.
			String debugInfo = (params == null ? "" : params.toString());
			Log.i(Tag, urlString + "\n :" + debugInfo);
			client.get(BaseApplication.getInstance(), urlString, params, res);
		}
	}

	public static void asyncPost(String urlString, RequestParams params, AsyncHttpResponseHandler res) { // 带参数，网络不可用时提示
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast("未打开网络链接");
		} else {
			String debugInfo = (params == null ? "" : params.toString());
			Log.i(Tag, urlString + "\n :" + debugInfo);
			client.post(BaseApplication.getInstance(), urlString, params, res);
		}
	}

	public static void get(String urlString, AsyncHttpResponseHandler res) { // 不带参数
		Log.i(Tag, urlString);
		client.get(BaseApplication.getInstance(), urlString, res);
	}

	/**
	 * Overloads are chosen by the handler's static type, so a JsonHttpResponseHandler variable
	 * picks this one over the AsyncHttpResponseHandler variant.
	 */
	public static void get(String urlString, JsonHttpResponseHandler res) { // 不带参数，获取json对象或者数组
		Log.i(Tag, urlString);
		client.get(BaseApplication.getInstance(), urlString, res);
	}

	public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res) { // 带参数，获取json对象或者数组
		String debugInfo = (params == null ? "" : params.toString());
		Log.i(Tag, urlString + "\n :" + debugInfo);
		client.get(BaseApplication.getInstance(), urlString, params, res);
	}

	public static void get(String uString, BinaryHttpResponseHandler bHandler) { // 下载数据使用，会返回byte数据
		Log.i(Tag, uString);
		client.get(BaseApplication.getInstance(), uString, bHandler);
	}

	public static AsyncHttpClient getClient() {
		return client;
	}

	/**
	 * Blocks the calling thread, so it must not run on the Android main thread; returns an empty
	 * string on a non-200 status or any caught I/O error.
	 */
	public static String syncPost(String urlString, List<NameValuePair> params) {
		String result = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(urlString);
		try {
			// The form is sent as UTF-8, as the response is decoded.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(Tag, "error:" + e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e(Tag, "error:" + e.getMessage());
		} catch (IOException e) {
			Log.e(Tag, "error:" + e.getMessage());
		} finally {
			// A new client is built per call, and shutting down its connection manager releases
			// its connections on every path.
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	public static void cancelAsyncRequests(Boolean mayInterruptIfRunning) {
		// Passing true also interrupts requests already in progress.
		client.cancelRequests(BaseApplication.getInstance(), mayInterruptIfRunning);
	}
}
