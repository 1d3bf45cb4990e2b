/*
 * Holds the SDK's global settings and runtime state in static fields and offers the calls the game
 * uses: init, login, logout, purchase, role log, privacy pages, closing the pay dialog and showing
 * a QR code. keepActivity must run, through GdActivity.onCreate or GdSplashActivityNew.onCreate,
 * before dip2px or checkFragmentsFromTag use the stored metrics and FragmentManager. Requests go
 * to the SDK server through HttpHelper and are judged by okResult. A verified login stores
 * userInfoBean; its uid is appended to purchase and log parameters, and gameLogout clears it.
 */
package com.soldetix.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soldetix.init.bean.HttpBean;
import com.soldetix.init.bean.InfoBean;
import com.soldetix.init.bean.LoginInfoBean;
import com.soldetix.init.bean.PurchaseBean;
import com.soldetix.init.bean.ReportingLogBean;
import com.soldetix.init.bean.UserInfoBean;
import com.soldetix.init.utils.CallbackListener;
import com.soldetix.init.utils.HttpCallbackListener;
import com.soldetix.init.utils.HttpHelper;
import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.LoginCallbackListener;
import com.soldetix.init.utils.LogoutCallbackListener;
import com.soldetix.init.utils.OnLineStatisticsUtil;
import com.soldetix.init.utils.PrivacyClickableSpan;
import com.soldetix.init.utils.UserCallbackListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  sdk全局配置与游戏接入接口
 */
public class GdInit {
    /**
     * closePayView looks up the web dialog under this tag, so the dialog only closes if it was
     * added with exactly this tag.
     */
    public static final String WEBVIEW_FRAGMENT_TAG = "gdsdk_webview_fragment";

    //清单文件中的配置, 由GdApplication读取
    public static int topGameId;
    public static int gameId;
    public static int channelId;
    public static String channelName;
    public static String channelVer = "";
    public static String mainActivity = "";
    public static String oaidVer = "";
    public static String mainRun = "release";
    public static boolean isPrivacy = true;
    public static String privacyUseragreement = "";
    public static String privacyPrivacypolicy = "";
    public static String showPrivacyList = "";
    public static String thirdSdkList = "";
    public static boolean isWriteLogToFile = false;

    //运行时状态
    public static SharedPreferences sharedPreferences;
    /**
     * Created eagerly so orientation can be set at any time; its metrics stay null until
     * keepActivity runs.
     */
    public static InfoBean infoBean = new InfoBean();
    /**
     * Null until the server verifies a login and null again after gameLogout. While it is null,
     * purchase and log requests send uid 0.
     */
    public static UserInfoBean userInfoBean;
    /**
     * Stays empty unless ImeiOaidProviderHelper obtains an OAID. It is sent URL-encoded in every
     * common parameter string.
     */
    public static String oaid = "";
    public static String[] addPermissionList;
    public static LogoutCallbackListener appLogoutListener;
    /**
     * Comes from the last Activity passed to keepActivity and is replaced each time that runs.
     */
    public static FragmentManager fragmentManager;

    /**
     * 读取清单文件application节点下的meta-data, 读取失败返回null
     */
    public static Bundle getApplicationMataData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int dip2px(float dpValue) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 7 dp at
        // density 1.5 gives 10.5 + 0.5 = 11.0, so 11 px; 200 dp at 2.75 gives 550.5, so 550 px.
        // Needs the metrics stored by keepActivity.
        return (int) (dpValue * infoBean.getMetrics().density + 0.5f);
    }

    /**
     * 没有fragment使用该tag时返回true
     */
    public static boolean checkFragmentsFromTag(String tag) {
        // Reads fragmentManager directly, so keepActivity must have run first.
        return fragmentManager.findFragmentByTag(tag) == null;
    }

    public static void setStatusBarTranslucent(Window window) {
        // Lets content draw behind the status bar with stable insets, then makes the window draw
        // the bar background. setStatusBarColor only takes effect once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 保存当前界面的FragmentManager、屏幕信息与方向, 用于弹出网页对话框
     */
    static void keepActivity(Activity activity) {
        fragmentManager = activity.getFragmentManager();
        infoBean.setMetrics(activity.getResources().getDisplayMetrics());
        infoBean.setOri(activity.getResources().getConfiguration().orientation);
    }

    /**
     * sdk初始化: 开始在线统计, 向sdk服务器请求初始化
     */
    public static void initSdk(Activity activity, final CallbackListener listener) {
        LogUtil.i("【cp call GdInit.initSdk method】");
        // The instance is not kept; only its construction matters here.
        new OnLineStatisticsUtil(activity);
        HttpHelper.getInstance().post("init", "", new HttpCallbackListener() {
            @Override
            public void callback(HttpBean bean) {
                // onFaild gets bean.getMsg() both when the request itself fails and when the
                // server's code is non-zero.
                if (okResult(bean) != null) {
                    listener.onSuccess(bean.getReturnData());
                } else {
                    LogUtil.e("【sdk init failed:" + bean.getMsg() + "】");
                    listener.onFaild(bean.getMsg());
                }
            }
        });
    }

    /**
     * 渠道登录后由sdk服务器验证, 成功时保存用户信息
     */
    public static void gameLogin(final Activity activity, final UserCallbackListener listener) {
        LogUtil.i("【cp call GdInit.gameLogin method】");
        GdChannel.gameLogin(activity, new LoginCallbackListener() {
            @Override
            public void callback(LoginInfoBean loginInfoBean) {
                // A non-zero channel status or missing data ends the flow here with status 1, and
                // no server request is made.
                if (loginInfoBean.getStatus() != 0 || loginInfoBean.getData() == null) {
                    UserInfoBean failed = new UserInfoBean();
                    failed.setStatus(1);
                    listener.callback(failed);
                    return;
                }
                // Each key of the channel's login data becomes an "&key=value" pair with the value
                // URL-encoded. For example, {"token":"a b"} gives "&token=a+b". Pairs follow the
                // order of JSONObject.keys().
                StringBuilder params = new StringBuilder();
                JSONObject data = loginInfoBean.getData();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.append('&').append(key).append('=').append(urlEncode(data.optString(key)));
                }
                HttpHelper.getInstance().post("login", params.toString(), new HttpCallbackListener() {
                    @Override
                    public void callback(HttpBean bean) {
                        UserInfoBean user = new UserInfoBean();
                        JSONObject result = okResult(bean);
                        JSONObject userJson = result == null ? null : result.optJSONObject("data");
                        // Covers a failed request, a non-zero server code and a body without a
                        // "data" object; all three report status 1.
                        if (userJson == null) {
                            LogUtil.e("【login verify failed:" + bean.getMsg() + "," + bean.getReturnData() + "】");
                            user.setStatus(1);
                        } else {
                            // Fields that are absent fall back to 0 through optInt and optLong,
                            // and to an empty string through optString.
                            user.setUid(userJson.optInt("uid"));
                            user.setUname(userJson.optString("uname"));
                            user.setToken(userJson.optString("token"));
                            user.setFailTime(userJson.optLong("failTime"));
                            user.setFcm(userJson.optInt("fcm"));
                            user.setGid(userJson.optInt("gid"));
                            user.setTime(userJson.optLong("time"));
                            // Stored only on success, so a failed later login leaves any previous
                            // userInfoBean in place.
                            userInfoBean = user;
                            GdChannel.onLoginSucc(activity);
                        }
                        // The listener is called on both paths. Status is 0 only on success,
                        // because a new UserInfoBean starts at 0.
                        listener.callback(user);
                    }
                });
            }
        });
    }

    public static void gameLogout(Activity activity, LogoutCallbackListener listener) {
        LogUtil.i("【cp call GdInit.gameLogout method】");
        // Cleared before the channel call, so later purchase and log requests send uid 0 whatever
        // the channel logout does.
        userInfoBean = null;
        GdChannel.gameLogout(activity, listener);
    }

    public static void setAppLogoutListener(Activity activity, LogoutCallbackListener listener) {
        GdChannel.setAppLogoutListener(activity, listener);
    }

    /**
     * 由sdk服务器生成订单号后, 调用渠道支付
     */
    public static void gamePurchase(final Activity activity, final PurchaseBean bean) {
        LogUtil.i("【cp call GdInit.gamePurchase method, bean:" + bean + "】");
        // The purchase fragment starts with '&' and the uid goes last. For uid 42 the string ends
        // "...&vip_level=3&uid=42".
        String params = bean.getPostData() + "&uid=" + (userInfoBean == null ? 0 : userInfoBean.getUid());
        HttpHelper.getInstance().post("purchase", params, new HttpCallbackListener() {
            @Override
            public void callback(HttpBean httpBean) {
                JSONObject result = okResult(httpBean);
                JSONObject data = result == null ? null : result.optJSONObject("data");
                // An empty or absent order_id counts as a failed order, the same as a bad
                // response.
                if (data == null || data.optString("order_id").isEmpty()) {
                    // A transport failure shows HttpBean's own message. Otherwise the server's
                    // "msg" is shown, or the default text when it has none.
                    String msg = httpBean.getCode() != 0 ? httpBean.getMsg() : serverMsg(httpBean, "下单失败!");
                    LogUtil.e("【purchase order failed:" + msg + "," + httpBean.getReturnData() + "】");
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    return;
                }
                // The order id is written into the caller's bean, so the same object carries it
                // into GdChannel.gamePurchase.
                bean.setOrderId(data.optString("order_id"));
                GdChannel.gamePurchase(activity, bean);
            }
        });
    }

    /**
     * 游戏发货后通知渠道
     */
    public static void onPurchase(Activity activity, int result) {
        GdChannel.onPurchase(activity, result);
    }

    /**
     * 角色日志上报到sdk服务器与渠道; 结果只记录日志, 不占用其他请求的回调
     */
    public static void gameLog(Activity activity, ReportingLogBean bean) {
        String params = bean.getPostData() + "&uid=" + (userInfoBean == null ? 0 : userInfoBean.getUid());
        // This post overload gets a main-looper Handler and no listener. The channel report below
        // does not wait for or depend on the server's result.
        HttpHelper.getInstance().post(new Handler(Looper.getMainLooper()), "roleLog", params);
        GdChannel.gameLog(activity, bean);
    }

    public static void showPrivacyUseragreement() {
        // Uses the same link text the splash dialog uses, with a null view.
        new PrivacyClickableSpan("《用户协议》").onClick(null);
    }

    public static void showPrivacyPrivacypolicy() {
        new PrivacyClickableSpan("《隐私政策》").onClick(null);
    }

    /**
     * 关闭支付网页对话框
     */
    public static void closePayView() {
        // Does nothing when keepActivity has not run or no fragment uses the tag.
        // dismissAllowingStateLoss avoids an exception when the Activity state is already saved.
        Fragment fragment = fragmentManager == null ? null : fragmentManager.findFragmentByTag(WEBVIEW_FRAGMENT_TAG);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * 显示扫码支付的二维码
     */
    public static void showQrCode(Context context, String codeUrl, String type) {
        // The QR code is a square 200 dp on each side. At density 2.75 that is 550 px, so the
        // pixel array holds 550 × 550 = 302,500 entries.
        int size = dip2px(200);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(codeUrl, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Stored row by row at index y * size + x, the layout
                    // Bitmap.createBitmap(int[], width, height, config) expects.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ImageView image = new ImageView(context);
            image.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
            new AlertDialog.Builder(context)
                    .setTitle("wx".equals(type) ? "请使用微信扫码支付" : "请扫码支付")
                    .setView(image)
                    .setNegativeButton("关闭", null)
                    .show();
        } catch (WriterException | IllegalArgumentException e) {
            // Covers ZXing's encoding errors and IllegalArgumentException, which is thrown for
            // example for an empty codeUrl.
            LogUtil.e("【show qrcode error:" + e.getMessage() + "】");
            Toast.makeText(context, "二维码生成失败!", Toast.LENGTH_LONG).show();
        }
    }

    public static String urlEncode(String value) {
        try {
            // Null is encoded as an empty string. UTF-8 is always supported in Java, so the catch
            // is not expected to run.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * 服务器返回的msg, 没有时返回defaultMsg
     */
    private static String serverMsg(HttpBean bean, String defaultMsg) {
        try {
            // A body with no "msg", or an empty one, yields defaultMsg.
            String msg = new JSONObject(bean.getReturnData()).optString("msg");
            return msg.isEmpty() ? defaultMsg : msg;
        } catch (JSONException e) {
            return defaultMsg;
        }
    }

    /**
     * 请求成功且服务器返回code为0时返回结果, 否则返回null
     */
    private static JSONObject okResult(HttpBean bean) {
        // Two codes must both be 0: HttpBean's transport code and the body's own "code", which
        // counts as -1 when missing. {"code":0,"data":{}} passes; {"msg":"x"} returns null.
        if (bean.getCode() == 0) {
            try {
                JSONObject result = new JSONObject(bean.getReturnData());
                if (result.optInt("code", -1) == 0) {
                    return result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
