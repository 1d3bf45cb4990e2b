// Stand-in for the Xiaomi push service's receiver base: turns the service's broadcast into a command result.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_RESULT_CODE = "resultCode";
    static final String EXTRA_ARGUMENT = "argument";

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Here every broadcast reaches onReceiveRegisterResult, whatever its command, unlike the
        // real receiver's per-message callbacks.
        onReceiveRegisterResult(context, new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND),
                intent.getLongExtra(EXTRA_RESULT_CODE, -1L),
                Collections.singletonList(intent.getStringExtra(EXTRA_ARGUMENT))));
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
