package com.bridetra.alone.ssp.ad;

import org.json.JSONObject;

/**
 * An ad request: its adTypeInfo JSON, and the request type that picks the timeout (2 for video).
 */
public abstract class AdTypeRequest {

    public abstract JSONObject toJson() throws Exception;

    public abstract int getShowType();

    /**
     * The adTypeInfo sent is exactly what toJson builds.
     */
    public JSONObject getAdTypeInfo() throws Exception {
        return toJson();
    }

    /**
     * Show type 4 is a full-screen video.
     */
    public int getRequestType() {
        // Example: showType 4 gives 2; 0 or any other value gives 0.
        return getShowType() == 4 ? 2 : 0;
    }
}
