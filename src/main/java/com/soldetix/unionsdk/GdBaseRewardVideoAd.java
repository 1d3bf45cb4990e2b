/*
 * Base class for reward-video ads. It checks load and show requests, creates an ad order on the
 * server, and confirms the order after viewing. loadAd and showAd store the activity and listener
 * in fields, return an empty string on success or an error message otherwise, and show most errors
 * as toasts. createOrder posts the order and stores the returned billno. checkOrder saves that
 * billno to GdInit.sharedPreferences under "billno", posts it for checking, and clears it after a
 * response with HTTP code 0. loadAd reads any billno left over and passes it to budan, which
 * repeats the check.
 */
package com.soldetix.unionsdk;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldetix.init.GdInit;
import com.soldetix.init.bean.HttpBean;
import com.soldetix.init.bean.UserInfoBean;
import com.soldetix.init.utils.HttpCallbackListener;
import com.soldetix.init.utils.HttpHelper;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.unionsdk.bean.OrderBean;

import org.json.JSONObject;

/**
 * Subclasses call these protected methods and supply the actual ad display; results come back
 * either as returned strings or through the listener and CallBack objects.
 */
public class GdBaseRewardVideoAd {
    /**
     * Shared by loadAd, showAd and the toasts raised in network callbacks; each loadAd or showAd
     * call overwrites it, so toasts go to the most recent activity.
     */
    protected Activity gameActivity; //游戏Activity引用
    protected RewardVideoListener rewardVideoListener; //激励视频监听器，showAd调用的时候需要赋值
    protected RewardVideoLoadListener rewardVideoLoadListener; //激励视频监听器，loadAd调用的时候需要赋值
    /**
     * Set by createOrder on success or by budan, and read by checkOrder; it holds a single order,
     * so a later order replaces an earlier one.
     */
    protected String billno; //订单号

    //订单回调接口
    protected interface CallBack {

        //失败回调
        void onFailed(int errorCode, String errorMsg);

        //成功回调
        void onSuccess(String msg);
    }

    //激励视频加载监听器
    public static abstract class RewardVideoLoadListener {
        /**
         * sdk拓展方法
         *
         * @param jsMethod   对应jsMethod
         * @param jsCallBack 对应jsCallBack
         */
        public void onAdExtendMethod(String jsMethod, String jsCallBack) {
        }

        /**
         * 激励视频广告加载成功,这时可以播放广告
         */
        public void onAdLoadSuccess() {
        }

        /**
         * 激励视频广告加载失败,这时可以重新加载
         *
         * @param errorCode 错误编码
         * @param errorMsg  错误消息
         */
        public void onAdLoadFailed(int errorCode, String errorMsg) {
        }
    }

    //激励视频播放监听器
    public static abstract class RewardVideoListener {
        /**
         * sdk拓展方法
         *
         * @param jsMethod   对应jsMethod
         * @param jsCallBack 对应jsCallBack
         */
        public void onAdExtendMethod(String jsMethod, String jsCallBack) {
        }

        /**
         * 广告展示回调
         */
        public void onAdPresent() {
        }

        /**
         * 广告点击回调
         */
        public void onAdClick() {
        }

        /**
         * 广告被关闭回调
         */
        public void onAdDismissed() {
        }

        /**
         * 广告失败回调
         *
         * @param errorCode 错误编码
         * @param errorMsg  错误消息
         */
        public void onAdFailed(int errorCode, String errorMsg) {
        }

        /**
         * 广告完成回调
         */
        public void onAdReward() {
        }

        /**
         * 广告播放完成回调
         */
        public void onVideoComplete() {
        }
    }

    /**
     * 拉取广告
     *
     * @param activity              游戏Activity引用
     * @param rewardVideoListener   广告加载回调
     */
    protected String loadAd(Activity activity, RewardVideoLoadListener rewardVideoListener) {
        LogUtil.i("cp call GdBaseRewardVideoAd.loadAd method start, activity:" + activity + ",listener:" + rewardVideoListener);
        // The fields are assigned before any checks, so even a rejected call replaces the previous
        // listener and activity.
        this.rewardVideoLoadListener = rewardVideoListener;
        this.gameActivity = activity;

        String retMsg = "";
        if (gameActivity == null) {
            // A null activity returns without a toast, since there is no activity to show one on.
            return "activity不能为空!";
        } else if (rewardVideoListener == null) {
            // This branch does not return: retMsg is set, the leftover-order check is skipped, and
            // the method falls through to the final log and return.
            retMsg = "RewardVideoLoadListener不能为空!";
            showToast(activity, retMsg);
        } else if (GdInit.userInfoBean == null || GdInit.userInfoBean.getUid() == 0) {
            retMsg = "请登录后再请求广告!";
            showToast(activity, retMsg);
            return retMsg;
        } else {
            //判断是否有补单,如果有补单则补单，没有补单则返回空
            String budan_billno = GdInit.sharedPreferences.getString("billno", "");
            if (!TextUtils.isEmpty(budan_billno)) {
                // retMsg is now non-empty, so the caller sees a failure string even though the
                // retry has started; GdRewardVideoAd.loadAd, for example, reports
                // onAdLoadFailed(-1, this message).
                retMsg = "检查到调单，正在补单!";
                showToast(activity, retMsg);
                // budan runs asynchronously, so loadAd returns before its result arrives.
                budan(budan_billno);
            }
        }

        LogUtil.i("cp call GdBaseRewardVideoAd.loadAd method end, result:" +retMsg);
        return retMsg;
    }

    /**
     * 展示广告
     *
     * @param activity 游戏Activity引用
     * @param orderBean    OrderBean
     * @return 空字符串=正常执行,否则为错误信息
     */
    protected String showAd(Activity activity, OrderBean orderBean, RewardVideoListener rewardVideoListener) {
        LogUtil.i("cp call GdBaseRewardVideoAd.showAd method start, activity:" + activity + ",listener:" + rewardVideoListener + ", orderBean:" + orderBean);
        this.rewardVideoListener = rewardVideoListener;
        // As in loadAd, the listener and activity are stored before the checks run.
        this.gameActivity = activity;

        String retMsg = "";
        if (gameActivity == null) {
            // The checks run in this order: activity, listener, order, login, then the four order
            // fields in turn; the first one that fails returns its message.
            return "activity不能为空!";
        } else if (rewardVideoListener == null) {
            retMsg = "RewardVideoListener不能为空!";
            showToast(activity, retMsg);
            return retMsg;
        } else if (orderBean == null) {
            retMsg = "OrderBean不能为空!";
            showToast(activity, retMsg);
            return retMsg;
        } else if (GdInit.userInfoBean == null || GdInit.userInfoBean.getUid() == 0) {
            retMsg = "请登录后再请求广告!";
            showToast(activity, retMsg);
            return retMsg;
        } else {
            String cp_order_id = orderBean.getCp_order_id();
            String notify_url = orderBean.getNotify_url();
            String player_id = orderBean.getPlayer_id();
            String server_id = orderBean.getServer_id();

            // TextUtils.isEmpty treats null and "" alike, so all four fields must be non-null and
            // non-blank.
            if (TextUtils.isEmpty(cp_order_id)) {
                retMsg = "cp_order_id参数不能为空!";
                showToast(activity, retMsg);
                return retMsg;
            } else if (TextUtils.isEmpty(notify_url)) {
                retMsg = "notify_url参数不能为空!";
                showToast(activity, retMsg);
                return retMsg;
            } else if (TextUtils.isEmpty(player_id)) {
                retMsg = "player_id参数不能为空!";
                showToast(activity, retMsg);
                return retMsg;
            } else if (TextUtils.isEmpty(server_id)) {
                retMsg = "server_id参数不能为空!";
                showToast(activity, retMsg);
                return retMsg;
            }
        }

        // Reaching this line means every check passed, so retMsg is still empty.
        LogUtil.i("cp call GdBaseRewardVideoAd.showAd method end, result:" +retMsg);
        return retMsg;
    }

    /**
     * 销毁广告
     */
    protected void onDestroy() {
        // Only logs here; subclass overrides add their own cleanup.
        LogUtil.i("call GdBaseRewardVideoAd.onDestroy method");
    }

    /**
     * orderBean and GdInit.userInfoBean must be non-null, as showAd checks first; otherwise the
     * getter calls below throw NullPointerException.
     */
    protected void createOrder(OrderBean orderBean, CallBack orderListener) {
        LogUtil.i("cp call GdBaseRewardVideoAd.createOrder method start, orderBean:" + orderBean + ", orderListener:" + orderListener);
        String cp_order_id = orderBean.getCp_order_id();
        String notify_url = orderBean.getNotify_url();
        String player_id = orderBean.getPlayer_id();
        String server_id = orderBean.getServer_id();

        // Each string field is URL-encoded, while uid and topGameId are appended as they are; the
        // body starts with '&', as in "&cp_order_id=...&tgid=...".
        String params = "&cp_order_id=" + GdInit.urlEncode(cp_order_id) +
                "&notify_url=" + GdInit.urlEncode(notify_url) +
                "&player_id=" + GdInit.urlEncode(player_id) +
                "&server_id=" + GdInit.urlEncode(server_id) +
                "&uid=" + GdInit.userInfoBean.getUid() +
                "&tgid=" + GdInit.topGameId;
        // Success is checked at two levels: HttpBean code 0 means the request went through, and
        // the JSON body's own "code" must then also be 0.
        HttpHelper.getInstance().post("rewardAd?act=order", params, new HttpCallbackListener() {
            @Override
            public void callback(HttpBean result) {
                //0为成功,其他为失败
                if (result.getCode() == 0) {
                    try {
                        JSONObject obj = new JSONObject(result.getReturnData());
                        int code = obj.optInt("code");
                        if (code == 0) {
                            JSONObject dataJson = obj.optJSONObject("data");
                            // billno is stored in the field before onSuccess so that checkOrder
                            // can use it later; if "data" is absent, dataJson is null and the
                            // resulting exception is caught below and reported as -1.
                            billno = dataJson.optString("billno");
                            LogUtil.i("cp call GdBaseRewardVideoAd.createOrder method end, success, billno:" +billno);
                            orderListener.onSuccess(billno);
                        } else {
                            // The server code is appended to the message, so code 5, for example,
                            // gives a message ending in "!5".
                            String errorMsg = "系统繁忙，请稍后再试!" + code;
                            orderListener.onFailed(code, errorMsg);
                            showToast(gameActivity, errorMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String errorMsg = "解析生成广告订单数据异常!" + e.getMessage();
                        orderListener.onFailed(-1, errorMsg);
                        showToast(gameActivity, errorMsg);
                    }
                } else {
                    // A transport failure passes the HttpBean code and message through unchanged.
                    orderListener.onFailed(result.getCode(), result.getMsg());
                    showToast(gameActivity, result.getMsg());
                }
            }
        });
    }

    //检测广告订单是否正常
    protected void checkOrder(CallBack checkOrderListener) {
        LogUtil.i("call GdBaseRewardVideoAd.checkOrder method start, billno:" +billno);
        // When billno is empty, nothing is saved or sent and the listener is never called.
        if (!TextUtils.isEmpty(billno)) {
            //保存到本地,如果出现异常，可以补单
            GdInit.sharedPreferences.edit().putString("billno", billno).apply();

            // billno is appended without URL encoding.
            String params = "&billno=" + billno;
            HttpHelper.getInstance().post("rewardAd?act=checkOrder", params, new HttpCallbackListener() {
                @Override
                public void callback(HttpBean result) {
                    //0为成功,其他为失败
                    if (result.getCode() == 0) {
                        try {
                            JSONObject obj = new JSONObject(result.getReturnData());
                            int code = obj.optInt("code");
                            if (code == 0) {
                                LogUtil.i("call GdBaseRewardVideoAd.checkOrder method end, success");
                                checkOrderListener.onSuccess("");
                            } else {
                                String errorMsg = "系统繁忙，请稍后再试!!" + code;
                                checkOrderListener.onFailed(code, errorMsg);
                                showToast(gameActivity, errorMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            String errorMsg = "解析check广告订单数据异常!" + e.getMessage();
                            checkOrderListener.onFailed(-1, errorMsg);
                            showToast(gameActivity, errorMsg);
                        }
                        // The saved billno is cleared after any HTTP code 0 response, even when
                        // the JSON code is non-zero or parsing fails; only transport failures keep
                        // the order for a retry.
                        GdInit.sharedPreferences.edit().putString("billno", "").apply();
                    } else {
                        checkOrderListener.onFailed(result.getCode(), result.getMsg());
                        showToast(gameActivity, result.getMsg());
                    }
                }
            });
        }
    }

    //补单逻辑
    protected void budan(String budan_billno) {
        LogUtil.i("call GdBaseRewardVideoAd.budan method start, billno:" + budan_billno);
        // Sets the shared billno field so checkOrder sends the leftover order, replacing any
        // billno from the current session.
        this.billno  =budan_billno;

        // The result is only logged; nothing is reported to the game's listeners.
        checkOrder(new CallBack() {
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogUtil.e("cp GdBaseRewardVideoAd.budan.onFailed method end, errorCode:" + errorCode +", errorMsg:" + errorMsg);
            }

            @Override
            public void onSuccess(String msg) {
                LogUtil.i("call GdBaseRewardVideoAd.budan.onSuccess method end, msg:" + msg);
            }
        });
    }

    //显示Toast
    protected void showToast(final Activity activity, final String errorMsg) {
        // Skips null or finishing activities and empty messages; runOnUiThread lets this be called
        // from any thread.
        if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(errorMsg)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
