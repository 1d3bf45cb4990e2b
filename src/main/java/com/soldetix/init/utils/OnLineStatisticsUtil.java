/*
 * Tracks which activity is in the foreground by registering application-wide activity lifecycle
 * callbacks when constructed, and records a start time in seconds. Each callback writes a log line
 * under the "gdsdk" tag. Only the resume callback changes state: it compares the resumed
 * activity's simple class name with the one recorded before, to tell whether the foreground
 * activity changed.
 */
package com.soldetix.init.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OnLineStatisticsUtil {
    /**
     * Simple class name of the most recently resumed activity; null until the first resume.
     */
    private String topActivity;
    private boolean isAppAlive = true;
    private boolean isSwitchActivity = false;
    private boolean isAppExit = false;
    public OnLineStatisticsUtil(Context context) {
        Application application = (Application) context.getApplicationContext();
        // Whole seconds since the epoch, from integer division of milliseconds; e.g. 1700000123456
        // ms becomes 1700000123.
        timeStart = System.currentTimeMillis()/1000;
       // The callbacks are registered on the Application, so they fire for every activity of the
       // process. Each new instance adds another registration.
       application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
           @Override
           public void onActivityCreated(Activity activity, Bundle bundle) {
               Log.e("gdsdk", "onActivityCreated");
           }

           @Override
           public void onActivityStarted(Activity activity) {
               Log.e("gdsdk", "onActivityStarted");
           }

           @Override
           public void onActivityResumed(Activity activity) {
               // Must run before topActivity is overwritten, since it compares against the
               // previous value. On the first resume topActivity is null, so equals returns false
               // and the flag becomes true.
               isSwitchActivity = !activity.getClass().getSimpleName().equals(topActivity);
               topActivity = activity.getClass().getSimpleName();
               Log.e("gdsdk", "onActivityResumed");
           }

           @Override
           public void onActivityPaused(Activity activity) {
               Log.e("gdsdk", "onActivityPaused");
           }

           @Override
           public void onActivityStopped(Activity activity) {
               Log.e("gdsdk", "onActivityStopped");
           }

           @Override
           public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
               Log.e("gdsdk", "onActivitySaveInstanceState");
           }

           @Override
           public void onActivityDestroyed(Activity activity) {
               Log.e("gdsdk", "onActivityDestroyed");
           }
       });
    }

    private long timeStart = 0;
    private Map<String,String> map = new HashMap<>();
}
