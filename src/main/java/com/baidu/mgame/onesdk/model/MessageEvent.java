/*
 * Holds an event with a type string and two string payloads, settable through the constructors,
 * the setters or the public fields directly, alongside string constants for event types and tags.
 */
package com.baidu.mgame.onesdk.model;

public class MessageEvent {
    public static final String START_POLLING = "start_polling";// 开始轮询
    public static final String JS_TRANSFER = "js_transfer";// js调用
    /**
     * These tags are digit strings, so they must be compared with equals rather than as numbers.
     */
    public static final String SINGLE_GAME_TAG = "2";// 单机游戏
    public static final String NET_GAME_TAG = "3";// 网游检测登录
    public static final String MY_VERIFIED_TAG = "1";// 本地验证,不info

    public String type;
    public String jsonMsg;
    public String customMsg;

    public MessageEvent() {

    }

    public MessageEvent(String type) {
        super();
        this.type = type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setJsonMsg(String jsonMsg) {
        this.jsonMsg = jsonMsg;
    }

    public String getJsonMsg() {
        return this.jsonMsg;
    }

    public void setCustomMsg(String customMsg) {
        this.customMsg = customMsg;
    }

    public String getCustomMsg() {
        return this.customMsg;
    }
}
