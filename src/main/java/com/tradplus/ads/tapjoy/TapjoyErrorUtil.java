/*
 * Copies a Tapjoy error's numeric code, as text, and its message onto the given TradPlus error
 * code.
 */
package com.tradplus.ads.tapjoy;

import com.tapjoy.TJError;
import com.tradplus.ads.mobileads.TradPlusErrorCode;

public class TapjoyErrorUtil {

    public static TradPlusErrorCode getTradPlusErrorCode(TradPlusErrorCode errorCode, TJError tjError) {

        errorCode.setCode(tjError.code + "");

        errorCode.setErrormessage(tjError.message);

        // The same object passed in is returned, now changed.
        return errorCode;
    }



}
