// Stand-in for the ThinkingData analytics SDK (not served by the registry): tracked events are logged, nothing is sent.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

public class ThinkingAnalyticsSDK {
    public static final String TAG = "ThinkingAnalytics";
    private final String appId;

    private ThinkingAnalyticsSDK(String appId) {
        this.appId = appId;
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        return new ThinkingAnalyticsSDK(appId);
    }

    public void track(String eventName) {
        Log.i(TAG, appId + " track " + eventName);
    }
}
