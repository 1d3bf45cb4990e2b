/*
 * A clickable span for agreement links in text. A click opens one of two configured web pages in a
 * dialog fragment, chosen by the span's exact text. The link is drawn in a fixed blue with no
 * underline. Each URL gets a millisecond timestamp parameter, and the privacy page also gets the
 * third-party SDK list when that list is not empty.
 */
package com.soldetix.init.utils;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.soldetix.init.GdInit;
import com.soldetix.init.fragment.WebViewDailogFragment;

public class PrivacyClickableSpan extends ClickableSpan {
    private final String text;

    public PrivacyClickableSpan(String string) {
        text = string;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(Color.TRANSPARENT); // 点击后的高亮颜色设为透明
        }
        // Matching uses the exact display string, corner brackets included; any other text makes
        // the click do nothing.
        if ("《用户协议》".equals(text)) {
            String url = GdInit.privacyUseragreement + "?time=" + System.currentTimeMillis();
            showWeb(url);
        } else if ("《隐私政策》".equals(text)) {
            String url = GdInit.privacyPrivacypolicy;
            // With a list the URL becomes base?i=<list>&time=<ms>; otherwise it is base?time=<ms>.
            if (!"".equals(GdInit.thirdSdkList)) {
                url = url + "?i=" + GdInit.thirdSdkList + "&time=" + System.currentTimeMillis();
            }else {
                url = url + "?time=" + System.currentTimeMillis();
            }
            showWeb(url);
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setColor(Color.parseColor("#00AEFF"));
        // 去除链接的下划线
        textPaint.setUnderlineText(false);
    }

    private void showWeb(String url) {
        WebViewDailogFragment fragment = new WebViewDailogFragment();
        // Width is 530 dp in portrait and 320 dp in landscape, converted to pixels. Height is the
        // full screen height less 20 dp.
        int h = GdInit.infoBean.getMetrics().heightPixels;
        int w = GdInit.dip2px(530);
        if (GdInit.infoBean.getOri() == Configuration.ORIENTATION_LANDSCAPE) {
            w = GdInit.dip2px(320);
        }
        // A fragment is added only when checkFragmentsFromTag returns true for the web-view tag;
        // otherwise the click shows nothing.
        if (GdInit.checkFragmentsFromTag(GdInit.WEBVIEW_FRAGMENT_TAG)) {
            Bundle args = new Bundle();
            args.putString("webUrl", url);
            args.putInt("close_show", 1);
            args.putInt("no_padding", 0);
            args.putInt("webWidth", w);
            args.putInt("webHeight", h - GdInit.dip2px(20));
            args.putFloat("amount", 0.3f);
            fragment.setArguments(args);
            // commitAllowingStateLoss lets the add go through even after the activity's state has
            // been saved, at the cost that the transaction may be lost on restore.
            GdInit.fragmentManager.beginTransaction().add(fragment, GdInit.WEBVIEW_FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }
}
