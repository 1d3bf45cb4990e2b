/*
 * Plain holder for one HTTP result passed to HttpCallbackListener. GdInit checks code first, then
 * parses returnData as JSON.
 */
package com.soldetix.init.bean;

/**
 * 网络请求结果: code 0为成功, 1为网络状态出错, 2为请求失败
 */
public class HttpBean {
    private int code;
    private String msg;
    private String returnData;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getReturnData() {
        return returnData;
    }

    public void setReturnData(String returnData) {
        this.returnData = returnData;
    }
}
