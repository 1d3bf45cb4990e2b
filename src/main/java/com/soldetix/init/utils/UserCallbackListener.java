/*
 * Single-method callback that hands over the resulting UserInfoBean.
 */
package com.soldetix.init.utils;

import com.soldetix.init.bean.UserInfoBean;

/**
 * 登录结果回调
 */
public interface UserCallbackListener {
    void callback(UserInfoBean userInfoBean);
}
