// Stand-in for the Xiaomi push service: registering makes a new regId and hands the register result
// to the app's own PushMessageReceiver by a broadcast to the app's package.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = UUID.randomUUID().toString().replace("-", "");
        Log.i(Logger.TAG, "registerPush appId:" + appId + ", regId:" + regId);
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, COMMAND_REGISTER)
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L)
                .putExtra(PushMessageReceiver.EXTRA_ARGUMENT, regId));
    }
}
