/*
 * Three-way result callback: success or failure with text, or cancellation.
 */
package com.soldetix.init.utils;

/**
 * 通用回调: 成功、失败、取消
 */
public interface CallbackListener {
    void onSuccess(String result);

    void onFaild(String result);

    void onCannel();
}
