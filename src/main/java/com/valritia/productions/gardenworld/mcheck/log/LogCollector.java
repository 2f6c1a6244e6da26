/*
 * Keeps uncaught exceptions as log files and uploads them later. init stores the context, upload
 * URL and extra parameters in static fields and installs CrashHandler, which writes a report into
 * a new file and then passes the exception on to the handler that was there before. upload checks
 * the network, then sends all kept files as one multipart POST on a new thread and deletes them
 * once the server answers successfully. init must run first, since upload does nothing while
 * context or the URL is unset.
 */
package com.valritia.productions.gardenworld.mcheck.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.log.upload.HttpParameters;
import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 错误日志收集：未捕获的异常写成日志文件（应用 files/log 目录），之后上传到日志服务器
 */
public class LogCollector {

    private static final String TAG = "LogCollector";

    private static final String LOG_DIR = "log";

    /**
     * Only decides whether debug messages and CrashHandler's extra error log are written; saving
     * and uploading happen either way.
     */
    private static boolean debugMode = false;

    /**
     * Static and shared: set by init, then read on the upload thread and inside the crash handler.
     */
    private static Context context;

    private static String uploadUrl;

    /**
     * May be null, in which case the POST carries only the files.
     */
    private static HttpParameters parameters;

    /** 同一时间只上传一次 */
    private static final Object UPLOAD_LOCK = new Object();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Remembers where and with which parameters logs are uploaded, and installs the handler that
     * keeps an uncaught error as a log file before passing it on to the previous handler.
     */
    public static void init(Context ctx, String url, HttpParameters params) {
        context = ctx;
        uploadUrl = url;
        parameters = params;
        // The instanceof check keeps a second init from wrapping the handler again, which would
        // save every crash twice; the earlier handler is kept so it still runs after the log is
        // saved.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
        }
    }

    /**
     * Uploads the kept log files on a background thread. onlyWifi: only when the active network
     * is Wi-Fi; otherwise any connected network. The files are deleted once the server answers
     * 200 with a non-empty body.
     */
    public static void upload(boolean onlyWifi) {
        if (context == null || StringUtils.isEmpty(uploadUrl)) {
            return;
        }
        // The file list is taken now, on the calling thread, so files written after this call wait
        // for the next upload.
        final File[] files = getLogFiles();
        if (files.length == 0) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which is treated like a
        // disconnected network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            debug("没有网络，日志暂不上传");
            return;
        }
        if (onlyWifi && info.getType() != ConnectivityManager.TYPE_WIFI) {
            debug("非WIFI网络，日志暂不上传");
            return;
        }
        // Copied into finals for the Runnable, so a later init does not change the target of an
        // upload that has already started.
        final String url = uploadUrl;
        final HttpParameters params = parameters;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock makes overlapping uploads run one after another; a second one carrying
                // the same files skips any that the first already deleted, through the exists
                // check.
                synchronized (UPLOAD_LOCK) {
                    postLogFiles(url, params, files);
                }
            }
        }, "LogCollector-upload").start();
    }

    private static void postLogFiles(String url, HttpParameters params, File[] files) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            MultipartEntity entity = new MultipartEntity();
            int n = 0;
            for (File file : files) {
                if (file.exists()) {
                    // Parts are named data0, data1 and so on in array order, counting only files
                    // that still exist.
                    entity.addPart("data" + n++, new FileBody(file));
                }
            }
            // If every file has disappeared meanwhile nothing is sent; the finally block still
            // shuts the client down.
            if (n == 0) {
                return;
            }
            if (params != null) {
                for (NameValuePair pair : params.getParams()) {
                    // Each extra parameter becomes a UTF-8 text part next to the files.
                    entity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName("UTF-8")));
                }
            }
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            // Success needs both status 200 and a non-empty body; any other answer leaves the
            // files for the next upload.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && !StringUtils.isEmpty(result)) {
                // 上传成功，删除本地日志
                for (File file : files) {
                    // Deletes every file of the snapshot, including any that were skipped as
                    // missing.
                    file.delete();
                }
                debug("日志上传成功:" + result);
            } else {
                Log.w(TAG, "日志上传失败:" + response.getStatusLine());
            }
        } catch (Exception e) {
            // Network and I/O errors are only logged; the files stay for a later attempt.
            Log.e(TAG, "日志上传失败:" + e.getMessage());
        } finally {
            // A new client is made for each upload, and shutting it down here releases its
            // connections on every path.
            httpClient.getConnectionManager().shutdown();
        }
    }

    private static File getLogDir() {
        // Lies in the app's private files directory, so context must already be set when this is
        // called.
        return new File(context.getFilesDir(), LOG_DIR);
    }

    private static File[] getLogFiles() {
        List<File> logFiles = new ArrayList<File>();
        // listFiles gives null when the directory does not exist yet, which counts as no files;
        // subdirectories are left out.
        File[] files = getLogDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    logFiles.add(file);
                }
            }
        }
        // Never null: an empty array when no log is kept.
        return logFiles.toArray(new File[logFiles.size()]);
    }

    /**
     * 把异常信息写成一个新的日志文件
     */
    private static void saveCrashLog(Thread thread, Throwable ex) {
        if (context == null) {
            return;
        }
        Date now = new Date();
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        BaseApplication app = BaseApplication.getInstance();
        // The report begins with time, thread, app version and device, followed by the full stack
        // trace including its causes.
        printWriter.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        printWriter.println("thread: " + thread.getName());
        // A null application writes an empty version instead of failing.
        printWriter.println("version: " + (app == null ? "" : app.getVersionName()));
        printWriter.println("device: " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")");
        ex.printStackTrace(printWriter);
        printWriter.flush();
        try {
            File dir = getLogDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // createTempFile adds a unique part between this prefix and ".log", so two crashes in
            // the same second still get separate files.
            String prefix = "crash_" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + "_";
            File logFile = File.createTempFile(prefix, ".log", dir);
            FileOutputStream out = new FileOutputStream(logFile);
            try {
                out.write(writer.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            debug("错误日志已保存:" + logFile.getPath());
        } catch (Exception e) {
            // Failures here are logged and swallowed, so saving the log never raises a new
            // Exception inside the crash handler.
            Log.e(TAG, "错误日志保存失败:" + e.getMessage());
        }
    }

    private static void debug(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }

    /**
     * 未捕获异常处理：先保存日志，再交给原来的处理器
     */
    private static class CrashHandler implements Thread.UncaughtExceptionHandler {

        /**
         * The default handler that was installed before init; may be null.
         */
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            if (debugMode) {
                Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
            }
            // The finally block passes the exception on even if saving throws an Error, so the
            // previous handler always gets it.
            try {
                saveCrashLog(thread, ex);
            } finally {
                if (previous != null) {
                    // With no previous handler nothing more is done here once the log is saved.
                    previous.uncaughtException(thread, ex);
                }
            }
        }
    }
}
