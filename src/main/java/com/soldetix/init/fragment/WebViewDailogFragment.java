/*
 * Shows a GdWebView in a plain Dialog built in code, with every option read from the arguments
 * Bundle. onCreateDialog builds the layout and starts loading webUrl. onStart then applies the
 * window size and dim amount. GdInit.closePayView finds an instance only if it was added under
 * WEBVIEW_FRAGMENT_TAG.
 */
package com.soldetix.init.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.soldetix.init.GdInit;
import com.soldetix.init.widget.GdWebView;

/**
 * 网页对话框, 参数: webUrl 网址, webWidth/webHeight 宽高, amount 背景变暗程度,
 * close_show 为1时显示关闭按钮, no_padding 为1时不留边距
 */
public class WebViewDailogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set. Missing int keys read as 0, so by default padding is applied and
        // the close button is hidden.
        Bundle args = getArguments();
        Activity activity = getActivity();
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.WHITE);
        if (args.getInt("no_padding") != 1) {
            // 10 dp on every side, for example 30 px at density 3.
            int padding = GdInit.dip2px(10);
            root.setPadding(padding, padding, padding, padding);
        }
        GdWebView webView = new GdWebView(activity);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (args.getInt("close_show") == 1) {
            Button close = new Button(activity);
            close.setText("关闭");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
            // Added after the web view so it draws on top, pinned to the top-end corner.
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        webView.loadUrl(args.getString("webUrl"));

        Dialog dialog = new Dialog(activity);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        Window window = getDialog().getWindow();
        // Width and height go straight to setLayout, as pixels or layout constants, and default to
        // 0 when missing. A missing "amount" gives dim 0, which means no darkening.
        window.setLayout(args.getInt("webWidth"), args.getInt("webHeight"));
        window.setDimAmount(args.getFloat("amount"));
    }
}
