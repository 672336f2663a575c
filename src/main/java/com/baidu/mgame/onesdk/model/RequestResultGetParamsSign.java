/*
 * Reply model that adds a login parameters string to BaseResult's code and content.
 */
package com.baidu.mgame.onesdk.model;

import com.baidu.mgame.onesdk.netresponse.BaseResult;

public class RequestResultGetParamsSign extends BaseResult {
    private String loginParams;

    public void setLoginParams(String loginParams) {
        this.loginParams = loginParams;
    }
}
