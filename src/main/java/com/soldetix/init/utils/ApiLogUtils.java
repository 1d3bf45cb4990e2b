/*
 * Reports one request's url, body, response, start and end times and status code to the SDK
 * server's apiLog route through HttpHelper, using a lazily built singleton. Any url ending in
 * apiLog is dropped. Results go to the caller's Handler, or to one bound to the main looper when
 * the caller passes null.
 */
package com.soldetix.init.utils;

import android.os.Handler;
import android.os.Looper;

import com.soldetix.init.GdInit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 接口日志: 把一次请求的地址、参数、结果和耗时上报到sdk服务器
 */
public class ApiLogUtils {
    private static final String API_LOG = "apiLog";
    private static ApiLogUtils sInstance;
    /**
     * Used whenever postApiLog gets a null handler, so those results are delivered on the main
     * thread.
     */
    private final Handler defaultHandler = new Handler(Looper.getMainLooper());

    public static synchronized ApiLogUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ApiLogUtils();
        }
        return sInstance;
    }

    /**
     * SimpleDateFormat is not thread-safe, so each call builds its own formatter and concurrent
     * callers never share one.
     */
    public String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }

    /**
     * 结果交给handler, 为空时不处理结果; 上报自身的请求不再上报
     */
    public void postApiLog(String url, String request, String response, String startTime, String endTime, String code, Handler handler) {
        // The report's own request ends in apiLog, so this check stops a report from being
        // reported again. A null url throws NullPointerException here.
        if (url.endsWith(API_LOG)) {
            return;
        }
        String params = "&url=" + GdInit.urlEncode(url) +
                "&request=" + GdInit.urlEncode(request) +
                "&response=" + GdInit.urlEncode(response) +
                "&start_time=" + GdInit.urlEncode(startTime) +
                "&end_time=" + GdInit.urlEncode(endTime) +
                "&code=" + GdInit.urlEncode(code);
        HttpHelper.getInstance().post(handler != null ? handler : defaultHandler, API_LOG, params);
    }
}
