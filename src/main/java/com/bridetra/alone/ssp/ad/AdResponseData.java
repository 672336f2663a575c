/*
 * Mutable holder for a key, a value and an ad array, which starts as null.
 */
package com.bridetra.alone.ssp.ad;

import org.json.JSONArray;

public class AdResponseData
{
    public String key = "";
    public String value = "";
    /**
     * 广告数组
     */
    public JSONArray items = null;
}
