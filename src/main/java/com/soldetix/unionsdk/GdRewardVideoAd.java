/*
 * Shows a reward-video ad once the base class has passed the request and the server has created an
 * order. The ad is a non-cancelable dialog built from the test_video_dialog layout, with a
 * 10-second countdown driven by a Handler. Each tick lowers leave_time by one; at zero the close
 * button appears, the listener gets onAdReward and onVideoComplete, and the order is checked.
 * Closing the dialog cancels any pending ticks and reports onAdDismissed. loadAd only passes the
 * base class's check result on to the load listener.
 */
package com.soldetix.unionsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldetix.init.utils.LogUtil;
import com.soldetix.unionsdk.bean.OrderBean;

/**
 * 激励视频广告功能
 *
 */
public class GdRewardVideoAd extends GdBaseRewardVideoAd {
    /**
     * The message.what value that marks a countdown tick.
     */
    private static final int SHOW_AD_LEAVE = 1000;
    /**
     * showAd resets this to 10 before each countdown.
     */
    private int leave_time = 10;//倒计时10秒
    private Button test_close_button;
    private TextView tv_leave_time;

    /**
     * The no-argument Handler binds to the thread that constructs this object, which must have a
     * Looper, so the first GdAdSdk.getRewardVideoAd call has to run on such a thread, for example
     * the main thread.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == SHOW_AD_LEAVE) {
                // The count starts at 10: the first tick after 1 s gives 9 and schedules the next,
                // and the tenth tick gives 0 and ends it, so the reward fires about 10 s after the
                // dialog appears.
                leave_time = leave_time - 1;
                if (leave_time > 0) {
                    handler.sendEmptyMessageDelayed(SHOW_AD_LEAVE, 1000);
                    tv_leave_time.setText("奖励发送还有" + leave_time + "秒");
                } else {
                    test_close_button.setVisibility(View.VISIBLE);
                    tv_leave_time.setText("激励视频观看完毕！");
                    // The reward and completion callbacks are sent before the order check, whose
                    // result is only logged.
                    rewardVideoListener.onAdReward();
                    rewardVideoListener.onVideoComplete();
                    checkOrder(); //检查订单状态
                }
            }
        }
    };

    //检查广告订单状态
    private void checkOrder() {
        // Both outcomes are only logged; the game's listener is not told.
        checkOrder(new CallBack() {
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                LogUtil.e("call GdRewardVideoAd.onFailed method, errorCode:" +errorCode + ", errorMsg:" +errorMsg);
            }

            @Override
            public void onSuccess(String msg) {
                LogUtil.i("call GdRewardVideoAd.checkOrder method, msg:" +msg);
            }
        });
    }

    private void showAd(Activity activity) {
        // setCancelable(false) means the back button cannot close the dialog; only
        // test_close_button can.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        final View view = View.inflate(activity, activity.getResources().getIdentifier("test_video_dialog", "layout", activity.getPackageName()), null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // onAdPresent fires right after the dialog is shown, before its views are wired up.
        rewardVideoListener.onAdPresent();

        // The ids are looked up by name in the app package at runtime, as the layout is.
        test_close_button = view.findViewById(activity.getResources().getIdentifier("test_close_button", "id", activity.getPackageName()));
        test_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clearing all messages stops the countdown, so a closed dialog gets no more
                // ticks.
                handler.removeCallbacksAndMessages(null); //销毁倒计时
                rewardVideoListener.onAdDismissed();
            }
        });
        // The button stays hidden until the countdown reaches zero.
        test_close_button.setVisibility(View.GONE);

        // A click anywhere on the dialog's root view reports onAdClick.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardVideoListener.onAdClick();
            }
        });

        tv_leave_time = view.findViewById(activity.getResources().getIdentifier("test_leave_time", "id", activity.getPackageName()));
        // Resetting here means a second showAd starts from 10 rather than from 0.
        leave_time = 10;//倒计时10秒
        handler.sendEmptyMessageDelayed(SHOW_AD_LEAVE, 1000);
    }

    /**
     * 拉取广告
     *
     * @param activity              游戏Activity引用
     * @param rewardVideoListener   广告回调
     */
    @Override
    public String loadAd(Activity activity, RewardVideoLoadListener rewardVideoListener) {
        // The base check may also start a budan retry of a leftover order.
        String result = super.loadAd(activity, rewardVideoListener);
        if (TextUtils.isEmpty(result)) {
            // An empty result means the checks passed; onAdLoadSuccess fires at once, since this
            // class fetches nothing.
            rewardVideoListener.onAdLoadSuccess();
        } else if (rewardVideoListener != null) {
            // When the listener is null, nothing is called back and only the returned string
            // carries the error.
            rewardVideoListener.onAdLoadFailed(-1, result);
        }
        return result;
    }

    /**
     * 展示广告
     *
     * @param activity    游戏Activity引用
     * @param orderBean    OrderBean
     * @param rewardVideoListener 广告回调
     * @return 空字符串=正常执行,否则为错误信息
     */
    @Override
    public String showAd(Activity activity, OrderBean orderBean, RewardVideoListener rewardVideoListener) {
        String result = super.showAd(activity, orderBean, rewardVideoListener);
        // The returned string only reflects validation. The order request is asynchronous. The
        // dialog appears only after the server returns a billno. If creation fails, the listener
        // gets onAdFailed.
        if (TextUtils.isEmpty(result)) {
            //创建广告订单
            createOrder(orderBean, new CallBack() {
                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    LogUtil.e("call GdRewardVideoAd.onFailed method, errorCode:" +errorCode + ", errorMsg:" +errorMsg);
                    rewardVideoListener.onAdFailed(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(String msg) {
                    LogUtil.i("call GdRewardVideoAd.createOrder method, msg:" +msg);
                    //创建广告订单成功，则去展示广告
                    showAd(gameActivity);
                }
            });
        } else if (rewardVideoListener != null) {
            // A failed check is reported with code -1 and the same message that is returned.
            rewardVideoListener.onAdFailed(-1, result);
        }
        return result;
    }

    /**
     * 销毁广告
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending countdown ticks; an open dialog is not dismissed here.
        handler.removeCallbacksAndMessages(null);
    }
}
