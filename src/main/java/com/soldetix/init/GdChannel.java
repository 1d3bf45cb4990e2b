/*
 * Forwards game lifecycle, login, payment, logging and extension calls to a channel class chosen
 * by name at runtime. Each public static method logs the call, looks up a public method of the
 * same name with exactly matching parameter types on that class, and invokes it by reflection.
 * Apart from the class name, GdChannel holds no state. That name is fixed when GdChannel is first
 * loaded, so GdInit.channelName and channelVer must be set before any method here is called.
 * Methods that return a value fall back to false or null when forwarding fails.
 */
package com.soldetix.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.soldetix.init.bean.LoginInfoBean;
import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.bean.ReportingLogBean;
import com.soldetix.init.utils.CallbackListener;
import com.soldetix.init.utils.FcmCallbackListener;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.LoginCallbackListener;
import com.soldetix.init.utils.LogoutCallbackListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *  渠道SDK加载类
 */
public class GdChannel {

    /**
     * This is computed once, when GdChannel is first initialized, and later changes to channelName
     * or channelVer are not seen. For example, channelName "abc" and channelVer "v2" give
     * "com.soldetix.init.abcv2.Init". A null channelName is concatenated as the text "null".
     */
    private final static String channelClassName = "com.soldetix.init." + GdInit.channelName + GdInit.channelVer + ".Init";

    /**
     *  渠道SDK,初始化入口函数
     */
    public static void appCreate(Context mCustomApplication){
        // The log line is written before the lookup, so it appears even when forwarding then
        // fails.
        LogUtil.i("【cp call GdChannel.appCreate method】");
        try {
            // Every bridge method uses the same pattern. getMethod finds only public methods with
            // exactly these parameter types, and each call builds a new Init through its no-arg
            // constructor, so no state stays on the instance between calls. A missing class, a
            // missing method, or an exception thrown inside Init is only printed, and the call
            // does nothing (gameLogin also hands its listener a failed login).
            Class.forName(channelClassName).getMethod("appCreate", Context.class).invoke(Class.forName(channelClassName).newInstance(),mCustomApplication);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If this runs before GdInit.channelName and channelVer hold their final values, the class
     * name built from the values present now stays in use for every later call.
     */
    public static void attachBaseContext(Context context){
        LogUtil.i("【cp call GdChannel.attachBaseContext method】");
        try {
            // The Method is looked up before the invoke arguments are evaluated, so a failed
            // lookup creates no Init instance; the no-argument constructor must be accessible from
            // here, or newInstance throws and the call is dropped.
            Class.forName(channelClassName).getMethod("attachBaseContext", Context.class).invoke(Class.forName(channelClassName).newInstance(),context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This lookup is separate from the one-argument version: the channel class must declare
     * attachBaseContext(Context, Application) itself, and having only the other overload is not
     * enough.
     */
    public static void attachBaseContext(Context context, Application application){
        LogUtil.i("【cp call GdChannel.attachBaseContext method】");
        try {
            Class.forName(channelClassName).getMethod("attachBaseContext", Context.class, Application.class).invoke(Class.forName(channelClassName).newInstance(),context, application);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void activityCreate(Activity activity){
        LogUtil.i("【cp call GdChannel.activityCreate method,activity:" + activity + "】");
        try {
            // getMethod matches parameter types exactly, so the channel method must take Activity
            // itself; one declared with an Activity subclass is not found.
            Class.forName(channelClassName).getMethod("activityCreate", Activity.class).invoke(Class.forName(channelClassName).newInstance(), activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，onDestroy生命周期函数
     */
    public static void onDestroy(Activity activity){
        LogUtil.i("【cp call GdChannel.onDestroy method】");
        // Only Exception is caught, so an Error, such as one thrown while the channel class is
        // first initialized, still reaches the caller.
        try {
            Class.forName(channelClassName).getMethod("onDestroy", Activity.class).invoke(Class.forName(channelClassName).newInstance(), activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，onPause生命周期函数
     */
    public static void onPause(Activity activity){
        LogUtil.i("【cp call GdChannel.onPause method】");
        try {
            Class.forName(channelClassName).getMethod("onPause", Activity.class).invoke(Class.forName(channelClassName).newInstance(), activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，onLoginSucc生命周期函数
     */
    public static void onLoginSucc(Activity activity){
        LogUtil.i("【cp call GdChannel.onLoginSucc method】");
        try {
            Class.forName(channelClassName).getMethod("onLoginSucc", Activity.class).invoke(Class.forName(channelClassName).newInstance(), activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，onPurchase生命周期函数
     */
    public static void onPurchase(final Activity activity, int amount){
        LogUtil.i("【cp call GdChannel.onPurchase method, amount:" + amount + "】");
        try {
            // int.class is needed to match a primitive int parameter; the compiler boxes amount
            // for invoke, and reflection unboxes it for the channel method.
            Class.forName(channelClassName).getMethod("onPurchase", Activity.class, int.class).invoke(Class.forName(channelClassName).newInstance(), activity, amount);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，onStart生命周期函数
     */
    public static void onStart(Activity activity){
        LogUtil.i("【cp call GdChannel.onStart method, activity:" + activity + "】");
        try {
            Class.forName(channelClassName).getMethod("onStart", Activity.class).invoke(Class.forName(channelClassName).newInstance(), activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，onRestart生命周期函数
     */
    public static void onRestart(Activity activity){
        LogUtil.i("【cp call GdChannel.onRestart method, activity:" + activity + "】");
        try {
            Class.forName(channelClassName).getMethod("onRestart", Activity.class).invoke(Class.forName(channelClassName).newInstance(), activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，onResume生命周期函数
     */
    public static void onResume(Activity activity){
        LogUtil.i("【cp call GdChannel.onResume method, activity:" + activity + "】");
        try {
            // Forwarded with the same activity on every resume; since each call builds a new Init,
            // anything the channel keeps between calls must live outside that instance.
            Class.forName(channelClassName).getMethod("onResume", Activity.class).invoke(Class.forName(channelClassName).newInstance(), activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，onStop生命周期函数
     */
    public static void onStop(Activity activity){
        LogUtil.i("【cp call GdChannel.onStop method, activity:" + activity + "】");
        try {
            Class.forName(channelClassName).getMethod("onStop", Activity.class).invoke(Class.forName(channelClassName).newInstance(), activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，onKeyDown生命周期函数
     */
    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event){
        LogUtil.i("【cp call GdChannel.onKeyDown method, activity:" + activity + ",keyCode:" + keyCode +"】");
        try {
            // invoke returns the result boxed; if the channel method returns void, the null result
            // throws NullPointerException when unboxed on return, which is caught and gives false.
            return (Boolean) Class.forName(channelClassName).getMethod("onKeyDown", Activity.class, int.class, KeyEvent.class).invoke(Class.forName(channelClassName).newInstance(), activity, keyCode, event);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached on any failure, so the key is then reported as not handled.
        return false;
    }

    /**
     * 渠道SDK，onWindowFocusChanged生命周期函数
     */
    public static void onWindowFocusChanged(Activity activity, boolean hasFocus){
        LogUtil.i("【cp call GdChannel.onWindowFocusChanged method, activity:" + activity + ",hasFocus:" + hasFocus +"】");
        try {
            // boolean.class matches only a primitive boolean parameter; a channel method taking
            // Boolean would not be found.
            Class.forName(channelClassName).getMethod("onWindowFocusChanged", Activity.class, boolean.class).invoke(Class.forName(channelClassName).newInstance(), activity, hasFocus);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，onActivityResult生命周期函数
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        LogUtil.i("【cp call GdChannel.onActivityResult method, requestCode:" + requestCode + ",resultCode:" + resultCode + ",intent:" + data + "】");
        try {
            // data can be null, as Android allows for activity results, and is forwarded
            // unchanged.
            Class.forName(channelClassName).getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class).invoke(Class.forName(channelClassName).newInstance(), activity, requestCode, resultCode, data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，onNewIntent生命周期函数
     */
    public static void onNewIntent(Activity activity, Intent intent){
        LogUtil.i("【cp call GdChannel.onNewIntent method, intent:" + intent +"】");
        try {
            // The same activity is passed along with the new intent, so the channel sees both.
            Class.forName(channelClassName).getMethod("onNewIntent", Activity.class, Intent.class).invoke(Class.forName(channelClassName).newInstance(), activity, intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，onConfigurationChanged生命周期函数
     */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig){
        LogUtil.i("【cp call GdChannel.onConfigurationChanged method, activity:" + activity + ", configuration:" + newConfig + "】");
        try {
            // newConfig is forwarded as received; GdChannel keeps no copy of it.
            Class.forName(channelClassName).getMethod("onConfigurationChanged", Activity.class, Configuration.class).invoke(Class.forName(channelClassName).newInstance(), activity, newConfig);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，onSaveInstanceState生命周期函数
     */
    public static void onSaveInstanceState(Activity activity, Bundle outState){
        LogUtil.i("【cp call GdChannel.onSaveInstanceState method, activity:" + activity + ",bundle:" + outState + "】");
        try {
            // outState is the caller's bundle, so values the channel puts into it are saved with
            // the activity state.
            Class.forName(channelClassName).getMethod("onSaveInstanceState", Activity.class, Bundle.class).invoke(Class.forName(channelClassName).newInstance(), activity, outState);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，onRequestPermissionsResult生命周期函数
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        LogUtil.i("【cp call GdChannel.onRequestPermissionsResult method, requestCode:" + requestCode + ",permissions:" + permissions + ",grantResults:" + grantResults +"】");
        try {
            // The two arrays are separate elements among four invoke arguments, so they are not
            // spread as varargs; the channel method must take String[] and int[].
            Class.forName(channelClassName).getMethod("onRequestPermissionsResult", Activity.class, int.class, String[].class, int[].class).invoke(Class.forName(channelClassName).newInstance(), activity, requestCode, permissions, grantResults);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *  渠道SDK，防沉迷
     */
    public static void gameShowFcm(Activity activity, FcmCallbackListener listener){
        LogUtil.i("【cp call GdChannel.gameShowFcm method, listener:" + listener +"】");
        try {
            // Unlike gameLogin, a failed forward never calls the listener here, so the caller gets
            // no callback at all.
            Class.forName(channelClassName).getMethod("gameShowFcm", Activity.class, FcmCallbackListener.class).invoke(Class.forName(channelClassName).newInstance(), activity, listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，使用订单对象发起支付
     */
    public static void gamePurchase(final Activity activity, PurchaseBean purchaseBean){
        // toString runs before the try, so a null purchaseBean throws NullPointerException to the
        // caller and nothing is forwarded.
        LogUtil.i("【cp call GdChannel.gamePurchase method, bean:" + purchaseBean.toString() +"】");
        try {
            Class.forName(channelClassName).getMethod("gamePurchase", Activity.class, PurchaseBean.class).invoke(Class.forName(channelClassName).newInstance(), activity, purchaseBean);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，用于打开渠道SDK的登录页面
     */
    public static void gameLogin(Activity activity, LoginCallbackListener listener){
        LogUtil.i("【cp call GdChannel.gameLogin method, activity:" + activity + ",listener:" + listener +"】");
        try {
            Class.forName(channelClassName).getMethod("gameLogin", Activity.class, LoginCallbackListener.class).invoke(Class.forName(channelClassName).newInstance(), activity, listener);
        }catch (Exception e){
            e.printStackTrace();
            // The fallback bean carries status 1 and is handed to the listener from inside the
            // catch, so a null listener throws NullPointerException to the caller here.
            LoginInfoBean loginInfoBean = new LoginInfoBean();
            loginInfoBean.setStatus(1);
            listener.callback(loginInfoBean);
        }
    }

    /**
     * 渠道SDK，用于游戏中发起注销
     */
    public static void gameLogout(Activity activity, LogoutCallbackListener listener){
        LogUtil.i("【cp call GdChannel.gameLogout method, listener:" + listener +"】");
        try {
            // No fallback: if forwarding fails, the listener is not called.
            Class.forName(channelClassName).getMethod("gameLogout", Activity.class, LogoutCallbackListener.class).invoke(Class.forName(channelClassName).newInstance(), activity, listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，用于上报游戏日志
     */
    public static void gameLog(Activity activity, ReportingLogBean reportingLogBean){
        // As in gamePurchase, a null reportingLogBean fails on toString before the try and reaches
        // the caller.
        LogUtil.i("【cp call GdChannel.gameLog method, bean:" + reportingLogBean.toString() + "】");
        try {
            Class.forName(channelClassName).getMethod("gameLog", Activity.class, ReportingLogBean.class).invoke(Class.forName(channelClassName).newInstance(), activity, reportingLogBean);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，用于监听切换账号回调
     */
    public static void setAppLogoutListener(final Activity activity, LogoutCallbackListener logoutListener){
        LogUtil.i("【cp call GdChannel.setAppLogoutListener method, activity:" + activity + ",listener:" + logoutListener + "】");
        try {
            // GdChannel keeps no reference to logoutListener; holding it for later events is up to
            // the channel class.
            Class.forName(channelClassName).getMethod("setAppLogoutListener", Activity.class, LogoutCallbackListener.class).invoke(Class.forName(channelClassName).newInstance(), activity, logoutListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 渠道SDK，用于渠道SDK的切换账号
     */
    public static void appLogout(final Activity activity){
        LogUtil.i("【cp call GdChannel.appLogout method, activity:" + activity + "】");
        try {
            Class.forName(channelClassName).getMethod("appLogout", Activity.class).invoke(Class.forName(channelClassName).newInstance(), activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static JSONObject getPurchaseExtInfo(PurchaseBean bean){
        // A null bean throws NullPointerException here, outside the try.
        LogUtil.i("【cp call GdChannel.getPurchaseExtInfo method, purchaseBean:" + bean.toString() + "】");
        try {
            // A result of another type raises ClassCastException, which is caught, so that case,
            // any other failure, and a channel that returns null all give null.
            return (JSONObject) Class.forName(channelClassName).getMethod("getPurchaseExtInfo", PurchaseBean.class).invoke(Class.forName(channelClassName).newInstance(), bean);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  判断渠道是否支持
     */
    public static boolean isSupport(String methodStr){
        boolean isSupport = false;
        try {
            // A null result fails when unboxed to boolean and is caught, leaving isSupport false.
            isSupport = (boolean)Class.forName(channelClassName).getMethod("isSupport", String.class).invoke(Class.forName(channelClassName).newInstance(), methodStr);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Logged after the call so the result appears in the line, unlike every other method here,
        // which logs first.
        LogUtil.i("【cp call GdChannel.isSupport method, type:" + methodStr + ", isSupport:" + isSupport + "】");
        return isSupport;
    }

    public static void openCommunity(Activity activity){
        LogUtil.i("【cp call GdChannel.openCommunity method, activity:" + activity + "】");
        try {
            // The channel class must declare openCommunity(Activity); otherwise the call prints
            // the exception and does nothing.
            Class.forName(channelClassName).getMethod("openCommunity", Activity.class).invoke(Class.forName(channelClassName).newInstance(), activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void callExtendMethod(Activity activity, String methodStr, HashMap<String, String> hashMap, CallbackListener callbackListener){
        LogUtil.i("【cp call GdChannel.callExtendMethod method, activity:" + activity + ", methodName:" + methodStr + "】");
        try {
            // getMethod needs HashMap.class exactly, so a channel method declared with a Map
            // parameter is not found; hashMap and callbackListener may be null and are passed
            // through unchanged.
            Class.forName(channelClassName).getMethod("callExtendMethod", Activity.class, String.class, HashMap.class, CallbackListener.class).invoke(Class.forName(channelClassName).newInstance(), activity, methodStr, hashMap, callbackListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
