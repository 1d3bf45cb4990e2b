/*
 * Bridges a Unity game to a publisher SDK for login, logout, payment, role reporting and reward
 * video ads, and also handles analytics events and a splash overlay. Unity calls the public
 * methods by name, and results go back through sendCallback as named messages to the game object
 * in CALLBACK_GAMEOBJECT_NAME. Most lifecycle callbacks call the Unity base class first and then
 * forward to GdActivity. Ads run in two steps: loadAd stores the request JSON in ad_str, and on
 * load success that JSON becomes an OrderBean and the ad is shown at once, with isVideoLoad
 * tracking whether an ad is in progress.
 */
package com.draralix.hyzb;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.soldetix.init.GdActivity;
import com.soldetix.init.GdInit;
import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.bean.ReportingLogBean;
import com.soldetix.init.bean.UserInfoBean;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.LogoutCallbackListener;
import com.soldetix.init.utils.UserCallbackListener;
import com.soldetix.unionsdk.GdAdSdk;
import com.soldetix.unionsdk.GdBaseRewardVideoAd;
import com.soldetix.unionsdk.bean.OrderBean;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Target of every UnitySendMessage call, also used as the log tag for login and logout
     * messages.
     */
    private String CALLBACK_GAMEOBJECT_NAME = "(sdk_callback)";

    /**
     * Created in SetSplash and removed in HideSplash; it is null once removed, so a second
     * HideSplash does nothing.
     */
    private ImageView bgView = null;
    private ThinkingAnalyticsSDK instance = null;
    /**
     * True from a successful ad load until the shown ad is dismissed, fails or completes.
     */
    private boolean isVideoLoad = false;
    /**
     * Last request JSON from loadAd, read later by the load listener to build the order; empty
     * means no request was made.
     */
    private String ad_str = "";

    /**
     * If sharedInstance returns null, the sdk_init event and every later TDCustomEvent call are
     * skipped.
     */
    private void InitThinkingData() {
        instance = ThinkingAnalyticsSDK.sharedInstance(this, "YOUR_THINKINGDATA_APP_ID", "https://global-receiver-ta.thinkingdata.cn");
        if (instance != null) {
            instance.track("sdk_init");
        }
    }

    private void makeWindowFullScreen() {
        Log.i("dysdk", "makeWindowFullScreen");
        // Acts on UnityPlayer.currentActivity rather than on this, so it changes whichever
        // activity Unity reports as current.
        UnityPlayer.currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        UnityPlayer.currentActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

    }

    public void HideSplash() {
        // Posts the removal to the main looper because views may only be changed on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bgView != null) {
                    mUnityPlayer.removeView(bgView);
                    bgView = null;
                }
            }
        });
    }

    public void SetSplash() {
        bgView = new ImageView(UnityPlayer.currentActivity);
        // Looks up the drawable by name at runtime; if no loading_bg exists, the id is 0 and the
        // view gets no background.
        int id = getResources().getIdentifier("loading_bg", "drawable", getPackageName());
        bgView.setBackgroundResource(id);
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Needs mUnityPlayer, which the Unity base activity sets up in its onCreate, so this runs
        // only after super.onCreate.
        mUnityPlayer.addView(bgView);
    }

    public void TDCustomEvent(String eventName) {
        if (instance != null) {
            instance.track(eventName);
        }
    }


    public int getAppID() {
        return 0;
    }


    /**
     * Returns the same flag as isVideoLoad.
     */
    public boolean isVideoDownLoad() {
        return isVideoLoad;
    }


    public boolean isVideoLoad() {
        return isVideoLoad;
    }


    /**
     * A second call before the first load finishes replaces ad_str, so the order built on success
     * uses the latest JSON.
     */
    public void loadAd(String json) {
        this.ad_str = json;
        Log.d("Unity", "json ++ " + json);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GdAdSdk.getSdk().getRewardVideoAd().loadAd(MainActivity.this, rewardVideoLoadListener);
            }
        });

    }


    public void login() {
        GdInit.gameLogin(this, new UserCallbackListener() {
            @Override
            public void callback(UserInfoBean userInfoBean) {
                // Status 0 is the only success case; any other status is only logged, and Unity
                // gets no callback for it.
                if (userInfoBean.getStatus() == 0) {
                    Log.d(CALLBACK_GAMEOBJECT_NAME, "登录成功");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("isSuc", true);
                        // Always false here; an account switch reaches Unity as OnSwitchLogin from
                        // the listener set in onCreate.
                        jsonObject.put("isSwitchAccount", false);
                        jsonObject.put("uid", userInfoBean.getUid());
                        jsonObject.put("uname", userInfoBean.getUname());
                        jsonObject.put("token", userInfoBean.getToken());
                        jsonObject.put("failTime", userInfoBean.getFailTime());
                        jsonObject.put("fcm", userInfoBean.getFcm());
                        jsonObject.put("gid", userInfoBean.getGid());
                        jsonObject.put("time", userInfoBean.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendCallback("OnLoginSuc", jsonObject.toString());

                } else {
                    Log.d(CALLBACK_GAMEOBJECT_NAME, "登录失败");
                }
            }
        });

    }


    public void logout() {

        // Logout started from the game reports OnLogout with an empty message.
        GdInit.gameLogout(this, new LogoutCallbackListener() {
            @Override
            public void callback() {
                Log.d(CALLBACK_GAMEOBJECT_NAME, "游戏中点击了退出");
                sendCallback("OnLogout", null);
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to GdActivity; the base class's onActivityResult is not called.
        GdActivity.onActivityResult(this, requestCode, resultCode, data);

    }


    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        GdActivity.onConfigurationChanged(this, configuration);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeWindowFullScreen();

        GdActivity.onCreate(this);

        // Logout started outside the game reports OnSwitchLogin, unlike logout(), which reports
        // OnLogout.
        GdInit.setAppLogoutListener(this, new LogoutCallbackListener() {
            @Override
            public void callback() {
                Log.d(CALLBACK_GAMEOBJECT_NAME, "app中点击了退出");
                sendCallback("OnSwitchLogin", null);
            }
        });
        SetSplash();
        InitThinkingData();
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        GdActivity.onDestroy(this);
    }


    /**
     * Key handling is decided entirely by GdActivity's return value; the base class never sees the
     * event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return GdActivity.onKeyDown(this, keyCode, event);

    }


    @Override
    public void onNewIntent(Intent intent) {
        GdActivity.onNewIntent(this, intent);
    }


    @Override
    public void onPause() {
        super.onPause();
        GdActivity.onPause(this);
    }


    public void onPu(int result) {
        GdInit.onPurchase(this, result);
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GdActivity.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }


    @Override
    public void onRestart() {
        super.onRestart();
        GdActivity.onRestart(this);

    }


    @Override
    public void onResume() {
        super.onResume();
        GdActivity.onResume(this);
        // Both calls replace the system UI visibility, so the flags from makeWindowFullScreen,
        // including immersive sticky, are the ones left on the current activity's window.
        solveNavigationBar(this.getWindow());
        makeWindowFullScreen();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GdActivity.onSaveInstanceState(this, outState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        GdActivity.onStart(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        GdActivity.onStop(this);
    }


    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GdActivity.onWindowFocusChanged(this, hasFocus);
    }

    /**
     * Maps the game's purchase JSON onto a PurchaseBean, e.g. {"productId":"p1","price":600,...}
     * sets goods id p1 and amount 600. A missing key or a non-numeric price throws inside the try;
     * the error is printed and the purchase is still sent with only the fields set before it.
     */
    public void pay(String json) {


        PurchaseBean purchaseBean = new PurchaseBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            purchaseBean.setGoodsName(jsonObject.getString("productName"));
            purchaseBean.setGoodsId(jsonObject.getString("productId"));
            purchaseBean.setCallback(jsonObject.getString("extension"));
            purchaseBean.setPlayerId(jsonObject.getString("roleId"));
            purchaseBean.setPlayerName(jsonObject.getString("roleName"));
            purchaseBean.setAmount(jsonObject.getInt("price"));
            purchaseBean.setServerId(jsonObject.getString("serverId"));
            purchaseBean.setServerName(jsonObject.getString("serverName"));
            purchaseBean.setLevel(jsonObject.getString("roleLevel"));
            purchaseBean.setVipLevel(jsonObject.getString("vip"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        GdInit.gamePurchase(this, purchaseBean);
    }

    /**
     * A null message becomes an empty string, so every callback carries a non-null message.
     */
    public void sendCallback(String fn, String message) {
        if (message == null) {
            message = "";
        }
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, fn, message);
    }

    public void showAgreement() {
        GdInit.showPrivacyUseragreement();
    }


    public void showYinsi() {
        GdInit.showPrivacyPrivacypolicy();
    }


    /**
     * A non-numeric string throws NumberFormatException, which is not caught here.
     */
    public void simulationPay(String result) {
        GdInit.onPurchase(this, Integer.parseInt(result));
    }

    public void solveNavigationBar(Window window) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // API 19 and above add IMMERSIVE_STICKY, while API 18 and below get LOW_PROFILE instead.
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }


    /**
     * As in pay, a missing or mistyped key stops filling the bean at that field, but the report is
     * still sent.
     */
    public void submitExtraData(String json) {

        ReportingLogBean reportingLogBean = new ReportingLogBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            reportingLogBean.setType(jsonObject.getInt("dataType"));
            reportingLogBean.setPlayerId(jsonObject.getString("roleId"));
            reportingLogBean.setPlayerName(jsonObject.getString("roleName"));
            reportingLogBean.setServerId(jsonObject.getString("serverId"));
            reportingLogBean.setFirstAmount(jsonObject.getInt("fmoneyNum"));
            reportingLogBean.setTotalAmount(jsonObject.getInt("moneyNum"));
            reportingLogBean.setLevel(jsonObject.getString("roleLevel"));
            reportingLogBean.setPower(jsonObject.getInt("power"));
            reportingLogBean.setServerName(jsonObject.getString("serverName"));
            // Blank values, after trimming, are skipped and leave the bean's default; e.g. " 12345
            // " becomes 12345L.
            String roleCreateTime = jsonObject.getString("roleCreateTime");
            if (!TextUtils.isEmpty(roleCreateTime.trim())) {
                reportingLogBean.setPlayerTime(Long.valueOf(roleCreateTime.trim()));
            }
            reportingLogBean.setVipLevel(jsonObject.getString("vip"));
            String roleOnlineSecond = jsonObject.getString("roleOnlineSecond");
            if (!TextUtils.isEmpty(roleOnlineSecond.trim())) {
                // Parsed as a long and narrowed to int, so values above 2147483647 wrap, e.g.
                // 3000000000 becomes -1294967296.
                reportingLogBean.setOnlineSecond(Long.valueOf(roleOnlineSecond.trim()).intValue());
            }
            String roleOnlieTime = jsonObject.getString("roleOnlieTime");
            if (!TextUtils.isEmpty(roleOnlieTime.trim())) {
                reportingLogBean.setRoleOnlieTime(Long.valueOf(roleOnlieTime.trim()).intValue());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        GdInit.gameLog(this, reportingLogBean);

    }

    GdBaseRewardVideoAd.RewardVideoLoadListener rewardVideoLoadListener = new GdBaseRewardVideoAd.RewardVideoLoadListener() {
        @Override
        public void onAdLoadFailed(int errorCode, String errorMsg) {
            // The error code and text go only to the log; Unity gets OnAdLoadFailed with an empty
            // message.
            sendCallback("OnAdLoadFailed", null);
            LogUtil.e("errorCode:" + errorCode + ", errorMsg:" + errorMsg);
        }

        @Override
        public void onAdLoadSuccess() {

            // Without a stored request there is no order to attach, so the ad is neither shown nor
            // reported to Unity.
            if (ad_str == null || ad_str.isEmpty()) {
                LogUtil.e("ad_str is null");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(ad_str);
                OrderBean orderBean = new OrderBean();
                orderBean.setCp_order_id(jsonObject.getString("orderId"));
                orderBean.setNotify_url(jsonObject.getString("notifyUrl"));
                Log.d("Unity", "setNotify_url ++ " + jsonObject.getString("notifyUrl"));

                orderBean.setPlayer_id(jsonObject.getString("roleId"));
                orderBean.setServer_id(jsonObject.getString("serverId"));
                // A load success shows the ad at once; a missing orderId, notifyUrl, roleId or
                // serverId ends the method before the flag is set.
                GdAdSdk.getSdk().getRewardVideoAd().showAd(MainActivity.this, orderBean, rewardVideoListener);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Reached only after showAd returns without an exception; both load messages are sent
            // one after the other.
            isVideoLoad = true;
            sendCallback("OnRewardVideoAdLoad", null);
            sendCallback("OnRewardVideoCached", null);
        }
    };


    GdBaseRewardVideoAd.RewardVideoListener rewardVideoListener = new GdBaseRewardVideoAd.RewardVideoListener() {
        @Override
        public void onAdClick() {
            sendCallback("OnAdVideoBarClick", null);
            LogUtil.i("onAdClick");
        }

        @Override
        public void onAdDismissed() {
            // Dismissal, failure and completion each clear isVideoLoad, so it turns false on
            // whichever of them comes first.
            isVideoLoad = false;
            sendCallback("OnAdClose", null);
            LogUtil.i("onAdDismissed");
        }

        @Override
        public void onAdFailed(int errorCode, String errorMsg) {

            isVideoLoad = false;
            // OnError carries the code and text as JSON, e.g.
            // {"errorCode":3,"errorMsg":"timeout"}.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("errorCode", errorCode);
                jsonObject.put("errorMsg", errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendCallback("OnError", jsonObject.toString());
            LogUtil.e("onAdFailed");
        }

        @Override
        public void onAdPresent() {
            sendCallback("OnAdShow", null);
            LogUtil.i("onAdPresent");
        }

        @Override
        public void onAdReward() {
            // Reward is reported apart from completion and leaves isVideoLoad unchanged.
            sendCallback("OnRewardVerify", null);
            LogUtil.i("onAdReward");
        }

        @Override
        public void onVideoComplete() {
            isVideoLoad = false;
            sendCallback("OnVideoComplete", null);
            LogUtil.i("onVideoComplete");
        }
    };


}
