/*
 * Compresses a list of local image files into temporary JPEG copies and uploads them in one
 * multipart POST on a background thread, handing the server's reply text to subclass hooks.
 * onPreExecute creates the progress dialog, doInBackground builds and sends the request while
 * publishing percent progress, and onPostExecute calls the failure or success hook, then
 * afterFinishUp, then deletes the temporary copies. The fields serverurls, totalSize and
 * lsTemporaryFilePath carry state from the background step to the progress and completion
 * callbacks.
 */
package com.valritia.productions.gardenworld.mcheck.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valritia.productions.gardenworld.mcheck.AppManager;
import com.valritia.productions.gardenworld.mcheck.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.mcheck.config.Constants;
import com.valritia.productions.gardenworld.mcheck.config.PssUrlConstants;
import com.valritia.productions.gardenworld.mcheck.entity.CustomMultipartEntity;
import com.valritia.productions.gardenworld.mcheck.image.ImageUtils;
import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public abstract class AbstractHttpMultipartPost extends AsyncTask<String, Integer, Boolean> {

	/**
	 * Read from AppManager when the task object is constructed, so the dialog attaches to
	 * whichever main activity was registered at that moment.
	 */
	protected Context context = AppManager.getInstance().getMainActivity();
	private ProgressDialog pd;
	private static final String TAG = "AbstractHttpMultipartPost";
	/**
	 * Byte length of the whole multipart body; the progress listener divides transferred bytes by
	 * it.
	 */
	private long totalSize;
	private boolean startUpdownImage = false;
	private final String PATH = Constants.IMAGE_ATTENDANCE;// 临时压缩图片的存放目录

	// 临时图片存储在sd上 用于上传完成后的删除
	private List<String> lsTemporaryFilePath = new ArrayList<String>();

	private String uuId;
	protected String baseUrl = ""; // 服务器地址

	/**
	 * Guards every use of pd; when false the dialog is never created, so any new code touching pd
	 * must stay behind this check.
	 */
	protected Boolean showLoading = true;

	/**
	 * Raw response body; it stays empty when no image was found, and an empty value after a send
	 * makes doInBackground report failure.
	 */
	private String serverurls = "";// 服务器返回的图片地址
	private List<String> urlStrings;

	public abstract void onPostExecuteSuccess(String serverUrl);

	public abstract void onPostExecutefiled();

	public abstract void afterFinishUp(String serverUrl);

	/**
	 * 构造函数，传递参数(图片url数组，图片存哪儿)
	 * */
	public AbstractHttpMultipartPost(List<String> imgUris, CommonEnumConstants.FileBaseUrlEnum baseUrlEnum) {
		// A null or empty list makes the task succeed without sending any request.
		urlStrings = imgUris;
		baseUrl = baseUrlEnum.getValue();
	}

	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute");
		if (showLoading) {
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在上传图片...");
			pd.setCancelable(true);
			pd.show();
			// show followed by hide leaves the dialog created but invisible; callers reveal it
			// with showProgressDialog(true).
			pd.hide();
		}
	}

	// android 上传图片 调用服务器
	@Override
	protected Boolean doInBackground(String... uri) {
		Log.d(TAG, "doInBackground");

		// The temporary directory is created even when there is nothing to upload.
		File file = new File(PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		// 没有图片路径时直接返回成功
		if (urlStrings == null || urlStrings.size() == 0) {
			return true;
		}
		// Checked after the empty-list case, so an empty list succeeds even without a server
		// address.
		if (StringUtils.isEmpty(baseUrl)) {
			return false;// 服务器地址为空 不能上传
		}
		HttpClient httpclient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(PssUrlConstants.UPLOAD_IMGS); // 图片上传地址
		try {
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
					// Percent of bytes written, e.g. 51200 of 204800 bytes gives 25; totalSize is
					// assigned before the entity is handed to execute.
					publishProgress((int) ((num / (float) totalSize) * 100));
				}
			});

			// 增加FileBody过程，如果存在多个fileBody 需要改变他的名称
			Boolean havaFile = false;// 标识是不是有图片
			for (int i = 0; i < urlStrings.size(); i++) {// 上传图片
				if (!StringUtils.isEmpty(urlStrings.get(i))) {
					File f = new File(urlStrings.get(i));
					if (f.exists()) {
						// 压缩图片并生成临时文件
						uuId = UUID.randomUUID().toString();
						String genImgPath = PATH + "/" + uuId + ".jpg";
						// The compressed copy, not the source file, is what gets uploaded.
						ImageUtils.compressAndGenImage(ImageUtils.getBitmap(urlStrings.get(i)), genImgPath, 100);

						FileBody fb = new FileBody(new File(genImgPath));
						// Part names follow the index in urlStrings, so skipped entries leave
						// gaps, e.g. valid paths at 0 and 2 give data0 and data2.
						multipartContent.addPart("data" + i, fb);
						// Recorded so onPostExecute or onCancelled can delete the copy.
						lsTemporaryFilePath.add(PATH + "/" + uuId + ".jpg");
						havaFile = true;
					}
				}
			}
			// Every path was empty or missing: success is reported with an empty serverurls and no
			// request is made.
			if (!havaFile) {
				serverurls = "";
				return true; // 没图片 不需要上传
			}

			multipartContent.addPart("baseurl", new StringBody(baseUrl));// 服务器地址
			multipartContent.addPart("key", new StringBody("key"));

			totalSize = multipartContent.getContentLength();
			// Send it
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpclient.execute(httpPost, httpContext);
			// The body is read whatever the HTTP status code; only an empty body counts as failure
			// below.
			serverurls = EntityUtils.toString(response.getEntity());
		} catch (Exception ex) {

			Log.e(TAG, "error:" + ex.getMessage());
			// Any error, including a compression failure, ends as false; copies made so far are
			// still deleted in onPostExecute.
			return false;
		} finally {
			// Runs on every exit from the try, including the early return when no image was found.
			httpclient.getConnectionManager().shutdown();
		}
		if (StringUtils.isEmpty(serverurls)) { // 服务返回结果为空 上传失败
			return false;

		} else {
			return true;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// 设置进度
		if (showLoading) {
			pd.setProgress(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.d(TAG, "onPostExecute");
		if (showLoading) {
			pd.dismiss();
		}

		if (!result) {
			onPostExecutefiled();
		} else {
			onPostExecuteSuccess(serverurls);
		}
		// Runs after either outcome with the stored reply text, which is empty on failure or when
		// nothing was uploaded.
		afterFinishUp(serverurls);

		// 删除上传图片的临时文件
		if (lsTemporaryFilePath != null && lsTemporaryFilePath.size() > 0) {
			// A cancelled task never reaches this point; onCancelled deletes its copies.
			for (String filePath : lsTemporaryFilePath) {
				File temporaryFile = new File(filePath);
				temporaryFile.delete();
			}
		}
	}

	@Override
	protected void onCancelled() {
		System.out.println("cancle");
		if (showLoading) {
			pd.dismiss();
		}
		// Deletes the copies made before cancellation; the result hooks do not run on this path.
		for (String filePath : lsTemporaryFilePath) {
			new File(filePath).delete();
		}
	}

	/**
	 * @param visible
	 *            控制进度条的显示 true 表示显示 false表示影藏
	 * */
	public void showProgressDialog(boolean visible) {
		// Does nothing when showLoading is false; must only be called after onPreExecute, since pd
		// is created there.
		if (showLoading) {
			if (visible) {
				pd.show();
			} else {
				pd.hide();
			}
		}
	}

	public boolean isStartUpdownImage() {
		return startUpdownImage;
	}

	public void setStartUpdownImage(boolean startUpdownImage) {
		this.startUpdownImage = startUpdownImage;
	}
}
