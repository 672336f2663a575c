/*
 * Holds a parsed reply's status code and message with one payload: AdJsonParser.parseResponse
 * fills config and parseResponseFromString fills viewData, so the other field stays null.
 */
package com.bridetra.alone.ssp.ad;

import com.bridetra.alone.ssp.data.ViewData;

public class AdResponse {

    private int code;
    private String msg;
    private InitConfig config;
    private ViewData viewData;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public InitConfig getConfig() {
        return config;
    }

    public void setConfig(InitConfig config) {
        this.config = config;
    }

    public ViewData getViewData() {
        return viewData;
    }

    public void setViewData(ViewData viewData) {
        this.viewData = viewData;
    }
}
