/*
 * Carries the channel login result to GdInit.gameLogin, which sends every key of data to the
 * server, but only when status is 0 and data is non-null.
 */
package com.soldetix.init.bean;

import org.json.JSONObject;

/**
 * 渠道登录结果: status 0为成功, data为渠道返回的登录参数
 */
public class LoginInfoBean {
    private int status;
    private JSONObject data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
