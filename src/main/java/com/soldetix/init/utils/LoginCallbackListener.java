/*
 * Single-method callback handed one LoginInfoBean when a login finishes.
 */
package com.soldetix.init.utils;

import com.soldetix.init.bean.LoginInfoBean;

/**
 * 渠道登录回调
 */
public interface LoginCallbackListener {
    void callback(LoginInfoBean loginInfoBean);
}
