/*
 * Hooks process-wide uncaught exceptions. init installs the single instance and remembers the
 * handler it replaced. On a crash, the handler logs the trace, posts it to the crash route and
 * waits up to three seconds for that post's callback. It then hands the same thread and throwable
 * to the remembered handler, if there is one.
 */
package com.soldetix.init.utils;

import android.content.Context;
import android.util.Log;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.HttpBean;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 全局异常处理: 把未捕获异常的堆栈上报到sdk服务器, 再交给原来的处理器
 */
public class CrashCatchHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashCatchHandler sInstance = new CrashCatchHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashCatchHandler getInstance() {
        return sInstance;
    }

    /**
     * 可多次调用, 已安装时不会把自己当作原来的处理器
     */
    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would record this instance as the previous handler,
        // and crashes would be forwarded to itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        Log.e("gdsdk", "crash in " + thread.getName() + ":" + trace);
        final CountDownLatch sent = new CountDownLatch(1);
        HttpHelper.getInstance().post("crash", "&crash=" + GdInit.urlEncode(trace.toString()), new HttpCallbackListener() {
            @Override
            public void callback(HttpBean bean) {
                sent.countDown();
            }
        });
        try {
            //等待上报完成, 最多3秒
            sent.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the crash is still forwarded below.
            Thread.currentThread().interrupt();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
