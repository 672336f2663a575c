/*
 * Reply model that adds an order signature string to BaseResult's code and content.
 */
package com.baidu.mgame.onesdk.model;

import com.baidu.mgame.onesdk.netresponse.BaseResult;

public class RequestResultGetOrderSign extends BaseResult {
    private String orderSign;

    public void setOrderSign(String orderSign) {
        this.orderSign = orderSign;
    }
}
