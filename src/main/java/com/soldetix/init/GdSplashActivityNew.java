/*
 * Runs the splash flow. onCreate stores the callback and Activity state, then shows the privacy
 * dialog or goes straight to the permission request. Agreeing saves a flag and requests
 * permissions; declining finishes the Activity. Entries of GdInit.addPermissionList that are not
 * yet granted are requested under code 10086. The game's onFinish runs at once when none are
 * missing, or when the host forwards the matching onRequestPermissionsResult. The callback sits in
 * a static field, so a later onCreate replaces it.
 */
package com.soldetix.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.soldetix.init.utils.LogUtil;
import com.soldetix.init.utils.PrivacyClickableSpan;

import java.util.ArrayList;
import java.util.List;

/**
 *  闪屏流程: 隐私声明, 同意后申请权限, 完成后回调
 */
public class GdSplashActivityNew {
    /**
     * Only permission results carrying this code trigger onFinish in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 10086;
    private static final String PRIVACY_AGREED = "gd_privacy_agreed";
    private static Callback callback;

    public interface Callback {
        void onFinish();
    }

    public static void onCreate(Context context, final Activity activity, Callback finishCallback) {
        LogUtil.i("【cp call GdSplashActivityNew.onCreate method】");
        callback = finishCallback;
        GdInit.keepActivity(activity);
        // GdInit.sharedPreferences must be set before this call. The dialog appears only when
        // privacy is on and the flag has not yet been saved.
        if (GdInit.isPrivacy && !GdInit.sharedPreferences.getBoolean(PRIVACY_AGREED, false)) {
            showPrivacyDialog(context, activity);
        } else {
            requestPermissions(activity);
        }
    }

    private static void showPrivacyDialog(Context context, final Activity activity) {
        SpannableStringBuilder text = new SpannableStringBuilder("欢迎使用本游戏！请您在使用前仔细阅读并充分理解");
        appendLink(text, "《用户协议》");
        text.append("和");
        appendLink(text, "《隐私政策》");
        text.append("。为向您提供服务，我们会使用以下权限：");
        // Items are separated by "@@@@". An empty list still adds one empty line, because
        // splitting an empty string returns a single empty element.
        for (String item : GdInit.showPrivacyList.split("@@@@")) {
            text.append("\n").append(item);
        }
        TextView message = new TextView(context);
        message.setText(text);
        // Without LinkMovementMethod the clickable spans would not receive taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        int padding = GdInit.dip2px(20);
        message.setPadding(padding, padding, padding, 0);

        new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setView(message)
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GdInit.sharedPreferences.edit().putBoolean(PRIVACY_AGREED, true).apply();
                        requestPermissions(activity);
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    private static void appendLink(SpannableStringBuilder text, String link) {
        // The span covers exactly the text just appended. The intro text is 23 characters, so
        // "《用户协议》" (6 characters) spans 23 to 29.
        int start = text.length();
        text.append(link);
        text.setSpan(new PrivacyClickableSpan(link), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 申请GdInit.addPermissionList中尚未授予的权限, 都已授予时直接完成
     */
    private static void requestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        if (GdInit.addPermissionList != null) {
            for (String permission : GdInit.addPermissionList) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            // With nothing missing, onFinish runs at once inside onCreate or inside the dialog's
            // click handler.
            callback.onFinish();
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 权限申请结果返回后, 无论是否授予都继续进入游戏
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are not checked. The host Activity must forward its own permission
        // callback here, or the flow never finishes.
        if (requestCode == PERMISSION_REQUEST_CODE && callback != null) {
            callback.onFinish();
        }
    }
}
