package com.soldetix.init.utils;

/**
 * 防沉迷回调, 由渠道SDK的gameShowFcm使用
 */
public interface FcmCallbackListener {
}
