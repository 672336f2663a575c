/*
 * Wraps the TalkingData game analytics SDK behind static methods, keeping the context, activity,
 * current account and last order id in static fields. init and initActivity must run first.
 * setAccount must precede setGameServer, while level events are skipped with an error print when
 * no account is set. onChargeRequest records the order id that onChargeSuccess and TD0Pay later
 * report.
 */
package com.game.hwgame;

import android.app.Activity;
import android.content.Context;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

public class TalkData {
	private static Context context;
	private static Activity MainActivity;
	private static TDGAAccount account;
	private static String orderID = "";
	private static String TDID = "YOUR_TALKINGDATA_APP_ID";
	private static String payChannel = "GooglePay";
	
	//调用初始化函数,传入参数 context,渠道名
	public static void init(Context con, String channel){
		context = con;
		TalkingDataGA.init(context, TDID, channel);
	}
	
	public static void initActivity(Activity act){
		MainActivity = act;
	}
	
	//define a account
	public static void setAccount(String playerID){
		account = TDGAAccount.setAccount(playerID);
	}
	
	// 设置游戏区服
	public static void setGameServer(String serverIndex){
		account.setGameServer(serverIndex);
	}

	/*内购项开始调用
	order 订单号
	productid 商品ID
	currencyType 币种
	*/
	public static void onChargeRequest(String order, int productid, String currencyType){
		// Looks the product up by table index and sends its name and its column-2 amount parsed as
		// a double; productid must lie in 0 to 36, and the order id is kept for the later success
		// call.
		orderID = order;
		TDGAVirtualCurrency.onChargeRequest(orderID, PayInfo.PayInfo[productid][PayInfo.product_Name], Double.parseDouble(PayInfo.PayInfo[productid][PayInfo.product_TaiBi]), currencyType, 1000, payChannel);
	}	
	
	/*内购项成功
	orderID 和上面的对应
	*/
	public static void onChargeSuccess(){	
		TDGAVirtualCurrency.onChargeSuccess(orderID);
	}
	
	/*等级或关卡事件
	type 等级 1，关卡开始 2，关卡完成 3，关卡失败 4
	level 等级的数值，或关卡名
	*/
	public static void setTDCEvent(int type, String level, String msg){
		switch(type){
			case 1:
				if(account != null)
				{
					// Only raises the recorded level: reporting 5 after 7 leaves it at 7; a
					// non-numeric level throws NumberFormatException.
					if(Integer.parseInt(level) > account.getLevel())
					{
						account.setLevel(Integer.parseInt(level));
					}
				}
				else
				{
					System.err.println("TDAccount is null! setTDCEvent msg=>"+level);
				}
				break;
			case 2:
				TDGAMission.onBegin(level);
				break;
			case 3:
				TDGAMission.onCompleted(level);
				break;
			case 4:
				TDGAMission.onFailed(level, msg);
				break;
		}
	}
	
	public static void TD0Pay(){
		// Waits one second inside the UI-thread runnable, then reports success for the last
		// requested order; initActivity must have been called.
		MainActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try {
					Thread.sleep(1000);
					onChargeSuccess();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	public static void TDEvent(String eventId){
		TalkingDataGA.onEvent(eventId);
	}
	
	public static void TDEvent(String eventId,String key){
		// The key is sent with the fixed value "1".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, "1");
		TalkingDataGA.onEvent(eventId, map);
	}
	
	public static void TDEvent(String eventId, String key, String value){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		TalkingDataGA.onEvent(eventId, map);
	}
}
