/*
 * Declares one hook, initPopupCallBack, for implementers to receive popup initialization.
 */
package com.baidu.mgame.onesdk;

public interface OneSDKPopupCallBack {
	void initPopupCallBack();
}
