/*
 * Holds the SDK server address, a cookie string, screen metrics and orientation, and builds the
 * common request prefix and the user agent. setSdkUrl should run first, because it also stores the
 * application context that getImeiId reads. Until then that id is empty. Metrics and orientation
 * are set by GdInit.keepActivity and by GdActivity.onConfigurationChanged.
 */
package com.soldetix.init.bean;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.soldetix.init.GdInit;

/**
 * sdk运行信息: 服务器地址、公共请求参数、cookie、设备信息、屏幕信息
 */
public class InfoBean {
    private Context context;
    private String sdkUrl = "";
    private String cookieStr = "";
    private DisplayMetrics metrics;
    private int ori;

    /**
     * 从清单文件<meta-data android:name="sdkUrl">读取sdk服务器地址
     */
    public void setSdkUrl(Context context) {
        // Keeps the application context, not the Context passed in.
        this.context = context.getApplicationContext();
        Bundle metaData = GdInit.getApplicationMataData(context);
        if (metaData != null) {
            // A missing "sdkUrl" key keeps the current value, which is empty at first.
            sdkUrl = metaData.getString("sdkUrl", sdkUrl);
        }
    }

    public String getSdkUrl() {
        return sdkUrl;
    }

    /**
     * 每个请求的公共参数, 接口参数以&追加在后面
     */
    public String getPostData() {
        // Begins without '&' so request fragments, which start with '&', can be appended directly:
        // "tgid=1&gid=2&cid=3&channel=...&did=...&oaid=" + "&type=1...".
        return "tgid=" + GdInit.topGameId +
                "&gid=" + GdInit.gameId +
                "&cid=" + GdInit.channelId +
                "&channel=" + GdInit.urlEncode(GdInit.channelName) +
                "&did=" + GdInit.urlEncode(getImeiId()) +
                "&oaid=" + GdInit.urlEncode(GdInit.oaid);
    }

    public String getAgent() {
        return "gdsdk (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public String getCookieStr() {
        return cookieStr;
    }

    public void setCookieStr(String cookieStr) {
        this.cookieStr = cookieStr;
    }

    /**
     * 设备标识
     */
    public String getImeiId() {
        // Reads Settings.Secure.ANDROID_ID. Returns empty before setSdkUrl has stored a context,
        // or when the system returns null.
        String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public DisplayMetrics getMetrics() {
        return metrics;
    }

    public void setMetrics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public int getOri() {
        return ori;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }
}
