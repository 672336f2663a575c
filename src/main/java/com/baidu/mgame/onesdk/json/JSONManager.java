package com.baidu.mgame.onesdk.json;

/**
 * Hands out the request-body builder; both getters give the same JSONBuilder.
 */
public class JSONManager {
    private static final JSONBuilder BUILDER = new JSONBuilder();

    public static JSONBuilder getJsonBuilder() {
        return BUILDER;
    }

    public static JSONBuilder getJsonBuilder2() {
        return BUILDER;
    }
}
