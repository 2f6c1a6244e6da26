/*
 * Uploads one attendance record, together with its locally stored photo if there is one, on
 * whichever thread runs it. The photo is recompressed into a temporary JPEG in the attendance
 * image folder and posted as a multipart form. The first URL in the server's JSON array becomes
 * the record's server image, and the updated record is saved before being sent through the
 * attendance web service. A result of 1 from that service deletes the record from the local
 * database. On any exception the error is logged and the temporary file removed, without deleting
 * the record.
 */
package com.valritia.productions.gardenworld.mcheck.thread;

import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.mcheck.common.AttendanceWebService;
import com.valritia.productions.gardenworld.mcheck.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.mcheck.config.Constants;
import com.valritia.productions.gardenworld.mcheck.config.PssUrlConstants;
import com.valritia.productions.gardenworld.mcheck.entity.AttendanceRecord;
import com.valritia.productions.gardenworld.mcheck.entity.CommonDao;
import com.valritia.productions.gardenworld.mcheck.entity.CustomMultipartEntity;
import com.valritia.productions.gardenworld.mcheck.image.ImageUtils;
import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;

import java.io.File;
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

/**
 * 上传考勤记录
 */
public class RSendRecord implements Runnable {

	private AttendanceRecord record;
	private static String TAG = "RSendRecord";

	private String path = Constants.IMAGE_ATTENDANCE;

	// 文件多用途路径
	private String baseUrl = CommonEnumConstants.FileBaseUrlEnum.ATTENDANCE.getValue();

	public RSendRecord(AttendanceRecord record) {
		this.record = record;
	}

	@Override
	public void run() {

		File file = new File(path);

		// The folder must exist before the compressed copy can be written into it.
		if (!file.exists()) {
			file.mkdirs();
		}

		// An empty base URL stops the run before any network call, and the record is left as it
		// is.
		if (StringUtils.isEmpty(this.baseUrl)) {
			return;
		}

		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(PssUrlConstants.UPLOAD_IMGS);
		String newPath = null;

		try {
			// 创建表单参数对象，传入回调对象
			// 此处使用本地自定义的CustomMultipartEntity
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {

						}

					});

			// Without a local image path, or if that file is missing, the image step is skipped
			// and the record is sent as it is.
			if (!StringUtils.isEmpty(record.getImg_local())) {

				File uploadFile = new File(record.getImg_local());
				if (uploadFile.exists()) {

					// 原来的地址压缩生成新的图片文件
					String newImgPath = UUID.randomUUID().toString();
					// A random UUID name keeps concurrent uploads from overwriting each other's
					// temporary files in the shared folder.
					newPath = path + "/" + newImgPath + ".jpg";

					Bitmap bitmap = ImageUtils.getBitmap(record.getImg_local());
					ImageUtils.compressAndGenImage(bitmap, newPath, 20);

					// The form carries the compressed file as data0, the base URL as baseurl, and
					// a fixed key field.
					multipartContent.addPart("data0", new FileBody(new File(
							newPath)));
					multipartContent.addPart("baseurl", new StringBody(baseUrl));
					multipartContent.addPart("key", new StringBody("key"));

					// 加载进post对象中
					httpPost.setEntity(multipartContent);

					HttpResponse response = httpClient.execute(httpPost,
							httpContext);

					String serverurls = EntityUtils.toString(response
							.getEntity());

					// The temporary file is deleted whatever the response was; the original image is
					// deleted and img_local cleared only once the server returned the image's address.
					File tempFile = new File(newPath);
					if (tempFile.exists()) {
						tempFile.delete();
					}

					// 服务器返回的url地址
					if (!StringUtils.isEmpty(serverurls)) {
						// 返回的服务器url地址数组转化为json格式
						List<Object> urls = JSON.parseArray(serverurls);
						// Only the first entry is used. For a response array of two strings, only
						// the first becomes img_server.
						if (urls != null && urls.size() > 0) {
							// 删除本地文件
							uploadFile.delete();
							record.setImg_local("");
							record.setImg_server(urls.get(0).toString());
						}
					}
					// 图片未上传成功时保留本地图片和记录，不上传考勤记录
					if (!StringUtils.isEmpty(record.getImg_local())) {
						return;
					}
					// 更新图片字段信息
					CommonDao.getDaoSession().getAttendanceRecordDao()
							.insertOrReplace(record);
				}
			} 
			// The record is sent only with its image already uploaded or with no usable local
			// image.
			int flag = AttendanceWebService.record(record);
			if (flag == 1) {
				// 如果上传成功，则删除
				if (!StringUtils.isEmpty(record.getImg_local())) {
					File localFile = new File(record.getImg_local());
					if (localFile.exists()) {
						localFile.delete();
						record.setImg_local("");
					}
				}
				
				// Removes the row by its key once the server has accepted the record.
				CommonDao.getDaoSession().getAttendanceRecordDao().delete(record);
			}
		} catch (Exception e) {
			Log.e(TAG, "error:" + e.getMessage());
			// 删除压缩生成的临时文件
			if (newPath != null) {
				new File(newPath).delete();
			}
		}
	}

}
