/*
 * Collects a slot's size, position, direction, show type and seat id, and serializes them as six
 * same-named keys in a JSONObject. Every field defaults to 0, so any field left unset is sent as
 * 0.
 */
package com.bridetra.alone.ssp.ad;

import org.json.JSONObject;

/**
 * Slot request with the same layout as AdRequest, but without any dsp fields.
 */
public class AdSlotRequest {

    public int showWidth = 0;
    public int showHeight = 0;
    public int pos = 0;
    public int direction = 0;
    public int showType = 0;
    public int seatId = 0;

    public JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("showWidth", showWidth);
        json.put("showHeight", showHeight);
        json.put("pos", pos);
        json.put("direction", direction);
        json.put("showType", showType);
        json.put("seatId", seatId);
        return json;
    }

    public int getShowType() {
        return showType;
    }
}
