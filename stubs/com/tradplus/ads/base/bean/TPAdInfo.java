// Stand-in for the TradPlus ads SDK: the ad source and reward of a loaded or shown ad.
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    public String adSourceName;
    public String currencyName;
    public int amount;

    public TPAdInfo(String adSourceName, String currencyName, int amount) {
        this.adSourceName = adSourceName;
        this.currencyName = currencyName;
        this.amount = amount;
    }
}
