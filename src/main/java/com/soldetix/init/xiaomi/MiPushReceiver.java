/*
 * Push SDK receiver that logs every register result. It stores the first command argument in the
 * static Init.registerId only for a register command with result code 0 and at least one argument.
 */
package com.soldetix.init.xiaomi;

import android.content.Context;

import com.soldetix.init.utils.LogUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送接收器: 注册成功后保存regId, 登录成功时上报
 */
public class MiPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> arguments = message.getCommandArguments();
        LogUtil.i("call MiPushReceiver.onReceiveRegisterResult, command:" + message.getCommand() + ", resultCode:" + message.getResultCode());
        // A failed, non-register or argument-less result leaves registerId unchanged.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == 0
                && arguments != null && !arguments.isEmpty()) {
            Init.registerId = arguments.get(0);
        }
    }
}
