// Stand-in for the Xiaomi game service (sign-in and billing): login answers one account kept for the process
// (or the code test code sets in loginAnswersCode), pay answers unpaid unless test code sets payAnswersPaid, order reports and the exit prompt are logged.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import java.util.UUID;

public class MiCommplatform {
    public static final String TAG = "MiCommplatform";
    public static final int PAY_CANCELED = -18004;
    /** Billing answers unpaid; only test code switches this on. */
    public static boolean payAnswersPaid = false;
    /** Login answers 0 (signed in); only test code sets another code, as when the user cancels. */
    public static int loginAnswersCode = 0;
    private static MiCommplatform instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MiAccountInfo account;
    private boolean userAgreed;

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
        Log.i(TAG, "onUserAgreed");
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        if (account == null) {
            account = new MiAccountInfo(String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000000L)),
                    UUID.randomUUID().toString().replace("-", ""));
        }
        Log.i(TAG, "miLogin userAgreed:" + userAgreed + ", uid:" + account.getUid());
        final int code = loginAnswersCode;
        handler.post(() -> listener.finishLoginProcess(code, code == 0 ? account : null));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final int code = payAnswersPaid ? 0 : PAY_CANCELED;
        Log.i(TAG, "miUniPay cpOrderId:" + buyInfo.getCpOrderId() + ", amount:" + buyInfo.getAmount() + ", code:" + code);
        handler.post(() -> listener.finishPayProcess(code));
    }

    public void miReportOrder(MiReportOrder order) {
        Log.i(TAG, "miReportOrder cpOrderId:" + order.getCpOrderId() + ", delivery:" + order.isDelivery() + ", errMsg:" + order.getErrMsg());
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        Log.i(TAG, "miAppExit");
    }
}
