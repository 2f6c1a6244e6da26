/*
 * Tests the REST client path, in which HttpClientUtil sends requests and GenericResponseHandler
 * turns HTTP answers into LoadDatahandler callbacks. One recorder logs each callback as text in a
 * thread-safe list, so tests can compare the exact sequence, even when callbacks come from worker
 * threads. The tests cover how data and error answers are mapped, how long the loading dialog
 * stays up, what is sent while offline, synchronous posts, and answers that arrive after a cancel.
 */
package com.valritia.productions.gardenworld.mcheck.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valritia.productions.gardenworld.mcheck.AppTestCase;
import com.valritia.productions.gardenworld.mcheck.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.mcheck.config.PssUrlConstants;
import com.valritia.productions.gardenworld.mcheck.ui.dialog.FlippingLoadingDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** HttpClientUtil's REST calls and how GenericResponseHandler maps their answers. */
public class GenericResponseHandlerTest extends AppTestCase {

    /** Records each callback as text: "start", "ok:<dataContent>", "fail:<code>|<msg>", "finish". */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    /**
     * JUnit creates a new instance of the test class for each test, so calls starts empty every
     * time.
     */
    private final LoadDatahandler recorder = new LoadDatahandler() {
        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onSuccess(PssGenericResponse data) {
            calls.add("ok:" + data.getDataContent());
        }

        @Override
        public void onFailure(String retCode, String msg) {
            calls.add("fail:" + retCode + "|" + msg);
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    };

    /**
     * Builds an Activity through its full setup lifecycle, so the handler has a window context in
     * which its loading dialog can be shown.
     */
    private GenericResponseHandler handler(boolean isLoading) {
        return new GenericResponseHandler(Robolectric.buildActivity(Activity.class).setup().get(), recorder, isLoading);
    }

    /**
     * Callbacks from asynchronous requests reach the recorder only when queued main-looper
     * messages run, so this keeps running the looper until finish is logged.
     */
    private void waitForFinish() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.contains("finish");
            }
        });
    }

    /** A REST answer as the server writes it. */
    private static String rest(String type, String content) {
        // The content goes in as a string field, not as nested JSON; for example, rest("JSON",
        // "[]") gives an object whose dataType is JSON and whose dataContent is the text [].
        JSONObject answer = new JSONObject();
        answer.put("dataType", type);
        answer.put("dataContent", content);
        return answer.toJSONString();
    }

    @Test
    public void answersAndErrorsMapToTheCallbacks() {
        GenericResponseHandler h = handler(false);
        Header[] none = new Header[0];
        // The handler's callbacks are called directly on the test thread, so each result is logged
        // at once, with no request and no looper run needed.
        h.onSuccess(200, none, rest("JSON", "[{\"name\":\"浙江省\"}]"));
        // An EXCEPTION answer is read for its errorId and detailMsg; the next line shows that the
        // ID and MESSAGE spelling is accepted as well.
        h.onSuccess(200, none, rest("EXCEPTION", "{\"errorId\":\"1001\",\"detailMsg\":\"用户名或密码错误\"}"));
        h.onSuccess(200, none, rest("EXCEPTION", "{\"ID\":\"7\",\"MESSAGE\":\"过期\"}"));
        // As the expected list shows, 401 maps to code 401 with a fixed message and 403 maps to
        // code 404 with an empty message. A transport failure and an unparsable 200 body both
        // become 404 with the general failure text.
        h.onSuccess(401, none, "");
        h.onSuccess(403, none, "");
        h.onFailure(new IOException("refused"), "");
        h.onSuccess(200, none, "<html>not json</html>");

        assertEquals(Arrays.asList("ok:[{\"name\":\"浙江省\"}]", "fail:1001|用户名或密码错误", "fail:7|过期",
                "fail:401|没有登录", "fail:404|", "fail:404|请求失败，请联系软件供应商", "fail:404|请求失败，请联系软件供应商"), calls);
    }

    @Test
    public void loadingDialogShowsFromStartToFinish() {
        // With isLoading true, onStart shows a FlippingLoadingDialog and onFinish dismisses it,
        // and the recorder still gets both calls.
        GenericResponseHandler h = handler(true);
        h.onStart();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FlippingLoadingDialog);
        assertTrue(dialog.isShowing());

        h.onFinish();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("start", "finish"), calls);
    }

    @Test
    public void withoutNetworkOnlyGetStillSends() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity check sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        // asyncGet refuses to send while offline: it shows the toast at once and logs no
        // callbacks, which the later size check of 3 confirms.
        HttpClientUtil.asyncGet(PssUrlConstants.QUERY_PROVINCE, null, handler(false));
        assertEquals("未打开网络链接", ShadowToast.getTextOfLatestToast());

        // get still sends while offline; its three callbacks are start, the data and finish, and
        // the province list is the second.
        HttpClientUtil.get(PssUrlConstants.QUERY_PROVINCE, handler(false));
        waitForFinish();
        assertEquals(3, calls.size());
        assertTrue(calls.get(1).contains("浙江省"));
    }

    @Test
    public void syncPostReturnsTheBodyOrEmptyOnAnError() throws Exception {
        List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("p_province", "330000"));
        // syncPost blocks and returns the raw response body, which the caller parses into a
        // PssGenericResponse itself.
        String body = HttpClientUtil.syncPost(PssUrlConstants.QUERY_CITY, params);
        PssGenericResponse answer = JSON.parseObject(body, PssGenericResponse.class);
        assertTrue(answer.getDataContent().contains("宁波市"));

        // A path the server does not serve gives an empty string, not an exception.
        assertEquals("", HttpClientUtil.syncPost(PssUrlConstants.BASEURL + "/rest/none", params));

        // Chinese form values arrive as sent
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The form body is URL-encoded ASCII, so reading and writing it as UTF-8 sends
                // back the same bytes the client sent.
                byte[] body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine().getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        echo.start();
        try {
            String sent = HttpClientUtil.syncPost("http://localhost:" + echo.getAddress().getPort() + "/",
                    Arrays.<NameValuePair>asList(new BasicNameValuePair("name", "王老师")));
            // Decoding as UTF-8 gives back the original Chinese value only if the client
            // percent-encoded that value's UTF-8 bytes; any other charset would produce different
            // escapes and fail here.
            assertEquals("name=王老师", URLDecoder.decode(sent, "UTF-8"));
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            echo.stop(0);
        }
    }

    @Test
    public void cancelDropsTheAnswerOfAPendingRequest() throws Exception {
        // a server that answers only when told, so the request is still pending at the cancel
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final AtomicBoolean workerDone = new AtomicBoolean();
        // sendMessage is overridden to notice the handler's FINISH_MESSAGE. compareAndSet only
        // moves the flag from false to true, so later messages cannot reset it.
        GenericResponseHandler h = new GenericResponseHandler(RuntimeEnvironment.getApplication(), recorder, false) {
            @Override
            protected void sendMessage(Message msg) {
                workerDone.compareAndSet(false, msg.what == FINISH_MESSAGE);
                super.sendMessage(msg);
            }
        };
        // Accept and reads time out after 10 s, so a stuck client fails the test instead of
        // hanging it.
        server.setSoTimeout(10000);
        try {
            // The URL uses the usual REST path but points at the local socket.
            HttpClientUtil.asyncGet("http://localhost:" + server.getLocalPort() + "/rest/query/province", null, h);
            Socket socket = server.accept();
            socket.setSoTimeout(10000);
            // Reading one byte shows the request is in flight before cancelAsyncRequests(true)
            // runs.
            socket.getInputStream().read(); // the request has arrived
            HttpClientUtil.cancelAsyncRequests(true);

            // The answer is written only after the cancel, so an ok:[] entry would mean the
            // cancelled request still delivered its data.
            byte[] body = rest("JSON", "[]").getBytes("UTF-8");
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
            out.write(body);
            out.flush();
            // Waits until the finish message has been sent, then runs the main looper once more,
            // so any queued success message would reach the recorder before the check.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return workerDone.get();
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
            // The recorded list is given as the failure message, so a failure shows exactly what
            // arrived.
            assertFalse(calls.toString(), calls.contains("ok:[]"));
            socket.close();
        } finally {
            server.close();
        }
    }
}
