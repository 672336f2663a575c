package com.baidu.mgame.onesdk.json;

/**
 * Hands out the request-body builder.
 */
public class JSONManager {
    /**
     * One shared builder for every caller.
     */
    private static final JSONBuilder BUILDER = new JSONBuilder();

    public static JSONBuilder getJsonBuilder() {
        return BUILDER;
    }
}
