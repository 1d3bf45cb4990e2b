/*
 * Starts the MSA SDK, and when its listener reports support with a non-empty OAID, stores it in
 * GdInit.oaid and under "my_oaid_data" in GdInit.sharedPreferences. Any Throwable is logged and
 * swallowed, leaving GdInit.oaid unchanged.
 */
package com.soldetix.init.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.soldetix.init.GdInit;
import com.soldetix.init.utils.LogUtil;

/**
 * 通过移动安全联盟(MSA)SDK获取oaid, 保存到GdInit.oaid并缓存到本地
 */
public class ImeiOaidProviderHelper {

    public static void getOaid(Context context) {
        try {
            int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    // When support is missing or the OAID is empty, the previous GdInit.oaid is
                    // kept.
                    if (isSupport && supplier != null && !TextUtils.isEmpty(supplier.getOAID())) {
                        GdInit.oaid = supplier.getOAID();
                        GdInit.sharedPreferences.edit().putString("my_oaid_data", GdInit.oaid).apply();
                    }
                    LogUtil.i("【oaid isSupport:" + isSupport + ", oaid:" + GdInit.oaid + "】");
                }
            });
            // The init code returned by MdidSdkHelper is only logged and does not affect the flow.
            LogUtil.i("【msa oaid version:" + GdInit.oaidVer + ", init code:" + code + "】");
        } catch (Throwable e) {
            //设备不支持msa时不影响启动
            LogUtil.e("【get oaid error:" + e.getMessage() + "】");
        }
    }
}
