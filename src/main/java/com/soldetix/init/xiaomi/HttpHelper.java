/*
 * A lazily created singleton that sends JSON bodies by HTTP POST on a pool of four worker threads.
 * postJson returns at once. The connection, the reading of a 200 response and all logging happen
 * on a pool thread. The response is only logged and never handed back to the caller. The pool is
 * created together with the instance in getInstance.
 */
package com.soldetix.init.xiaomi;

import com.soldetix.init.utils.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用HttpURLConnection请求网络的帮助类
 */

public class HttpHelper {
    /**
     * Both fields are written together, once, inside getInstance.
     */
    private static HttpHelper httpHelper = null;
    private static ExecutorService fixedThreadPool = null;

    private HttpHelper() {
    }

    /**
     * Because the whole method is synchronized, at most one instance and one pool are ever
     * created.
     */
    public static synchronized HttpHelper getInstance() {
        if (httpHelper == null) {
            synchronized (HttpHelper.class) {
                if (httpHelper == null) {
                    httpHelper = new HttpHelper();
                    // At most four requests run at once; further ones wait in the pool's queue.
                    fixedThreadPool = Executors.newFixedThreadPool(4);
                }
            }
        }
        return httpHelper;
    }

    /**
     * 执行POST请求
     *
     * @param postUrl  POST请求的路径
     * @param postJson POST的消息体
     */
    public void postJson(final String postUrl, final String postJson) {
        // Errors never reach the caller; they are only logged inside the task.
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpConnection = null;
                try {
                    URL url = new URL(postUrl);
                    httpConnection = (HttpURLConnection) url.openConnection();
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setRequestProperty("Connection", "keep-Alive");//长链接
                    httpConnection.setRequestProperty("Content-Type", "application/json");//设置请求的数据类型

                    httpConnection.setDoOutput(true);
                    httpConnection.setDoInput(true);
                    httpConnection.setUseCaches(false);

                    httpConnection.connect();

                    OutputStream dos = httpConnection.getOutputStream();
                    // The body is encoded as UTF-8 bytes to match the JSON content type.
                    dos.write(postJson.getBytes(StandardCharsets.UTF_8));
                    dos.flush();
                    dos.close();

                    // getResponseCode waits for the server's reply. Only 200 is read; any other
                    // code, other 2xx codes included, is logged as an error with its status
                    // message.
                    int responseCode = httpConnection.getResponseCode();
                    LogUtil.i("responseCode = " + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {//连接成功
                        InputStream inputStream = httpConnection.getInputStream();
                        InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                        int readByte;
                        StringBuilder responseBuilder = new StringBuilder();
                        // Reads one char at a time through a UTF-8 reader, so multibyte characters
                        // are decoded before they are appended.
                        while ((readByte = reader.read()) != -1) {
                            responseBuilder.append((char) readByte);
                        }
                        LogUtil.i("请求结果 = " + responseBuilder.toString());
                        inputStream.close();
                        LogUtil.i("【request url:" + postUrl + "\n request:" + postJson + "\n" + " response:" + responseBuilder.toString() + "】");
                    } else {
                        LogUtil.e("【request url:" + postUrl + "\n request:" + postJson + "\n" + " response error code:" + httpConnection.getResponseCode() + ",error msg:" + httpConnection.getResponseMessage() + "】");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.e("【request url:" + postUrl + "\n request:" + postJson + "\n ex:" + ex.getMessage() + "】");
                } finally {
                    // Runs in every case, exceptions included, releasing the connection.
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }
                }
            }
        });
    }

}
