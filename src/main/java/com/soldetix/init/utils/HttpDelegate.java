package com.soldetix.init.utils;

/**
 * 保存HttpHelper.post(type, postData, listener)最后一次请求的回调, 结果由HttpHelper的handler交给它
 */
public class HttpDelegate {
    public static HttpCallbackListener listener;
}
