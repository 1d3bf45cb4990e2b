/*
 * Single-method callback given the HttpBean outcome of one HttpHelper post.
 */
package com.soldetix.init.utils;

import com.soldetix.init.bean.HttpBean;

/**
 * 网络请求回调
 */
public interface HttpCallbackListener {
    void callback(HttpBean bean);
}
