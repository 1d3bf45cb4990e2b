/*
 * Sends form-encoded POST requests on background executors and reports each outcome as an Android
 * Message whose what is 0 for an HTTP 200 body, 1 for any other status code and 2 for an exception
 * message. The URL is the base URL from GdInit.infoBean plus the api type, and the body is
 * infoBean's shared post data plus the caller's data. The listener variant runs requests one at a
 * time and hands results to a main-looper HttpHandler that wraps them in an HttpBean. The Handler
 * variant runs up to four requests at once and passes the raw Message to the caller's handler.
 * Both variants send the session cookie held in infoBean and store any Set-Cookie reply back into
 * it, so all requests share one session.
 */
package com.soldetix.init.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.HttpBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HttpHelper
 * <p>
 * http任务助手类
 *
 */
public class HttpHelper {

    /**
     * Created on the first getInstance call and reused afterwards, so both executors live for the
     * life of the process.
     */
    private static HttpHelper sInstance;
    /**
     * Runs listener-style posts strictly in submission order, one after another.
     */
    private final ExecutorService singleThreadExecutor;
    /**
     * Runs up to four handler-style posts at once; further tasks wait in the pool's queue.
     */
    private final ExecutorService fixedThreadPool;

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet, and the second
     * null check stops two racing threads from each building an instance.
     */
    public static HttpHelper getInstance() {
        if (sInstance == null) {
            synchronized (HttpHelper.class) {
                if (sInstance == null) {
                    sInstance = new HttpHelper();
                }
            }
        }
        return sInstance;
    }

    private HttpHelper() {
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        fixedThreadPool = Executors.newFixedThreadPool(4);
    }

    /**
     * 发送post请求
     *
     * @param type     api接口
     * @param postData 请求参数
     * @param listener 接口回调
     */
    public void post(String type, String postData, HttpCallbackListener listener) {

        postHelper(type, postData, listener);
    }

    private void postHelper(final String postType, final String postData, final HttpCallbackListener listener) {
        final ApiLogUtils apiLogUtils = ApiLogUtils.getInstance();
        // The start time is taken on the calling thread, so the logged duration includes time
        // spent waiting in the executor queue.
        final String requestStartTime = apiLogUtils.getNowTime();
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The type is appended with no separator, so the base URL must already end with
                // whatever the api paths expect.
                String url = GdInit.infoBean.getSdkUrl() + postType;
                // The shared post data is prefixed verbatim, so the caller's postData must already
                // be form-encoded and carry its own leading separator if one is needed.
                String requestJsonStr = GdInit.infoBean.getPostData() + postData;
                HttpURLConnection conn = null;
                String result = "";
                // Stays "200" in the api log entry if an exception occurs before the status is
                // read.
                String responseCode = "200";
                Message message = new Message();
                try {
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    byte[] requestJson = requestJsonStr.getBytes();
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);// 设置连接超时为5秒
                    conn.setReadTimeout(5000);// 设置读取超时为5秒
                    conn.setUseCaches(false);// 关闭缓存
                    conn.setDoOutput(true);// 设置输出流为true
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");// 设置请求方法
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");// 设置消息的类型
                    conn.setRequestProperty("User-Agent", GdInit.infoBean.getAgent());
                    conn.addRequestProperty("Connection", "Keep-Alive");// 设置请求的头
                    if (GdInit.infoBean != null && !GdInit.infoBean.getCookieStr().equals("")) {
                        // Only the part before the first ';' is sent, so a stored value "sid=abc;
                        // Path=/" sends "sid=abc".
                        String sessionid = GdInit.infoBean.getCookieStr().split(";")[0]; //取出session
                        conn.setRequestProperty("Cookie", sessionid);//设置cookie
                    }

                    conn.connect();// 连接
                    // The body must be fully written and closed before getResponseCode, which
                    // completes the request and reads the status line.
                    OutputStream os = conn.getOutputStream();
                    os.write(requestJson);// 输入字节流（请求参数）
                    os.flush();
                    os.close();
                    responseCode = String.valueOf(conn.getResponseCode());
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        InputStream is = conn.getInputStream();// 获取返回结果
                        // Copies the body in 1024-byte chunks until read returns -1 at end of
                        // stream.
                        while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        is.close();
                        // A new cookie overwrites the stored one, so later requests from either
                        // executor send the new session.
                        String cookie = conn.getHeaderField("Set-Cookie");
                        if (cookie != null) {
                            GdInit.infoBean.setCookieStr(cookie);
                        }
                        // Decoded as UTF-8 whatever charset the response declares.
                        result = baos.toString("utf-8");
                        message.what = 0;
                        message.obj = result;
                        LogUtil.i("【cpsdk request url:" + url + "\n request:" + requestJsonStr + "\n response:" + result + "】");
                    } else {
                        message.what = 1;
                        message.obj = responseCode;
                        // getResponseMessage adds the server's reason phrase to the log; the
                        // callback only receives the numeric code.
                        LogUtil.e("【cpsdk request url:" + url + "\n request:" + requestJsonStr + "\n response error code:" + responseCode + ",error msg:" + conn.getResponseMessage() + "】");
                        result = responseCode;
                    }
                } catch (MalformedURLException e) {
                    message.what = 2;
                    message.obj = e.getMessage();
                    LogUtil.e("【cpsdk request url:" + url + ", exception:" + e.getMessage() + "】");
                    result = e.getMessage();
                    e.printStackTrace();
                } catch (IOException | RuntimeException e) {
                    message.what = 2;
                    message.obj = e.getMessage();
                    LogUtil.e("【cpsdk request url:" + url + ", exception:" + e.getMessage() + "】");
                    result = e.getMessage();
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // A new HttpHandler is made for each request and bound to the main looper, so
                    // the listener runs on the UI thread.
                    new HttpHandler(listener).sendMessage(message);
                    // Unlike the Handler variant, this one also reports "crash" posts to the api
                    // log.
                    if ("huawei".equals(GdInit.channelName) || "yyb".equals(GdInit.channelName) || "crash".equals(postType) || postType.contains("rewardAd")) {
                        apiLogUtils.postApiLog(url, requestJsonStr, result, requestStartTime, apiLogUtils.getNowTime(), responseCode, null);
                    }
                }
            }
        });
    }

    /**
     * 发送post请求，结果发送到传入的handler
     *
     * @param handler  接收结果的handler
     * @param type     api接口
     * @param postData 请求参数
     */
    public void post(Handler handler, String type, String postData) {
        postHelper(type, postData, handler);
    }

    /**
     * Same request flow as the listener variant, but it runs on the four-thread pool, so
     * completions can arrive in any order.
     */
    private void postHelper(final String postType, final String postData, final Handler handler) {
        final ApiLogUtils apiLogUtils = ApiLogUtils.getInstance();
        final String requestStartTime = apiLogUtils.getNowTime();
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                String url = GdInit.infoBean.getSdkUrl() + postType;
                String requestJsonStr = GdInit.infoBean.getPostData() + postData;
                HttpURLConnection conn = null;
                String result = "";
                String responseCode = "200";
                Message message = new Message();
                try {
                    byte[] requestJson = requestJsonStr.getBytes();
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);// 设置连接超时为5秒
                    conn.setReadTimeout(5000);// 设置读取超时为5秒
                    conn.setUseCaches(false);// 关闭缓存
                    conn.setDoOutput(true);// 设置输出流为true
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");// 设置请求方法
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");// 设置消息的类型
                    conn.setRequestProperty("User-Agent", GdInit.infoBean.getAgent());
                    conn.addRequestProperty("Connection", "Keep-Alive");// 设置请求的头
                    if (GdInit.infoBean != null && !GdInit.infoBean.getCookieStr().equals("")) {
                        String sessionid = GdInit.infoBean.getCookieStr().split(";")[0]; //取出session
                        conn.setRequestProperty("Cookie", sessionid);//设置cookie
                    }

                    conn.connect();// 连接
                    OutputStream os = conn.getOutputStream();
                    os.write(requestJson);// 输入字节流（请求参数）
                    os.flush();
                    os.close();
                    responseCode = String.valueOf(conn.getResponseCode());
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        InputStream is = conn.getInputStream();// 获取返回结果
                        while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        is.close();
                        String cookie = conn.getHeaderField("Set-Cookie");
                        if (cookie != null) {
                            GdInit.infoBean.setCookieStr(cookie);
                        }
                        result = baos.toString("utf-8");
                        message.what = 0;
                        message.obj = result;
                        LogUtil.i("【cpsdk request url:" + url + "\n request:" + requestJsonStr + "\n response:" + result + "】");
                    } else {
                        message.what = 1;
                        message.obj = responseCode;
                        LogUtil.e("【cpsdk request url:" + url + "\n request:" + requestJsonStr + "\n response error code:" + responseCode + ",error msg:" + conn.getResponseMessage() + "】");
                        result = responseCode;
                    }
                } catch (MalformedURLException e) {
                    message.what = 2;
                    message.obj = e.getMessage();
                    LogUtil.e("【cpsdk request url:" + url + ", exception:" + e.getMessage() + "】");
                    result = e.getMessage();
                    e.printStackTrace();
                } catch (IOException | RuntimeException e) {
                    message.what = 2;
                    message.obj = e.getMessage();
                    LogUtil.e("【cpsdk request url:" + url + ", exception:" + e.getMessage() + "】");
                    result = e.getMessage();
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // The caller receives the raw Message: obj holds the body text, the status
                    // code string or the exception message, depending on what.
                    handler.sendMessage(message);
                    if ("huawei".equals(GdInit.channelName) || "yyb".equals(GdInit.channelName) || postType.contains("rewardAd")) {
                        apiLogUtils.postApiLog(url, requestJsonStr, result, requestStartTime, apiLogUtils.getNowTime(), responseCode, null);
                    }
                }
            }
        });
    }

    /**
     * Turns a result Message into an HttpBean with a code and a message, plus the body when the
     * request succeeds.
     */
    private static class HttpHandler extends Handler {
        private final HttpCallbackListener listener;

        HttpHandler(HttpCallbackListener listener) {
            super(Looper.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final HttpBean bean = new HttpBean();
            // A null obj becomes "", so an exception with no message yields just "请求失败!".
            String res = msg.obj == null ? "" : msg.obj.toString();
            // A what value outside 0 to 2 leaves the bean's fields at their defaults.
            switch (msg.what) {
                case 0:
                    bean.setCode(0);
                    bean.setMsg("请求成功");
                    bean.setReturnData(res);
                    break;
                case 1:
                    bean.setCode(1);
                    bean.setMsg("网络状态出错!" + res);
                    break;
                case 2:
                    bean.setCode(2);
                    bean.setMsg("请求失败!" + res);
                    break;
            }
            if (listener != null) {
                listener.callback(bean);
            }
        }
    }
}
