/*
 * Static hooks that the game's main Activity calls from its own lifecycle callbacks. Nearly every
 * method passes its arguments unchanged to the GdChannel method of the same name. Two of them
 * first update local state: onCreate stores the Activity's FragmentManager, display metrics and
 * orientation through GdInit.keepActivity, and onConfigurationChanged records the new orientation
 * in GdInit.infoBean. Each hook has to be called from the matching Activity callback, otherwise
 * the channel side never sees that event.
 */
package com.soldetix.init;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.soldetix.init.utils.LogUtil;

/**
 *  游戏主Activity接入类: 生命周期转发给渠道SDK
 */
public class GdActivity {

    public static void onCreate(Activity activity) {
        LogUtil.i("【cp call GdActivity.onCreate method】");
        // Runs before GdChannel.activityCreate so that GdInit.fragmentManager and the metrics used
        // by dip2px are already set when the channel create step runs.
        GdInit.keepActivity(activity);
        GdChannel.activityCreate(activity);
    }

    public static void onStart(Activity activity) {
        GdChannel.onStart(activity);
    }

    public static void onRestart(Activity activity) {
        GdChannel.onRestart(activity);
    }

    public static void onResume(Activity activity) {
        GdChannel.onResume(activity);
    }

    public static void onPause(Activity activity) {
        GdChannel.onPause(activity);
    }

    public static void onStop(Activity activity) {
        GdChannel.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        GdChannel.onDestroy(activity);
    }

    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // The channel's return value is passed back as is, so the caller can return it from its
        // own onKeyDown.
        return GdChannel.onKeyDown(activity, keyCode, event);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        GdChannel.onWindowFocusChanged(activity, hasFocus);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GdChannel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        GdChannel.onNewIntent(activity, intent);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Keeps the stored orientation current, because keepActivity only records it once at
        // creation.
        GdInit.infoBean.setOri(newConfig.orientation);
        GdChannel.onConfigurationChanged(activity, newConfig);
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        GdChannel.onSaveInstanceState(activity, outState);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        GdChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
