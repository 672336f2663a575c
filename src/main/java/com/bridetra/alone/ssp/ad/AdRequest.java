package com.bridetra.alone.ssp.ad;

import org.json.JSONObject;

/**
 * Ad request parameters. toJson sends only some of the fields, and adDataType and adDataClick are
 * not sent.
 */
public class AdRequest extends AdTypeRequest {

    public int showWidth = 0;
    public int showHeight = 0;
    public int pos = 0;
    public int direction = 0;
    /**
     * A value of 4 makes getRequestType return 2.
     */
    public int showType = 0;
    /**
     * 广告位id
     */
    public int seatId = 0;
    public int adDataType = 0;
    public int adDataClick = 0;
    // 指定dsp
    public String dsp;
    // dsp历史
    public String lastTryDsp;

    /**
     * The ints are always sent and are 0 when unset.
     */
    public JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("showWidth", showWidth);
        json.put("showHeight", showHeight);
        json.put("pos", pos);
        json.put("direction", direction);
        json.put("showType", showType);
        json.put("seatId", seatId);
        // A null dsp or lastTryDsp makes JSONObject.put remove the key, so it is left out of the
        // JSON.
        json.put("dsp", dsp);
        json.put("lastTryDsp", lastTryDsp);
        return json;
    }

    public int getShowType() {
        return showType;
    }
}
