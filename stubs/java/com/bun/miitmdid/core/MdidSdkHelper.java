// Stand-in for the device OAID service (MSA): answers one OAID per device, derived from the device's build identity.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    public static final int INIT_OK = 0;

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        String device = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
        String oaid = isGetOAID ? UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString() : "";
        listener.OnSupport(true, new IdSupplier(oaid));
        return INIT_OK;
    }
}
