/*
 * Holds the purchase index and callback name set by onPay and reports the outcome to Unity through
 * AndroidToUnity, so onPay must run before any result call.
 */
package com.game.hwgame;

import android.app.Activity;

public class SDKManager
{
	private Activity activity;
	private int payIndex;
	private String callBackName;
	
	public SDKManager(Activity activity) {
		this.activity = activity;
	}
	
	public void onPay(int payIndex, String callBackName) {
		this.payIndex = payIndex;		
		this.callBackName = callBackName;
	}	
	
	// 成功 data 支付orderID
	public void success(final String data) 	{
		activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// For payIndex 3 and order data "A1", Unity receives "3|A1" on the named
					// callback.
					AndroidToUnity.toUnity(callBackName, payIndex + "|" + data);
				}
				
			});
	}
	
	// 失败
	public void fail()
	{
		AndroidToUnity.toUnity("failCallBack", payIndex+"");
	}
	
	// 取消
	public void cancel() 
	{
		AndroidToUnity.toUnity("cancelCallBack", payIndex+"");
	}
}
