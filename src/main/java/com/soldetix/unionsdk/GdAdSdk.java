/*
 * Lazily creates one process-wide GdAdSdk instance using double-checked locking. Through that
 * instance it hands out one reused GdRewardVideoAd, so every caller shares the same ad state and
 * listeners.
 */
package com.soldetix.unionsdk;

public class GdAdSdk {
    private static GdAdSdk sdk;
    private GdRewardVideoAd rewardVideoAd;

    private GdAdSdk() {
    }

    public static GdAdSdk getSdk() {
        if (sdk == null) {
            synchronized (GdAdSdk.class) {
                if (sdk == null) {
                    sdk = new GdAdSdk();
                }
            }
        }
        return sdk;
    }

    /**
     * Created on the first call and returned on later calls, so a listener or billno set by one
     * caller is still there for the next caller.
     */
    public GdRewardVideoAd getRewardVideoAd() {
        if (rewardVideoAd == null) {
            rewardVideoAd = new GdRewardVideoAd();
        }
        return rewardVideoAd;
    }
}
