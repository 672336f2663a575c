// Stand-in for the TradPlus ads SDK: why a load failed.
package com.tradplus.ads.base.bean;

public class TPAdError {
    private final String message;

    public TPAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "TPAdError: " + message;
    }
}
