// Stand-in for the TradPlus ads SDK (open API): its init.
package com.tradplus.ads.open;

import android.content.Context;

public class TradPlusSdk {

    public static void initSdk(Context context, String appId) {
        System.out.println("[tradplus] initSdk " + appId);
    }
}
