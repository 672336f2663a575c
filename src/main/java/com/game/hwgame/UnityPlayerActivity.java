/*
 * Hosts the Unity player and bridges it to the OneSDK payment and login SDK, to TalkData and BI
 * analytics, and to a video ad SDK. Unity calls UnityToAndroidMessage with a numeric send type,
 * and the activity starts a purchase, a price query, an analytics event or an ad request. Results
 * reach Unity later through senMessageToUnity, which posts AndroidToUnity.toUnity on the UI
 * thread. OneSDK results all arrive in the one listener set up in setListener, which depends on
 * state stored earlier: callback names, role info from the PlayerInfo message, and the pending
 * pay_index. Ad requests and ad callbacks share two flags, isVideoReady and isRunCacheVideo.
 */
package com.game.hwgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.mgame.onesdk.Config;
import com.baidu.mgame.onesdk.OneSDK;
import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.bridetra.alone.ssp.BrideTraAdSDK;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.InitListener;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity
{
	private static String TAG="XJP";
    /**
     * Values of sendType that UnityToAndroidMessage switches on; 0 starts a purchase and the
     * constants below select the other actions, so Unity must send the same numbers.
     */
    public static final int SENDType_SDK = 0;

    /**
     * Created in onCreate; the lifecycle, memory, focus and input callbacks below forward to it,
     * and splash images are added to it as child views.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * The splash image currently shown, or null once removeSplashView has run.
     */
    private ImageView bgView;
    public static final int SENDTYPE_PlayerInfo = 1;
    public static final int SENDTYPE_ProductMoney = 2;
    public static final int SENDTYPE_BiTrack = 3;
    public static final int SENDTYPE_AdjustEvent = 4;
    public static final int SENDTYPE_TDEvent = 5;

    public static final int SENDTYPE_AndroidInfo = 6;
    public static final int SENDTYPE_AndroidLogin = 7;
    public static final int SENDTYPE_TDMapEvent = 8;
    public static final int SENDTYPE_InstallAPK = 9;
    public static final int SENDTYPE_ADVideo = 10;
    public static final int SENDTYPE_ADCacheVideo = 11;
    public static final int SENDTYPE_ADCacheVideoRefresh=12;

    /**
     * Event ids for the setOneSDKAdjustEvent function. SENDTYPE_AdjustEvent indexes this array
     * with a number from Unity, and the two-argument gameActionStatisticsForBI uses indices 2, 3
     * and 4. Entries 0 and 5 hold the same id. An index outside 0..5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] adjustKey=
        {
            "6eodzt",//0新手引导完成
            "4lafro",//1消耗所有体力
            "30genw",//2成功传送到商业1
            "e9vo9k",//3成功传送到商业2
            "mmnyfm",//4游戏引导完成
            "6eodzt"//5渠道激活用户-AF
        };


    /**
     * Built during field initialisation, before onCreate runs. It receives the Unity callback name
     * through onPay, and the outcome of each payment from listener codes 31, 33 and 42.
     */
    private SDKManager sdkM = new SDKManager(this);
    UnityPlayerActivity activity;
    /**
     * Process-wide singleton; setListener runs before initOneSDK so that the INIT_SUCCESS result
     * reaches the listener.
     */
    private OneSDK onesdk = OneSDK.getInstance();
    private long mKeyTime = 0;

    /**
     * Parts of the last PlayerInfo message split on "|": index 0 is used as role id and account,
     * index 1 as creation time. It is null until Unity sends PlayerInfo. getRoleMap needs it set
     * with at least two parts, while getExtendInfo and getBiTrackMap fall back when it is null.
     */
    private String[] unityRoleString=null;
    /**
     * Unity method that gets the "|"-joined price list from result code 45. Each getProductMoney
     * or getProductMoney2 call overwrites it, so the latest caller receives the reply.
     */
    private String getProductMoneyCallBackName="";//谷歌取价格
    private String getSubProductStatusCallBackName="";
    /**
     * Defaults, replaced by the callback name of each ad request from Unity.
     */
    private String getADVideoCallBackName ="OnAndroidADVideoPlayCallBack";
    private String getADCacheVideoCallBackName="OnAndroidADCacheVideoCallBack";


    public final boolean isShowLog=false;//是否显示日志


    /**
     * Set to the currency of each product in a code 45 reply, so it holds the currency of the last
     * product listed. It is passed to TalkData.onChargeRequest.
     */
    private String PayCurrency="CNY";//货币
    /**
     * Price and currency of the pending product, written by setPayPram when a code 45 entry
     * matches pay_index, and embedded in extendInfo.
     */
    double pay_Price=0.0;//支付过程需要的价格
    String pay_currency="";//支付需要的货币国家代码
	/**
	 * Index into PayInfo.PayInfo of the purchase in progress, set by pay before product details
	 * are requested.
	 */
	int pay_index=0;
    /**
     * Ad state shared by Unity requests and the ad callbacks: ready means a video is cached and
     * can be shown; running means a cache request is outstanding.
     */
    private boolean isVideoReady=false;//视频广告是否已缓存
    private boolean isRunCacheVideo=false;//是否正在缓存视频广告

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        activity = this;

        String curCmdLine = getIntent().getStringExtra("unity");
        // The "unity" extra passes through the overridable hook and is written back into the
        // intent before the UnityPlayer is created below.
        curCmdLine = updateUnityCommandLineArguments(curCmdLine);
        getIntent().putExtra("unity", curCmdLine);
        setListener();
        initOneSDK();


        TalkData.initActivity(this);

        // Setup activity layout
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();


        // A white splash comes first. Without the OBB file it is replaced by a black one, and the
        // ad SDK is initialised only when the OBB file exists.
        showSplashView("splash", true);

        if(getHasOBB()==false)
        {
        	showSplashView("unitysmall", false);
        }else{
        	initDOKUSDK();
        }

    }

    private void initOneSDK() {

        // Parameters passed to onesdk.init. UnityToAndroidMessage also calls this method for
        // SENDTYPE_AndroidLogin, which runs init again.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("appSecret", "YOUR_APP_SECRET");
        onesdk.init(this, params);

    }

    private void setListener() {

        // The single handler for every OneSDK result, dispatched on resultCode; codes the switch
        // does not list are ignored.
        onesdk.setListener(new OneSDKListener() {
            @Override
            public void onCallBack(int resultCode, String result) {
                switch (resultCode) {
                    case INIT_SUCCESS:
                        // Login opens after init only when the SDK reports support for it, but
                        // after an account switch it opens unconditionally.
                        if (onesdk.isSupportFunction("openLogin")) {
                            onesdk.callFunction("openLogin");
                        }
                        break;
                    case ACCOUNTSWITCH_SUCCESS:
                        onesdk.callFunction("openLogin");
                        break;
                    case EXIT_GAME://退出游戏
                        finish();
                        break;
                    // Product details arrive as a JSON array. Each object must have every field
                    // read below, because getString throws JSONException when one is missing. The
                    // catch keeps the products parsed before the failure.
                    case 45://商品详情
                    {//解析数据
                        Vector<String[]> vector=new Vector<String[]>();
                        try {
                            JSONArray jsonArray=new JSONArray(result);
                            for (int i=0;i<jsonArray.length();i++) {
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                // 获取每个 JSONObject 中的数据
                                String ProductNo=jsonObject.getString("ProductNo");
                                String ProductName=jsonObject.getString("ProductName");
                                String ProductDesc =jsonObject.getString("ProductDesc");
                                String Country=jsonObject.getString("Country");
                                String Currency=jsonObject.getString("Currency");
                                String MicrosPrice=jsonObject.getString("MicrosPrice");
                                String Price=jsonObject.getString("Price");
                                String Type=jsonObject.getString("Type");

                                String[] strings={ProductNo,Price};
                                vector.add(strings);
                                // ProductNo is mapped through PayInfo.getPayIndex. When the result
                                // equals the pending pay_index, MicrosPrice becomes the pay price:
                                // "6990000" / 1000000 gives 6.99.
                                if(pay_index==PayInfo.getPayIndex(Integer.parseInt(ProductNo.trim())))
                                {
                                    setPayPram(Double.parseDouble(MicrosPrice)/1000000d,Currency);//返回设置支付参数
                                }
                                PayCurrency=Currency;
                            }
                            Log.d("MainActivity", jsonArray.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //按商品编号排序
                        Collections.sort(vector, new Comparator<String[]>() {
                            @Override
                            public int compare(String[] arr1, String[] arr2) {
                                // 比较数值大小，返回正负数表示大于、等于、小于
                                if(Integer.parseInt(arr1[0])>Integer.parseInt(arr2[0]))
                                {
                                    return 1;
                                }else if(Integer.parseInt(arr1[0])==Integer.parseInt(arr2[0]))
                                {
                                    return 0;
                                }
                                return -1;
                            }
                        });
                        //转字符串
                        String strResult = "";
                        for(int i = 0;i<vector.size();i++)
                        {
                            if(i!=0)
                            {
                                strResult+="|";
                            }

                            strResult+=vector.elementAt(i)[1];
                        }
                        senMessageToUnity(getProductMoneyCallBackName, strResult);
                    }
                        break;
                    case 31://支付成功
                        // If the JSON cannot be parsed, gameTradeNo stays empty, and the empty
                        // string is passed to both adjustEventPay and sdkM.success.
                        String gameTradeNo = "";
                        try {
                            JSONObject jsonObj = new JSONObject(result);

                            gameTradeNo = jsonObj.getString("gameTradeNo");
                            adjustEventPay(gameTradeNo);
                        } catch (Exception e) {
                            adjustEventPay("");
                        }

                        sdkM.success(gameTradeNo);
                        TalkData.onChargeSuccess();

                        showMessage("paySuccess=>" + result);
                        break;
                    case 33://支付失败
                        sdkM.fail();
                        break;
                    case 42://支付取消
                        sdkM.cancel();
                        break;

                    // Keeps only the month and week subscription codes. Null or empty results send
                    // an empty string to Unity.
                    case 47://订阅状态
                        showMessage("subS1=>" + result);
                        Vector<String[]> vector =new Vector<String[]>();
                        try {


                            if (result != null) {

                                if (result.length() > 0) {

                                    JSONArray jsonArray = new JSONArray(result);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // 获取每个 JSONObject 中的字符串值

                                        String subscriptionId = jsonObject.getString("subscriptionId");
                                        String status = jsonObject.getString("status");
                                        if(!subscriptionId.equals(PayInfo.itemMoonthCode)&&!subscriptionId.equals(PayInfo.itemWeekCode))
                                        {
                                            continue;
                                        }
                                        String[] strings = {subscriptionId,status};
                                        vector.add(strings);
                                    }
                                    // When only one of the two codes comes back, the other is
                                    // added with status "0" so Unity always gets a pair. Example:
                                    // only the month code with status "1" yields month "1" plus
                                    // week "0".
                                    if (vector.size()==1) {
                                        String id=vector.elementAt(0)[0];
                                        if (id.equals(PayInfo.itemMoonthCode))//当收到的信息只有月信息时，补充周信息
                                        {
                                            String[] str={PayInfo.itemWeekCode,"0"};
                                            vector.add(str);
                                        }else if(id.equals(PayInfo.itemWeekCode))//当收到的信息只有周信息时，补充月信息
                                        {
                                            String[] str={PayInfo.itemMoonthCode,"0"};
                                            vector.add(str);
                                        }
                                    }
                                    // Sorting parses the subscription ids as integers. A
                                    // non-numeric id throws NumberFormatException, which the catch
                                    // below absorbs, and the list is then sent in arrival order.
                                    Collections.sort(vector, new Comparator<String[]>() {
                                        @Override
                                        public int compare(String[] arr1, String[] arr2) {
                                            // 比较数值大小，返回正负数表示大于、等于、小于
                                            if(Integer.parseInt(arr1[0])>Integer.parseInt(arr2[0]))
                                            {
                                                return 1;
                                            }else if(Integer.parseInt(arr1[0])==Integer.parseInt(arr2[0]))
                                            {
                                                return 0;
                                            }
                                            return -1;
                                        }
                                    });
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //转字符串
                        String strResult = "";
                        for(int i = 0;i<vector.size();i++)
                        {
                            if(i!=0)
                            {
                                strResult+="|";
                            }

                            strResult+=vector.elementAt(i)[1];
                        }

                        // Sent to the name stored by getSubsProductStatus, which getProductMoney
                        // derives as its own callback name plus "SubsStatus".
                        senMessageToUnity(getSubProductStatusCallBackName, strResult);
                        break;
                    case 48:
                        showMessage("subS2=>" + result);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    public void senMessageToUnity(String callBackName,String callBackValue)
    {
        // Posting to the UI thread lets SDK callbacks on any thread use this; the method returns
        // before the message is delivered.
        Runnable runnableUi= new Runnable(){
            @Override
            public void run() {
                AndroidToUnity.toUnity(callBackName,callBackValue);
            }
        };
        runOnUiThread(runnableUi);
    }

    private void pay(int pay_index) {//初始化支付参数

	    // Stored before the details request so that a code 45 reply can match this purchase.
	    this.pay_index=pay_index;
        // Uses the fixed callback name "OnProductMoneyCallBack", replacing any name Unity stored
        // through getProductMoney.
        getProductMoney2("OnProductMoneyCallBack");
        String orderNo = UUID.randomUUID().toString();

        if (onesdk.isSupportFunction("extendInfoSubmit")) {
            // getRoleMap reads unityRoleString without a null check, so PlayerInfo must have
            // arrived before a purchase when extendInfoSubmit is supported.
            HashMap<String, String> map = getRoleMap();
            map.put("type", "userPay");
            onesdk.callFunction("extendInfoSubmit", map);
        }


        HashMap<String, Object> payParams = new HashMap<>();
        // The PayInfo price string is parsed as an integer and multiplied by 100, e.g. "30" gives
        // 3000. A non-integer string throws NumberFormatException.
        payParams.put("money", Integer.parseInt(PayInfo.PayInfo[pay_index][PayInfo.product_GangBi])*100);
        payParams.put("orderNo",orderNo);
        // extendInfo uses pay_Price and pay_currency as they stand at this moment; the details
        // requested above update them only when their reply arrives.
        payParams.putAll(getProductMap(pay_index));

        payParams.put("serverId", "0");
        onesdk.callFunction("pay", payParams);


        // Records the charge with the random order number generated above and the last currency
        // seen in product details.
        TalkData.onChargeRequest(orderNo, pay_index, PayCurrency);
    }

    private HashMap<String, String> getRoleMap() {


        // The type defaults to "enterServer"; pay overwrites it with "userPay".
        HashMap<String, String> map = new HashMap<String, String>();
        String userName = unityRoleString[0];
        String createTime = unityRoleString[1];
        map.put("roleId", userName);
        map.put("roleName", "name:" + userName);
        map.put("roleLevel", "0");
        map.put("roleCTime", createTime);
        map.put("serverId", "0");
        map.put("serverName", "无");
        map.put("type", "enterServer");
        return map;
    }

    private HashMap<String, String> getProductMap(int pay_index) {

        HashMap<String, String> map = new HashMap<String, String>();
        // The item code comes from PayInfo for the same index as the name and description columns.
        map.put("productId", "" + PayInfo.getItemCode(pay_index));
        map.put("productName", PayInfo.PayInfo[pay_index][PayInfo.product_Name]);


        map.put("productDesc", PayInfo.PayInfo[pay_index][PayInfo.product_Text]);
        map.put("count", "1");
        map.put("productUnit", "个");
        map.put("extendInfo", getExtendInfo());
        return map;
    }

    /**
     * Builds "name-createTime-price-currency", e.g. role "abc", time "123", 6.99 and "CNY" give
     * "abc-123-6.99-CNY". Before PlayerInfo arrives and before any price match, it returns
     * "extinfo-0.0-".
     */
    private String getExtendInfo() {

        String createTime = "extinfo";
        String userName = null;
        if (unityRoleString != null) {
            userName = unityRoleString[0];
            createTime = unityRoleString[1];
            return userName +"-"+createTime+"-"+pay_Price+"-"+pay_currency;
        }

        return createTime +"-"+pay_Price+"-"+pay_currency;

    }

    /**
     * Sends a BI event with an empty result object and mirrors it to TalkData. Three action names,
     * matched as substrings, are also sent as events with adjustKey entries 4, 2 and 3. For any
     * other name the event map is sent without an eventId.
     */
    private void gameActionStatisticsForBI(String type, String action_name) {

        HashMap<String, Object> biMap = getBiTrackMap();
        biMap.put("action", type);
        biMap.put("action_name", action_name);
        biMap.put("action_result", new JSONObject());
        onesdk.callFunction("gameActionStatistics", biMap);

        System.out.println("ad0==>");

        TalkData.TDEvent(action_name);
        if(onesdk.isSupportFunction("setOneSDKAdjustEvent"))
        {
            HashMap<String,String> map = new HashMap<String,String>();
            System.out.println("ad1==>");
            if(action_name.indexOf("Jinru_zhuxian_0-1-0")>=0)
            {
                map.put("eventId",adjustKey[4]);
                System.out.println("ad2==>");
            }else if(action_name.indexOf("Jinru_zhuxian_2-0-0")>=0)//2成功传送到商业1
            {
                System.out.println("ad10==>");
                map.put("eventId",adjustKey[2]);
            }else if(action_name.indexOf("Jinru_zhuxian_3-3-0")>=0)//3成功传送到商业2
            {
                System.out.println("ad19==>");
                map.put("eventId",adjustKey[3]);
            }

            onesdk.callFunction("setOneSDKAdjustEvent",map);
        }

    }

    /**
     * Same as the two-argument form, but with one name/value pair in action_result. If put fails,
     * the exception is printed and the event is still sent.
     */
    private void gameActionStatisticsForBI(String type, String action_name, String action_result_name,
                                           Object action_result) {

        HashMap<String, Object> biMap = getBiTrackMap();
        biMap.put("action", type);
        biMap.put("action_name", action_name);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(action_result_name, action_result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        biMap.put("action_result", jsonObject);
        onesdk.callFunction("gameActionStatistics", biMap);

        System.out.println("BI==>" + biMap.toString());
        TalkData.TDEvent(action_name);
    }

    /**
     * Carries two name/value pairs; a failed put leaves the object partial, and it is still sent.
     */
    private void gameActionStatisticsForBI(String type, String action_name, String action_result_name_1,
                                           Object action_result_1, String action_result_name_2, Object action_result_2) {

        HashMap<String, Object> biMap = getBiTrackMap();
        biMap.put("action", type);
        biMap.put("action_name", action_name);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(action_result_name_1, action_result_1);
            jsonObject.put(action_result_name_2, action_result_2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        biMap.put("action_result", jsonObject);
        onesdk.callFunction("gameActionStatistics", biMap);
        TalkData.TDEvent(action_name);
    }

    /**
     * Common fields for every BI event. deviceid and androidId share one value. The three role
     * fields all take role part 0, or empty strings before PlayerInfo arrives.
     */
    private HashMap<String, Object> getBiTrackMap() {

        HashMap<String, Object> biMap = new HashMap<String, Object>();
        biMap.put("type_track", 2);
        // The timestamp is formatted in the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        biMap.put("dt", sdf.format(new Date()));
        biMap.put("game", PhoneData.getAppName(this));
        biMap.put("ver", PhoneData.getVersionName(this));
        biMap.put("server", "android");
        biMap.put("sdkver", "1.0.0");

        biMap.put("user_ip", getIP());
        biMap.put("deviceid", getDeviceID());
        biMap.put("androidId", getDeviceID());
        biMap.put("imei", getIMEI());
        biMap.put("oaid",getOAID());

        biMap.put("fchannel", Config.sdkChannel);//onesdk 渠道号
    	biMap.put("channel", Config.channelName);//自定义的渠道号  channel
        biMap.put("platform", "android");
        if (unityRoleString != null) {
            biMap.put("uid", unityRoleString[0]);
            biMap.put("roleid", unityRoleString[0]);
            biMap.put("role_info", unityRoleString[0]);
        } else {
            biMap.put("uid", "");
            biMap.put("roleid", "");
            biMap.put("role_info", "");
        }

        return biMap;
    }

    private String getBase64(String sources) {
        return Base64.getEncoder().encodeToString(sources.getBytes());
    }

// 获取 OAID

    public String getOAID() {
        return "";
    }

    public String getIP()
    {
        return "";
    }
    public String getDeviceID() {
        return Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * On Android 10 and later this returns ANDROID_ID. Below that, it returns an empty string on
     * Android 6 and later when READ_PHONE_STATE is not granted. Otherwise it returns the IMEI on
     * Android 8 and later, or getDeviceId on older versions, falling back to ANDROID_ID when
     * getDeviceId is null.
     */
    public String getIMEI()
    {
        String imei = "";

        //android 10 以上时
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
        {
            imei = Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }else {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                    android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            if (telephonyManager.getDeviceId() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = telephonyManager.getImei();
                } else {
                    imei = telephonyManager.getDeviceId();
                }
            } else {
                imei = Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            }

        }
        return imei;
    }

    public String getChannel()
    {
        return  GlobalApplication.stChannel;
    }
    public String getAPILevel()
    {
        return Build.VERSION.SDK_INT+"";
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }
     //从unity传回数据
    public void UnityToAndroidMessage(int sendType,String Message,String unityCallBackName)
    {
        // Entry point for Unity. Message is parsed differently per sendType, and replies go to
        // unityCallBackName or to callback names stored earlier.
        System.out.println("unityToAndroid消息"+":sendType="+sendType+" message="+Message+"    unityCallBackName="+unityCallBackName);
        switch (sendType)
        {
            case SENDType_SDK:
                // Message is a number mapped to a pay index. sdkM records the item code and
                // callback name before the purchase starts.
                int carryIndex_1=PayInfo.getPayIndex(Integer.parseInt(Message));//充值数目转
	            sdkM.onPay(PayInfo.getItemCode(carryIndex_1),unityCallBackName);
                pay(carryIndex_1);
                break;
            case SENDTYPE_ProductMoney:
                getProductMoney(unityCallBackName);//取金额时用
                break;
            case SENDTYPE_BiTrack:
                // Format "type|name[|key|value[|key|value]]". The part count selects the overload:
                // 2 parts send the name only, 4 add one pair, 6 add two. More than six parts send
                // nothing.
                String[] BI=Message.trim().split("\\|");
                if(BI.length<=2)//只有 1 2 个数据时  Event|help
                {
                    gameActionStatisticsForBI(BI[0],BI[1]);
                }else if(BI.length<=4)
                {
                   gameActionStatisticsForBI(BI[0],BI[1],BI[2],BI[3]);
                }else if(BI.length<=6)
                {
                    gameActionStatisticsForBI(BI[0],BI[1],BI[2],BI[3],BI[4],BI[5]);
                }
                break;
            case SENDTYPE_PlayerInfo:
                // Format "name|createTime|..."; the first part becomes the analytics account and
                // the app version name is used as the game server.
                unityRoleString=Message.trim().split("\\|");//刷新角色信息
                TalkData.setAccount(unityRoleString[0]);
                TalkData.setGameServer(PhoneData.getVersionName(this));
                break;
            case SENDTYPE_AdjustEvent:
                int keyIndex=  Integer.parseInt(Message.trim());//事件Key
                adjustEvent(adjustKey[keyIndex]);
                break;
            case SENDTYPE_TDEvent:
                // Format "type|value|remark". Type 4 uses the third part as the remark, and type 0
                // sends an empty value.
                String[] tdEvent = Message.trim().split("\\|");
                String remark="";
                if(Integer.parseInt(tdEvent[0])==4)//4号是关卡，要统计关卡值  sendType|4|当前节点|beizhu
                {
                    remark=tdEvent[2];
                }
                if(Integer.parseInt(tdEvent[0])==0)////sendType|0|Account
                {
                    TalkData.setTDCEvent(Integer.parseInt(tdEvent[0]),"",remark);
                }else {
                    TalkData.setTDCEvent(Integer.parseInt(tdEvent[0]), tdEvent[1], remark);
                }
                break;
            case SENDTYPE_TDMapEvent:
                String[] tdMapEvent = Message.trim().split("\\|");
                TalkData.TDEvent(tdMapEvent[0],tdMapEvent[1]);

                break;
            case SENDTYPE_AndroidInfo:
                // Replies "version|imei|channel|apiLevel|country" to the caller.
                senMessageToUnity(unityCallBackName,PhoneData.getVersionName(this) + "|" + getIMEI() + "|" + getChannel() + "|" + getAPILevel() + "|" + PhoneData.getCountryName(this));
                break;
            case SENDTYPE_InstallAPK:
                break;
            case SENDTYPE_AndroidLogin:
                // Re-initialising makes the listener's INIT_SUCCESS branch open login again.
                initOneSDK();
                break;
            case SENDTYPE_ADVideo:

                // Without a cached video, Unity gets "2" at once, and getVideoView starts caching
                // instead of showing.
                getADVideoCallBackName =unityCallBackName;
                if(isVideoReady==false)
                {
                    senMessageToUnity(unityCallBackName,"2");
                }
                getVideoView();
                break;
            case SENDTYPE_ADCacheVideo:
                getADCacheVideoCallBackName=unityCallBackName;
                // Reports "0" when a video is already cached; otherwise it starts a cache unless
                // one is already running.
                if(isVideoReady==true)
                {
                    senMessageToUnity(unityCallBackName,"0");
                }
                if(isRunCacheVideo==false&&isVideoReady==false)
                {
                    getVideoView();
                }
                break;
            case SENDTYPE_ADCacheVideoRefresh:
                getADCacheVideoCallBackName=unityCallBackName;
                // Discards the cached state and starts a new cache unless one is already
                // outstanding.
                isVideoReady = false;
                if(isRunCacheVideo==false)
                {
                    getVideoView();
                }
                break;
            default:
                break;
        }
    }


    /** 显示启动View */
    public void showSplashView(final String bgName,final boolean isWhite) {
        Log.i(TAG, "showSplashView: start");
        Resources resources = getResources();
        // A second splash takes the place of the first, so that removeSplashView clears both.
        if (bgView != null) {
            mUnityPlayer.removeView(bgView);
        }
        bgView = new ImageView(this);
        
        // Looks up the drawable by name in this package, so the splash names must match drawable
        // resources.
        int bgResId = resources.getIdentifier(bgName, "drawable", getPackageName());

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        if(isWhite)
        {
        	bgView.setBackgroundColor(Color.WHITE);
        }
        else{
        	bgView.setBackgroundColor(Color.BLACK);
        }
        bgView.setImageResource(bgResId);
        bgView.setLayoutParams(lp);
        mUnityPlayer.addView(bgView);
        Log.i(TAG, "showSplashView: end");
    }

    /** 移除启动View，在 Unity 方法中调用 */
    public void removeSplashView() {
        if (bgView == null) {
            return;
        }
        // The null check runs on the calling thread, and the removal is posted to the UI thread;
        // the view is read when the runnable runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "removeSplashView: start");
                mUnityPlayer.removeView(bgView);
                bgView = null;
            }
        });

    }

    /**
     * Requests product and subscription details, whose reply is code 45, then subscription status,
     * whose reply is code 47, under a derived name, e.g. "OnPrice" becomes "OnPriceSubsStatus".
     */
    public void getProductMoney(String getProductMoneyCallBackName) {
        this.getProductMoneyCallBackName = getProductMoneyCallBackName;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("productId", PayInfo.itemCodes);
        map.put("subsProductId", PayInfo.itemotherCodes);
        if (onesdk.isSupportFunction("getProductDetails")) {
            onesdk.callFunction("getProductDetails", map);
        }
        getSubsProductStatus(getProductMoneyCallBackName + "SubsStatus");
    }

    /**
     * Like getProductMoney but without the status request; pay uses it.
     */
    public void getProductMoney2(String getProductMoneyCallBackName) {
        this.getProductMoneyCallBackName = getProductMoneyCallBackName;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("productId", PayInfo.itemCodes);
        map.put("subsProductId", PayInfo.itemotherCodes);
        if (onesdk.isSupportFunction("getProductDetails")) {
            onesdk.callFunction("getProductDetails", map);
        }
    }

    private void getSubsProductStatus(String getSubProductStatusCallBackName) {
        this.getSubProductStatusCallBackName = getSubProductStatusCallBackName;
        if (onesdk.isSupportFunction("getSubsProductStatus")) {
            onesdk.callFunction("getSubsProductStatus");
        }
    }

    public void setPayPram(double pay_Price, String pay_currency) {
        this.pay_Price = pay_Price;
        this.pay_currency = pay_currency;
    }

    // To support deep linking, we need to make sure that the client can get access to
    // the last sent intent. The clients access this through a JNI api that allows them
    // to get the intent set on launch. To update that after launch we have to manually
    // replace the intent with the one caught here.
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        // OneSDK also receives every new intent.
        onesdk.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Every lifecycle override below forwards to the Unity player and to OneSDK, except that
        // onRestart reaches only OneSDK.
        mUnityPlayer.destroy();
        super.onDestroy();
        onesdk.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        onesdk.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        onesdk.onResume();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onesdk.onRestart();

    }

    @Override
    protected void onStart() {
        super.onStart();
        mUnityPlayer.start();
        onesdk.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
        onesdk.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onesdk.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
        onesdk.onConfigurationChanged(newConfig);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onesdk.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onesdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void finish() {
        super.finish();

    }

    // Low Memory Unity
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();

    }

    // Trim Memory Unity
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-critical level is treated as low memory; other trim levels pass only to
        // the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);

    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Sends only when the SDK reports support for the function; otherwise the event is dropped.
     */
    public void adjustEvent(String eventName){
        if(onesdk.isSupportFunction("setOneSDKAdjustEvent"))
        {
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("eventId",eventName);
            onesdk.callFunction("setOneSDKAdjustEvent",map);
        }
    }

    public void adjustEventPay(String orderId) {//填adjust支付
    }

    public void showMessage(String msg)
    {

    }

	public void getVideoView(){
			//广告申请数据
	   ViewEntity viewEntity = new ViewEntity();
	   viewEntity.setType(4);//全屏视频
	   viewEntity.setDirection(1);//设置方向 横竖屏
	   viewEntity.setSeatId(GoogleInfo.videoSeatId);
	   // Shows the cached video when ready. Otherwise it starts caching, marks a cache as running,
	   // and tells the cache callback "1".
	   if(isVideoReady==true)
	   {//直接播放
	       adVideoEvent("ad_bf");
		   		BrideTraAdSDK.getInstance().showVideoImmediate(UnityPlayerActivity.this,viewEntity);
	   }else{
		   //先缓存再播放
           adVideoEvent("ad_bfyjz");

           isRunCacheVideo=true;
           senMessageToUnity(getADCacheVideoCallBackName,"1");
		   BrideTraAdSDK.getInstance().cacheVideo(UnityPlayerActivity.this,viewEntity, new CallBackListener() {

				@Override
			public void onReady() {
						Log.i("AD","缓存成功");
               adVideoEvent("ad_bfyjzcg");
				            isVideoReady =true;
               isRunCacheVideo=false;
						    // isRunCacheVideo was just cleared, so this always sends "0", meaning
						    // ready.
						    senMessageToUnity(getADCacheVideoCallBackName,isRunCacheVideo?"1":"0");
         }

				@Override
			public void onComplete() {
						// Clearing ready before the close callback means a video that played to
						// the end does not also report "0" on close.
						isVideoReady =false;
						Log.i("AD","视频播放完成,可以获取奖励");
						if(onesdk.isSupportFunction("setOneSDKAdjustEvent"))
        {
            HashMap<String,String> map = new HashMap<String,String>();
 System.out.println("adjst==>8o5e3c");
            map.put("eventId","8o5e3c");

            onesdk.callFunction("setOneSDKAdjustEvent",map);
		}
						senMessageToUnity(getADVideoCallBackName,"1");

         }

				@Override
			public void onClick(int type) {
						Log.i("AD",type==1?"关闭":"点击广告");
						// Type 1 is a close. Closing while still marked ready means the video did
						// not finish, so Unity gets "0". Either way a new cache starts on the UI
						// thread.
						if(type==1){
								if(isVideoReady==true)
								{
 									senMessageToUnity(getADVideoCallBackName,"0");
 								}
								isVideoReady =false;
								//关闭后再次缓存
								UnityPlayerActivity.this.runOnUiThread(new Runnable() {
										public void run() {
												Log.i("AD","缓存视频");
												getVideoView();
                }
            });
         }
      }

        @Override
	   public void onFailMsg(String msg) {
            String my_msg="";
            // Still marked ready means playback failed, so the video callback gets "2". In every
            // failure both flags reset and the cache callback gets "1".
            if(isVideoReady==true)
            {
                my_msg="播放失败  Error:"+msg;
                senMessageToUnity(getADVideoCallBackName,"2");
            }
		   isRunCacheVideo=false;
		   isVideoReady=false;
		   senMessageToUnity(getADCacheVideoCallBackName,"1");
            Log.i("AD",my_msg);

      }
   });
		}
	}

	//初始化多维度
	void initDOKUSDK(){
		BrideTraAdSDK.getInstance().init(this, new InitListener() {
			@Override
			public void onBack(int code, String msg) {//初始化成功后缓存广告
				// Code 0 is treated as success; the first cache starts 1000 ms later, posted to
				// the looper of the thread running this callback.
				if(code==0){
				new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								getVideoView();
            }
        },1000);

      }
   }
});
	}

    public boolean getHasOBB()
    {
    	File sdcard=Environment.getExternalStorageDirectory();
    	String packName = getPackageName();
    	String retpath=sdcard.getAbsolutePath()+"/Android/obb/"+packName;
    	File destDir = new File(retpath);
    	// Expects "<external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb",
    	// e.g. version code 12 and package com.game.hwgame give main.12.com.game.hwgame.obb.
    	String fn_read = "main."+PhoneData.getVersionCode(this)+ "." + packName + ".obb";
		String urlPath = destDir+File.separator+fn_read;
		File tempFile = new File(urlPath);
        if (tempFile.exists()) {
        	return true;
        }
        return false;
    }

    private void adVideoEvent(String eventName)
    {
        // Ad events go through the two-argument BI path with type "Event", so they also reach
        // TalkData and the name matching there.
        gameActionStatisticsForBI("Event",eventName);
    }

    /**
     * Subclasses can override this to rewrite the Unity command line; here it returns the value
     * unchanged, including null.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
