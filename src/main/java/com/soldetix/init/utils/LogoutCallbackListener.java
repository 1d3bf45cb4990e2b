/*
 * Argument-free single-method callback invoked after a logout.
 */
package com.soldetix.init.utils;

/**
 * 注销回调
 */
public interface LogoutCallbackListener {
    void callback();
}
