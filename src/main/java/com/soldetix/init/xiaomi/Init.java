/*
 * Adapts the SDK's generic entry points (app and activity creation, login, purchase, delivery
 * report, logout and exit) to the Xiaomi game center and push services. appCreate must run first.
 * It parses the app id and key from application metadata, and later steps use them: activityCreate
 * passes them to push registration, and the login reply and push-token report include the id.
 * Login results come back from the Xiaomi callback and pass through a Handler, as message codes,
 * to the listener saved by gameLogin. Successful payments append order ids to a shared-preferences
 * string, which onPurchase later reports as delivered and then clears.
 */
package com.soldetix.init.xiaomi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.LoginInfoBean;
import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.bean.ReportingLogBean;
import com.soldetix.init.bean.UserInfoBean;
import com.soldetix.init.utils.CrashCatchHandler;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.LoginCallbackListener;
import com.soldetix.init.utils.LogoutCallbackListener;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米初始化类
 */
public class Init {

    private static String mi_appid;
    private static String mi_appkey;
    private static LoginCallbackListener loginCallbackListener; //登录监听
    private static MiAccountInfo accountInfo;
    /**
     * Created when the class is initialised, so it binds to the looper of the thread that first
     * uses Init; login replies are delivered on that thread.
     */
    private static Handler handler = new Init.XiaoMiHandler();
    private static final int MSG_LOGIN_SUCCESS = 30000;
    private static final int MSG_LOGIN_FAILED = 40000;
    private static final String SEND_PUSH_TOKEN_URL = "https://capi.gamesdk.example/push/token";

    public static void appCreate(Context context) {
        Bundle bundle = GdInit.getApplicationMataData(context);
        // Each metadata value is split on "_" and the second part is kept, e.g. "abc_123" gives
        // "123". A value without "_" throws ArrayIndexOutOfBoundsException, and a missing key
        // throws NullPointerException.
        mi_appid = bundle.getString("miGameAppId").split("_")[1];
        mi_appkey = bundle.getString("miGameAppKey").split("_")[1];

        LogUtil.i("call Init.appCreate method, xiaomi appId:" + mi_appid + ",mAppKey:" + mi_appkey);
    }

    /**
     * 初始化小米推送
     */
    private static void initPush(Context context, String mi_appid, String mi_appkey) {
        // Push registration happens only in the app's main process, while the logger is set in
        // every process.
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, mi_appid, mi_appkey);
        }
        Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
            }

            @Override
            public void log(String content) {
            }
        });
    }

    /**
     * Returns true when the running-process list has an entry with this pid whose name equals the
     * application's main process name.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getApplicationInfo().processName;
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static void activityCreate(Activity activity) {
        LogUtil.i("call Init.activityCreate method");
        CrashCatchHandler.getInstance().init(activity);

        // The Xiaomi agreement call runs before push registration. initPush relies on mi_appid and
        // mi_appkey having been set by appCreate.
        MiCommplatform.getInstance().onUserAgreed(activity);
        initPush(activity, mi_appid, mi_appkey); //注册小米推送
    }

    public static void gameLogin(final Activity activity, LoginCallbackListener listener) {
        LogUtil.i("call Init.gameLogin method");
        // Replaces any earlier listener, so only the latest one receives the result.
        loginCallbackListener = listener;
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                LogUtil.i("call Init.gameLogin method, code:" + code);
                // Code 0 stores the account and posts success. -18006 posts nothing, so the
                // listener gets no callback. Every other code posts failure.
                if (code == 0) {
                    accountInfo = miAccountInfo;
                    handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
                } else if (-18006 != code) {
                    handler.sendEmptyMessage(MSG_LOGIN_FAILED);
                }
            }
        });
    }

    public static void gamePurchase(Activity activity, final PurchaseBean bean) {
        LogUtil.i("call Init.gamePurchase method");

        int amount = bean.getAmount();
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(bean.getOrderId());
        // The game's callback data goes into Xiaomi's CP user info field.
        miBuyInfo.setCpUserInfo(bean.getCallback());
        miBuyInfo.setAmount(amount);
        try {
            MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    LogUtil.i("pay result code:" + code);
                    // Only code 0 records the order. Ids are joined with "_": starting from empty,
                    // paying A then B stores "A_B". Without shared preferences the order is not
                    // recorded.
                    if (code == 0) {
                        SharedPreferences sharedPreferences = GdInit.sharedPreferences;
                        if (sharedPreferences != null) {
                            String  orderIds = sharedPreferences.getString("gd_order_str","");
                            if (!TextUtils.isEmpty(orderIds)) {
                                orderIds = orderIds + "_"+bean.getOrderId();
                            } else {
                                orderIds = bean.getOrderId();
                            }
                            sharedPreferences.edit().putString("gd_order_str", orderIds).apply();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向小米上报已支付订单的发货结果
     */
    public static void onPurchase(Activity activity, int result) {
        // Each stored id gets a delivery report marked as successful. The stored string is then
        // reset to empty, so the same orders are not reported twice.
        SharedPreferences sharedPreferences = GdInit.sharedPreferences;
        if (sharedPreferences != null) {
            String  orderIds = sharedPreferences.getString("gd_order_str","");
            if (!TextUtils.isEmpty(orderIds)) {
                String[] orders = orderIds.split("_");
                if (orders != null && orders.length > 0) {
                    for (String order: orders) {
                        MiReportOrder miReportOrder = new MiReportOrder();
                        miReportOrder.setCpOrderId(order);
                        miReportOrder.setDelivery(true);
                        miReportOrder.setErrMsg("发货成功");
                        MiCommplatform.getInstance().miReportOrder(miReportOrder);
                    }
                    sharedPreferences.edit().putString("gd_order_str", "").apply();
                }
            }
        }
    }

    public static void onLoginSucc(Activity activity) {
        LogUtil.i("call Init.onLoginSucc method");
        // The push token is sent only when registerId is non-empty; it is a public field that this
        // class never assigns.
        if (!TextUtils.isEmpty(registerId)) {
            sendRegTokenToServer(registerId);
        }
    }

    public static String registerId;

    /**
     * Sends nothing when there is no user info bean or the uid is 0. Otherwise it posts uid, both
     * game ids, device id, app id, sdkType 4 and the token as JSON, without waiting for a result.
     */
    private static void sendRegTokenToServer(String registerId) {
        LogUtil.i("call Init.sendRegTokenToServer, token:" + registerId);
        UserInfoBean userInfoBean = GdInit.userInfoBean;
        if (userInfoBean != null) {
            int topGameId = GdInit.topGameId;
            int gameId = GdInit.gameId;
            String did = GdInit.infoBean.getImeiId();
            int uid = userInfoBean.getUid();
            if (uid != 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", uid);
                    jsonObject.put("tgid", topGameId);
                    jsonObject.put("gid", gameId);
                    jsonObject.put("did", did);
                    jsonObject.put("appid", mi_appid);
                    jsonObject.put("sdkType", 4);
                    jsonObject.put("token", registerId);
                    HttpHelper.getInstance().postJson(SEND_PUSH_TOKEN_URL, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void gameLogout(Activity activity, LogoutCallbackListener callbackListener) {
        LogUtil.i("call Init.gameLogout method");
        // Logout is reported as finished at once, with no call to Xiaomi.
        callbackListener.callback();
    }

    public static void gameLog(Activity activity, ReportingLogBean reportingLogBean) {
        LogUtil.i("call Init.gameLog method");
        /*暂无*/
    }

    public static void setAppLogoutListener(Activity activity, LogoutCallbackListener appLogoutListener) {
        LogUtil.i("call Init.setAppLogoutListener method");
        GdInit.appLogoutListener = appLogoutListener;
    }

    public static void appLogout(Activity activity) {
        LogUtil.i("call Init.appLogout method");
        Init.quitTip(activity);
    }

    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        LogUtil.i("call Init.onKeyDown method");
        // Back is consumed and shows the Xiaomi exit prompt; other keys return false so the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Init.quitTip(activity);
            return true;
        }
        return false;
    }

    private static void quitTip(Activity activity) {
        LogUtil.i("call Init.quitTip method");
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Only exit code 10001 finishes the activity and terminates the process; any other
                // code leaves the game running.
                if (code == 10001) {
                    activity.finish();
                    System.exit(0);
                    Process.killProcess(Process.myPid());
                }
            }
        });
    }

    public static void onDestroy(Activity activity) {
        LogUtil.i("call Init.onDestroy method");
    }

    /**
     * Runs on the handler's looper thread and turns the stored account into the listener's reply.
     */
    private static class XiaoMiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOGIN_SUCCESS) { //登录返回处理
                if (loginCallbackListener != null) {
                    // accountInfo is assigned before the success message is sent, so it is set by
                    // the time this runs.
                    final String uid = accountInfo.getUid();
                    final String session = accountInfo.getSessionId();
                    LoginInfoBean loginInfoBean = new LoginInfoBean();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("appId", mi_appid);
                        jsonObject.put("uid", uid);
                        jsonObject.put("session", session);
                        // The reply has status 0 with data appId, uid and session, or status 1 if
                        // building the JSON throws.
                        loginInfoBean.setStatus(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loginInfoBean.setStatus(1);
                    }
                    loginInfoBean.setData(jsonObject);

                    loginCallbackListener.callback(loginInfoBean);
                }
            } else if (msg.what == MSG_LOGIN_FAILED) {
                if (loginCallbackListener != null) {
                    LoginInfoBean loginInfoBean = new LoginInfoBean();
                    // Failure replies carry status 1 and no data.
                    loginInfoBean.setStatus(1);
                    loginCallbackListener.callback(loginInfoBean);
                }
            }
        }
    }
}
