/*
 * Connects a game to Google sign-in, Facebook login, Google Play billing and Adjust event tracking
 * through one lazily created instance. Initialization builds the billing manager, and it reports
 * success only after the advertising id arrives. Login picks a provider from Config.loginType, and
 * onActivityResult hands the provider result back so that loginServer can verify the session. For
 * payment, getProductDetails caches SKU details, then pay registers an order with the server and
 * opens the purchase flow. Each purchase reaches onPurchasesSuccess, which verifies it with the
 * server and then consumes or acknowledges it, while the static mPayParamMap and two
 * SharedPreferences keys carry order data between these steps and across restarts.
 */
package com.baidu.mgame.onesdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.baidu.mgame.onesdk.callbacks.GameLifeListener;
import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkFunListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.PointUtils;
import com.baidu.mgame.onesdk.utils.SharedPreferencesHelperUtil;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.baidu.mgame.onesdk.utils.ViewUtils;
import com.baidu.mgame.onesdklib.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import google.billing.BillingController;
import google.billing.BillingManager;
import google.billing.BillingProvider;
import google.billing.GoogleGaid;
import google.billing.GoogleUtils;
import google.billing.SearchProduct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneSDK extends OneSDKAbstract implements BillingProvider {
    /**
     * Order data for the purchase in progress. pay fills it, the server order id is added when
     * registration returns, handlePayMap restores it from SharedPreferences when empty, and
     * notifyPaymentSuccess clears it. Being static and single, it holds one order at a time, so a
     * second pay call replaces the values of the first.
     */
    private static final HashMap<String, String> mPayParamMap = new HashMap();
    private CallbackManager callbackManager;
    /**
     * Set when a purchase is sent for server verification and cleared once Adjust revenue is sent,
     * so revenue is tracked only after a verification whose order matches payOrder.
     */
    private boolean isRealServer;
    private BillingManager mBillingManager;
    /**
     * Advertising id from GoogleUtils.startInitGaid. It stays null until that callback runs, and
     * it is sent as adId with orders and verifications.
     */
    private String mGaid;
    /**
     * Created only in loginGoogle, and currLoginType becomes GOOGLE_LOGIN only right before
     * loginGoogle runs, so logout finds it set whenever that type is current.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * True from the start of a purchase flow in pay until the next purchase result. It tells
     * onPurchasesSuccess whether a purchase was just made by the user or was found by
     * queryPurchases, which is treated as a replenishment.
     */
    private boolean mManualPay;
    private static OneSDK mInstance;
    /**
     * SKU details from the last successful product query, in-app first and then subscriptions;
     * searchLocalSku reads price, currency and type from here.
     */
    private static List<SkuDetails> mSkuDetailsList;
    /**
     * The last argument accepted by getProductDetails, kept so that searchLocalSku can run the
     * query again when no details are cached.
     */
    private static Map<String, String> mProductMap;
    /**
     * The first key holds a JSON array with one entry per manual purchase, used to restore order
     * data for purchases that finish after a restart. The second holds only the newest order
     * registered by pay, as a fallback.
     */
    private final String spJsonName = "google_sku";
    private final String spOrderExtName = "google_orderExt";
    private static final String PACKAGE_NAME = "packagename";
    private static final String PAYFEE = "payfee";
    private static final String PRODUCT_TYPE = "productType";
    private static final String PRODUCT_CODE = "productcode";
    private static final String PRODUCT_NAME = "productname";
    private static final String EXT = "ext";
    private static final String ORDERNO = "orderNo";
    private static final String ONESDK_ORDERID = "onesdk_orderid";
    /**
     * Values of Config.loginType: 0 none, 1 Google, 2 Facebook, 3 a dialog offering both.
     * currLoginType keeps the provider actually started, for onActivityResult and logout.
     */
    private final int NO_LOGIN = 0;
    private final int GOOGLE_LOGIN = 1;
    private final int FB_LOGIN = 2;
    private final int BOTH_LOGIN = 3;
    private int currLoginType = NO_LOGIN;
    /**
     * Provider account id of the signed-in user, empty before login; it is sent with orders and
     * lifecycle reports.
     */
    private String userId = "";
    /**
     * Server order id returned to the latest pay call; notifyPaymentSuccess sends Adjust revenue
     * only for an order with this id.
     */
    private String payOrder;

    private OneSDK() {
    }

    /**
     * Creates the instance on first call; synchronized so two threads cannot each build one.
     */
    public static synchronized OneSDK getInstance() {
        if (null == mInstance) {
            mInstance = new OneSDK();
        }
        return mInstance;
    }

    @Override
    public void init() {
        permissionAfterInit();
    }

    /**
     * Builds the billing manager first so product and purchase calls can use it, then starts the
     * advertising id lookup. INIT_SUCCESS, the activation Adjust event and the environment check
     * all run inside that callback, so the game sees init success only after mGaid is set.
     * Facebook callbacks are registered only when Config.fbId is non-empty and not "0".
     */
    public void permissionAfterInit() {
        isOpenLogCos(Config.appId);
        BillingController billingController = new BillingController(this);
        this.mBillingManager = new BillingManager(this.activity, billingController.getUpdateListener());
        GoogleUtils.startInitGaid(this.activity, new GoogleGaid() {
            @Override
            public void onGaidFinish(String gaid) {
                OneSDK.this.mGaid = gaid;
                JSONObject extInfo = new JSONObject();
                try {
                    // A JSONException here is only printed, so init still reports success, just
                    // without adId in the saved ext info.
                    extInfo.put("adId", OneSDK.this.mGaid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PointUtils.saveExtInfoData(extInfo);
                OneSDK.this.onLifeCallBack(GameLifeListener.INIT_SUCCESS, null);
                OneSDK.this.onCallBack(OneSDKListener.INIT_SUCCESS, "初始化成功");
                OneSDK.this.setAdjustEvent(Config.adjustActivation);
                EnvUtils.checkCrack(OneSDK.this.activity, OneSDK.mInstance);
            }
        });
        if (!TextUtils.isEmpty(Config.fbId) && !Config.fbId.equals("0")) {
            fbCallBack();
        }
    }

    /**
     * Registers the Facebook login result handler, which receives results only after
     * onActivityResult forwards them to callbackManager. On success it copies the user id and
     * access token into the map that loginServer sends for verification. The retrieveLoginStatus
     * call only logs its outcome.
     */
    private void fbCallBack() {
        this.callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtils.d("登录成功 appid:" + loginResult.getAccessToken().getApplicationId());
                HashMap<String, String> userData = new HashMap<>();
                // userId is set before server verification, so later reports carry it even if
                // verification fails.
                OneSDK.this.userId = loginResult.getAccessToken().getUserId();
                userData.put("uid", OneSDK.this.userId);
                userData.put("token", loginResult.getAccessToken().getToken());
                userData.put("ext", "");
                userData.put("loginType", "facebook");
                OneSDK.this.loginServer(userData);
            }

            @Override
            public void onCancel() {
                LogUtils.d("登录取消");
                OneSDK.this.onLifeCallBack(GameLifeListener.LOGIN_CANCEL, OneSDKManager.buildLoginChannelMap("LoginCancel", "facebook"));
                OneSDK.this.onCallBack(OneSDKListener.LOGIN_CANCEL, "登录取消");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.d("登录错误");
                Map<String, Object> map = OneSDKManager.buildLoginChannelMap("LoginChannelFailed", "facebook", "-1", error.toString());
                OneSDK.this.onLifeCallBack(GameLifeListener.LOGIN_CHANNEL_FAIL, map);
                OneSDK.this.onCallBack(OneSDKListener.LOGIN_FAIL, error.toString());
            }
        });
        LoginManager.getInstance().retrieveLoginStatus(this.activity, new LoginStatusCallback() {
            @Override
            public void onCompleted(AccessToken accessToken) {
                LogUtils.d("retrieveLoginStatus onCompleted");
            }

            @Override
            public void onFailure() {
                LogUtils.d("retrieveLoginStatus onFailure");
            }

            @Override
            public void onError(Exception exception) {
                LogUtils.d("retrieveLoginStatus onError");
            }
        });
    }

    public void openLogin() {
        openLogin(new HashMap());
    }

    /**
     * A "loginType" prop overrides Config.loginType for this call and for later ones. For example,
     * "2" stores 2 and goes to Facebook, while "abc" throws NumberFormatException, reports
     * LOGIN_CHANNEL_FAIL with code -2 and returns. A missing or empty prop keeps the configured
     * type, and a type outside 0 to 3 does nothing.
     */
    public void openLogin(Map<String, Object> props) {
        String loginMethod = (String) props.get("loginType");
        if (!TextUtils.isEmpty(loginMethod)) {
            try {
                Config.loginType = Integer.parseInt(loginMethod);
            } catch (NumberFormatException e) {
                LogUtils.e("登录类型错误:" + loginMethod);
                Map<String, Object> map = OneSDKManager.buildLoginChannelMap("LoginChannelFailed", "illegal", "-2", "登录类型错误:" + loginMethod);
                onLifeCallBack(GameLifeListener.LOGIN_CHANNEL_FAIL, map);
                onCallBack(OneSDKListener.LOGIN_FAIL, "登录类型错误:" + loginMethod);
                return;
            }
        }
        // currLoginType is set before a provider starts because onActivityResult uses it to choose
        // which result handler runs.
        if (Config.loginType == NO_LOGIN) {
            LogUtils.i("没有登录方式");
        } else if (Config.loginType == GOOGLE_LOGIN) {
            LogUtils.i("选择google登录");
            this.currLoginType = GOOGLE_LOGIN;
            onLifeCallBack(GameLifeListener.LOGIN_TRIGGER, OneSDKManager.buildLoginChannelMap("LoginTrigger", "google"));
            loginGoogle();
        } else if (Config.loginType == FB_LOGIN) {
            LogUtils.i("选择fb登录");
            this.currLoginType = FB_LOGIN;
            onLifeCallBack(GameLifeListener.LOGIN_TRIGGER, OneSDKManager.buildLoginChannelMap("LoginTrigger", "facebook"));
            loginFacebook();
        } else if (Config.loginType == BOTH_LOGIN) {
            LogUtils.i("google+fb登录");
            chooseLoginDialog();
        }
    }

    /**
     * Shows a dialog with one button per provider; each button records its type in currLoginType
     * before starting that login, then dismisses the dialog. Back can cancel it but a touch
     * outside cannot, and its width is stretched to the full display width.
     */
    public void chooseLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        View view = View.inflate(this.activity, R.layout.choose_login_dialog, null);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        ((Button) view.findViewById(R.id.button_google)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("google login onClick");
                OneSDK.this.currLoginType = GOOGLE_LOGIN;
                OneSDK.this.loginGoogle();
                dialog.dismiss();
            }
        });
        ((Button) view.findViewById(R.id.button_fb)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("facebook login onClick");
                OneSDK.this.currLoginType = FB_LOGIN;
                OneSDK.this.loginFacebook();
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        Display dis = this.activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dis.getWidth();
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    private void loginGoogle() {
        // Requests an id token for Config.googleLoginId plus id, profile and email;
        // handleSignInResult later reads the id and token for server verification.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(Config.googleLoginId).requestId().requestProfile().requestEmail().build();
        this.mGoogleSignInClient = GoogleSignIn.getClient(this.activity, gso);
        Intent signInIntent = this.mGoogleSignInClient.getSignInIntent();
        // The result comes back through the host activity's onActivityResult with
        // StatusCode.GOOGLE_LOGIN_CODE, and the activity must forward it to this class.
        this.activity.startActivityForResult(signInIntent, StatusCode.GOOGLE_LOGIN_CODE);
    }

    /**
     * If the current Facebook token is present and unexpired, it is reused and sent straight to
     * server verification with no UI. Otherwise the Facebook login starts with public_profile
     * only, and its result arrives through the handler set in fbCallBack.
     */
    private void loginFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            LogUtils.d("logined uid=" + accessToken.getUserId());
            HashMap<String, String> userData = new HashMap<>();
            this.userId = accessToken.getUserId();
            userData.put("uid", this.userId);
            userData.put("token", accessToken.getToken());
            userData.put("ext", "");
            userData.put("loginType", "facebook");
            loginServer(userData);
            return;
        }
        LoginManager.getInstance().logInWithReadPermissions(this.activity, Arrays.asList("public_profile"));
    }

    /**
     * Sends the provider credentials for session verification. On success it passes the raw
     * response to the game, loads the post-login web page for the uid, and saves a login history
     * record, using "null" for a blank uid. It then reports LOGIN_SUCCESS with provider, uid and
     * token. On failure it reports LOGIN_ONESDK_FAIL with the server code.
     */
    private void loginServer(final HashMap<String, String> userData) {
        sessionVerification(userData, new OneSdkHttpListener() {
            @Override
            public void onResponse(int code, String response) {
                OneSDK.this.onCallBack(OneSDKListener.LOGIN_SUCCESS, response);
                LogUtils.i("loginServer: msg= " + response);
                OneSDK.this.loadingH5webAfterLogin(userData.get("uid"));
                OneSDK.this.saveHistory("login", "null", "null", TextUtils.isEmpty(userData.get("uid").trim()) ? "null" : userData.get("uid"));
                Map<String, Object> map = OneSDKManager.buildLoginChannelMap("loginend", userData.get("loginType"), userData.get("uid"), userData.get("token"));
                OneSDK.this.onLifeCallBack(GameLifeListener.LOGIN_SUCCESS, map);
            }

            @Override
            public void onError(int code, String errorMsg) {
                LogUtils.e("code:" + code + ",errorMessage" + errorMsg);
                Map<String, Object> map = OneSDKManager.buildLoginChannelMap("LoginOnesdkFailed", userData.get("loginType"), String.valueOf(code), errorMsg);
                OneSDK.this.onLifeCallBack(GameLifeListener.LOGIN_ONESDK_FAIL, map);
                OneSDK.this.onCallBack(OneSDKListener.LOGIN_FAIL, "登录验证失败！");
            }
        });
    }

    /**
     * Signs out of the provider used by the last login, and with no provider only reports success.
     * For Google, success is reported after signOut completes, with silentSignIn called just
     * before.
     */
    public void logout() {
        if (this.currLoginType == GOOGLE_LOGIN) {
            this.mGoogleSignInClient.signOut().addOnCompleteListener(this.activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    OneSDK.this.mGoogleSignInClient.silentSignIn();
                    OneSDK.this.onCallBack(OneSDKListener.LOGOUT_SUCCESS, "google logout!");
                }
            });
        } else if (this.currLoginType == FB_LOGIN) {
            LoginManager.getInstance().logOut();
            onCallBack(OneSDKListener.LOGOUT_SUCCESS, "fb logout!");
        } else {
            onCallBack(OneSDKListener.LOGOUT_SUCCESS, "logout!");
        }
    }

    /**
     * Asks the server for subscriptions tied to the advertising id. It passes on the
     * "subscriptionIds" array as text, or "no subs" when the key is missing or the response is not
     * JSON.
     */
    public void getSubsProductStatus() {
        genUserPubSubInfo(this.mGaid, new OneSdkHttpListener() {
            @Override
            public void onResponse(int code, String response) {
                LogUtils.d("getSubsProductStatus onResponse=" + response);
                JSONArray subsProductList = null;
                try {
                    subsProductList = new JSONObject(response).optJSONArray("subscriptionIds");
                } catch (JSONException e) {
                    LogUtils.d("JSONException");
                    e.printStackTrace();
                }
                OneSDK.this.onCallBack(OneSDKListener.PAYMENT_SUBS_PRODUCT_STATUS_SUCCESS, subsProductList != null ? subsProductList.toString() : "no subs");
            }

            @Override
            public void onError(int code, String error) {
                LogUtils.d("getSubsProductStatus onError=" + error);
                OneSDK.this.onCallBack(OneSDKListener.PAYMENT_SUBS_PRODUCT_STATUS_FAILED, error);
            }
        });
    }

    /**
     * paymentData needs a non-empty "productId" of pipe-separated SKUs; "subsProductId" is
     * optional. In-app SKUs are queried first and, on success, subscription SKUs, with both JSON
     * arrays joined for PAYMENT_PRODUCTDETAIL_SUCCESS. A failed subscription query still reports
     * success with the in-app list alone, while a failed in-app query reports failure and skips
     * subscriptions.
     */
    public void getProductDetails(Map<String, String> paymentData) {
        if (paymentData == null || paymentData.size() == 0 || TextUtils.isEmpty(paymentData.get("productId"))) {
            onCallBack(OneSDKListener.PAYMENT_PRODUCTDETAIL_FAIL, "getProductDetails illegal parameter");
            onLifeCallBack(GameLifeListener.GET_PRODUCT, OneSDKManager.buildPayChannelMap("Pay_onesdk_fail", this.userId, String.valueOf(StatusCode.GET_PRODUCT_PARAMETER_ERROR), "Get product details parameter is illegal"));
            return;
        }
        // Stored before the query runs, so searchLocalSku can retry with the same input even if
        // this query fails.
        mProductMap = paymentData;
        String productNos = paymentData.get("productId");
        final String subsProductNos = paymentData.get("subsProductId");
        LogUtils.i("BillingManager", "getProductDetails: productNos=" + productNos);
        LogUtils.i("BillingManager", "getProductDetails: subsProductNos=" + subsProductNos);
        // For example, "a||b|a" becomes ["a", "b"] once empty and repeated entries are dropped.
        String[] skuIds = removeArrayEmptyAndRepeat(productNos.split("\\|"));
        searchProductDetails(Arrays.asList(skuIds), "inapp", new SearchProduct() {
            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList, final JSONArray array) {
                // Cached before the subscription query so in-app details are usable even if that
                // query fails.
                OneSDK.mSkuDetailsList = skuDetailsList;
                if (!TextUtils.isEmpty(subsProductNos)) {
                    String[] subsSkuIds = OneSDK.removeArrayEmptyAndRepeat(subsProductNos.split("\\|"));
                    OneSDK.this.searchProductDetails(Arrays.asList(subsSkuIds), "subs", new SearchProduct() {
                        @Override
                        public void onSuccess(List<SkuDetails> subsSkuDetailsList, JSONArray subsArray) {
                            JSONArray jsonArray = GoogleUtils.addAll(array, subsArray);
                            // Appends to the in-app list in place, so mSkuDetailsList ends up
                            // holding both types.
                            skuDetailsList.addAll(subsSkuDetailsList);
                            OneSDK.mSkuDetailsList = skuDetailsList;
                            OneSDK.this.onCallBack(OneSDKListener.PAYMENT_PRODUCTDETAIL_SUCCESS, jsonArray.toString());
                            // Each success path ends with queryPurchases, so purchases still owned
                            // from earlier sessions return through onPurchasesSuccess with
                            // mManualPay false and are verified as replenishment orders.
                            OneSDK.this.mBillingManager.queryPurchases();
                        }

                        @Override
                        public void onFailed(String error) {
                            OneSDK.this.onCallBack(OneSDKListener.PAYMENT_PRODUCTDETAIL_SUCCESS, array.toString());
                            OneSDK.this.mBillingManager.queryPurchases();
                        }
                    });
                    return;
                }
                OneSDK.this.onCallBack(OneSDKListener.PAYMENT_PRODUCTDETAIL_SUCCESS, array.toString());
                OneSDK.this.mBillingManager.queryPurchases();
            }

            @Override
            public void onFailed(String error) {
                OneSDK.this.onCallBack(OneSDKListener.PAYMENT_PRODUCTDETAIL_FAIL, "Failed to get INAPP product list");
            }
        });
    }

    /**
     * Queries SKU details of one type and turns each into a JSON object with id, title,
     * description, currency, price in micros, formatted price and type; Country is always empty. A
     * null or empty list goes to onFailed whatever the billing response code. A JSONException
     * stops the loop and passes on only the objects already built.
     */
    private void searchProductDetails(List<String> skuList, final String skuType, final SearchProduct searchProduct) {
        this.mBillingManager.querySkuDetailsAsync(skuType, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList == null || skuDetailsList.size() == 0) {
                    LogUtils.i("BillingManager", "Product list is empty");
                    searchProduct.onFailed("Product list is empty");
                    OneSDK.this.onLifeCallBack(GameLifeListener.GET_PRODUCT, OneSDKManager.buildPayChannelMap("Pay_onesdk_fail", OneSDK.this.userId, String.valueOf(StatusCode.GET_PRODUCT_FAILED), "Get " + skuType + " product list isEmpty"));
                    return;
                }
                LogUtils.i("BillingManager", "responseCode=" + billingResult.getResponseCode() + ",skuDetailsList.toString()=" + skuDetailsList.toString());
                JSONArray jsonArray = new JSONArray();
                try {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        JSONObject jo = new JSONObject();
                        jo.put("ProductNo", skuDetails.getSku());
                        jo.put("ProductName", skuDetails.getTitle());
                        jo.put("ProductDesc", skuDetails.getDescription());
                        jo.put("Country", "");
                        jo.put("Currency", skuDetails.getPriceCurrencyCode());
                        jo.put("MicrosPrice", skuDetails.getPriceAmountMicros());
                        jo.put("Price", skuDetails.getPrice());
                        jo.put("Type", skuDetails.getType());
                        jsonArray.put(jo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                searchProduct.onSuccess(skuDetailsList, jsonArray);
                String sdkdesc = "billingResult code " + billingResult.getResponseCode() + " | Get " + skuType + " product list size is " + skuDetailsList.size();
                // A GET_PRODUCT lifecycle report carrying the GET_PRODUCT_SUCCESS code and the
                // list size follows onSuccess.
                OneSDK.this.onLifeCallBack(GameLifeListener.GET_PRODUCT, OneSDKManager.buildPayChannelMap("Pay_onesdk_fail", OneSDK.this.userId, String.valueOf(StatusCode.GET_PRODUCT_SUCCESS), sdkdesc));
            }
        });
    }

    /**
     * Keeps the first occurrence of each non-null, non-empty string in its original order;
     * contains makes this quadratic in the number of ids.
     */
    private static String[] removeArrayEmptyAndRepeat(String[] arr) {
        List<String> list = Arrays.asList(arr);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && !list.get(i).equals("") && !result.contains(list.get(i))) {
                result.add(list.get(i));
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Linear search of the cached details by SKU id. When nothing is cached yet, it starts a new
     * product query with mProductMap and still returns null; if mProductMap was never set, that
     * query reports PAYMENT_PRODUCTDETAIL_FAIL.
     */
    private SkuDetails searchLocalSku(String skuId) {
        if (mSkuDetailsList != null) {
            for (int i = 0; i < mSkuDetailsList.size(); i++) {
                SkuDetails skuDetails = mSkuDetailsList.get(i);
                if (skuDetails.getSku().equals(skuId)) {
                    return skuDetails;
                }
            }
            return null;
        }
        getProductDetails(mProductMap);
        return null;
    }

    /**
     * Price in hundredths of the currency unit, found as micros divided by 10000: 990000 micros
     * (0.99) gives "99". Falls back to def when the SKU is not cached.
     */
    private String getSkuMoney(String skuId, String def) {
        LogUtils.i("getSkuMoney");
        SkuDetails skuDetails = searchLocalSku(skuId);
        if (skuDetails == null) {
            return def;
        }
        return Long.toString(skuDetails.getPriceAmountMicros() / 10000);
    }

    /**
     * Each of these three lookups calls searchLocalSku, so with an empty cache each one can start
     * its own product query.
     */
    private String getSkuCurrency(String skuId) {
        LogUtils.i("getSkuCurrency");
        SkuDetails skuDetails = searchLocalSku(skuId);
        if (skuDetails == null) {
            return "RMB";
        }
        return skuDetails.getPriceCurrencyCode();
    }

    /**
     * Defaults to "inapp" for an uncached SKU, which makes a successful verification consume
     * rather than acknowledge the purchase.
     */
    private String getSkuType(String skuId) {
        LogUtils.i("getSkuType");
        SkuDetails skuDetails = searchLocalSku(skuId);
        if (skuDetails == null) {
            return "inapp";
        }
        return skuDetails.getType();
    }

    /**
     * Registers an order with the server, then opens the Google Play purchase flow for the cached
     * SKU. Missing map entries become the text "null" through string concatenation. Price,
     * currency and type come from the cached details when present, otherwise from "money", "RMB"
     * and "inapp". The outcome arrives later in onPurchasesSuccess, onPurchasesFailed or
     * onPurchasesCancel.
     */
    public void pay(Map<String, Object> productInfo) {
        onLifeCallBack(11, null);
        final String productid = "" + productInfo.get("productId");
        final String productName = "" + productInfo.get("productName");
        String money = "" + productInfo.get("money");
        final String extraInfo = "" + productInfo.get("extendInfo");
        final String orderid = "" + productInfo.get("orderNo");
        String cServerId = "" + productInfo.get("serverId");
        String cGameKey = Config.appId;
        final Map<String, String> orderParaMap = new HashMap<>();
        orderParaMap.put("orderNo", orderid);
        orderParaMap.put("gameKey", cGameKey);
        orderParaMap.put("serverId", cServerId);
        orderParaMap.put("ext", extraInfo);
        final String skuMoney = getSkuMoney(productid, money);
        LogUtils.i("skuMoney=" + skuMoney);
        final String skuCurrency = getSkuCurrency(productid);
        LogUtils.i("skuCurrency=" + skuCurrency);
        final String skuType = getSkuType(productid);
        LogUtils.i("skuType=" + skuType);
        orderParaMap.put("payfee", skuMoney);
        orderParaMap.put("currency", skuCurrency);
        orderParaMap.put("productcode", productid);
        orderParaMap.put("adId", this.mGaid);
        // Clearing first drops any leftover order, so the later purchase callbacks see only this
        // order's values.
        mPayParamMap.clear();
        mPayParamMap.put("productcode", productid);
        mPayParamMap.put("productname", productName);
        mPayParamMap.put("productType", skuType);
        mPayParamMap.put("orderNo", orderid);
        mPayParamMap.put(PAYFEE, skuMoney);
        mPayParamMap.put(EXT, extraInfo);
        // Start time of order registration; both outcomes report the elapsed milliseconds.
        long tBefore = System.currentTimeMillis();
        syncOrderNoNetWork(orderParaMap, new OneSdkHttpListener() {
            @Override
            public void onResponse(int arg0, String arg1) {
                // Saves this order under google_orderExt before the purchase starts, so
                // handlePayMap can recover it if the app restarts during the purchase.
                OneSDK.this.saveSPOrderExt(orderid, arg1, extraInfo, skuMoney);
                long timeSpan = System.currentTimeMillis() - tBefore;
                OneSDK.this.onCallBack(44, arg1);
                OneSDK.this.onLifeCallBack(2, OneSDKManager.buildPayChannelMap("shopping_sync", OneSDK.this.userId, arg1, skuMoney, Config.appId, productName, timeSpan + ""));
                OneSDK.mPayParamMap.put("onesdk_orderid", arg1);
                // The SKU must already be cached. If it is not, the server order exists but no
                // purchase starts, and the failure report carries -30001 and the server order id.
                SkuDetails skuDetails = OneSDK.this.searchLocalSku(productid);
                if (skuDetails == null) {
                    OneSDK.this.onCallBack(33, arg0 + " & No product is found by current id");
                    OneSDK.this.onLifeCallBack(9, OneSDKManager.buildPayChannelMap("Pay_onesdk_fail", OneSDK.this.userId, String.valueOf(-30001), "orderNumber is " + arg1 + "|No product is found by " + productid));
                    return;
                }
                // mManualPay is set before the flow starts so the resulting purchase counts as
                // manual, and payOrder records which order may later send Adjust revenue.
                OneSDK.this.mManualPay = true;
                OneSDK.this.mBillingManager.initiatePurchaseFlow(skuDetails);
                OneSDK.this.payOrder = arg1;
                OneSDK.this.setAdjustEvent(Config.adjustPayUiPop);
            }

            @Override
            public void onError(int code, String errorMessage) {
                String titleText;
                String buttonText;
                String dialogText;
                String map_error = code + " & " + errorMessage;
                long timeSpan = System.currentTimeMillis() - tBefore;
                // For code 1055 the message is a JSON body with titleText, buttonText and
                // dialogText for a dialog, and built-in texts are used if any key is missing.
                // Other codes go straight to the game as "code&message".
                if (code == 1055) {
                    try {
                        JSONObject tJson = new JSONObject(errorMessage);
                        titleText = tJson.getString("titleText");
                        buttonText = tJson.getString("buttonText");
                        dialogText = tJson.getString("dialogText");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        titleText = "支付限制";
                        buttonText = "关闭";
                        dialogText = "因当前渠道违规操作，暂停该渠道用户在游戏内的付费操作，给您带来的不便深表歉意。";
                    }
                    ViewUtils.showDialog(OneSDK.this.activity, titleText, buttonText, dialogText, code, errorMessage, new LoginListener());
                } else {
                    OneSDK.this.onCallBack(33, code + "&" + errorMessage);
                }
                OneSDK.this.onLifeCallBack(9, OneSDKManager.buildPayChannelMap("Pay_onesdk_fail", OneSDK.this.userId, String.valueOf(-30011), "syncOrderNoNetWork response error " + map_error, timeSpan + ""));
            }
        });
    }

    /**
     * Handles purchases from both the purchase flow and queryPurchases. A purchase that is already
     * acknowledged outside a manual flow is skipped and only listed in the diagnostic text. Every
     * other purchase is verified with the server, and during a manual flow its order data is first
     * saved to google_sku. If a manual flow yields nothing to verify, failure is reported with
     * -30005, and mManualPay is reset so later deliveries count as replenishment.
     */
    @Override
    public void onPurchasesSuccess(List<Purchase> purchaseList) {
        LogUtils.i("BillingManager", "onPurchasesSuccess：all purchaseList" + purchaseList);
        StringBuilder pInfo = new StringBuilder();
        boolean validPurchase = false;
        for (Purchase purchase : purchaseList) {
            if (!this.mManualPay && purchase.isAcknowledged()) {
                pInfo.append(purchase.toString());
                pInfo.append(" ");
            } else {
                if (this.mManualPay) {
                    saveSPSku();
                }
                startGoogleServer(purchase, this.mManualPay);
                validPurchase = true;
            }
        }
        if (!validPurchase && this.mManualPay) {
            onCallBack(33, "onPurchasesSuccess not validPurchase");
            onLifeCallBack(13, OneSDKManager.buildPayChannelMap("Pay_channel_fail", this.userId, String.valueOf(-30005), "onPurchasesSuccess not validPurchase | " + pInfo.toString()));
        }
        this.mManualPay = false;
    }

    /**
     * Appends the current order from mPayParamMap, together with the package name, to the
     * google_sku array. If the stored text is not a valid JSON array, the exception leaves array
     * empty and "[]" is written back.
     */
    private void saveSPSku() {
        String productData = SharedPreferencesHelperUtil.getAppInstance(this.activity).getStringValue("google_sku", "");
        JSONObject jo = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            jo.put(PAYFEE, mPayParamMap.get(PAYFEE));
            jo.put("productcode", mPayParamMap.get("productcode"));
            jo.put("onesdk_orderid", mPayParamMap.get("onesdk_orderid"));
            jo.put(PACKAGE_NAME, this.activity.getPackageName());
            jo.put(EXT, mPayParamMap.get(EXT));
            jo.put(ORDERNO, mPayParamMap.get(ORDERNO));
            jo.put("productname", mPayParamMap.get("productname"));
            jo.put("productType", mPayParamMap.get("productType"));
            if (TextUtils.isEmpty(productData)) {
                array.put(jo);
            } else {
                array = new JSONArray(productData);
                array.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferencesHelperUtil.getAppInstance(this.activity).putStringValue("google_sku", array.toString());
    }

    /**
     * Overwrites the previous value, so google_orderExt holds only the newest order.
     */
    private void saveSPOrderExt(String orderNo, String onesdk_orderid, String ext, String payFee) {
        JSONObject jo = new JSONObject();
        try {
            jo.put(ORDERNO, orderNo);
            jo.put("onesdk_orderid", onesdk_orderid);
            jo.put(EXT, ext);
            jo.put(PAYFEE, payFee);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferencesHelperUtil.getAppInstance(this.activity).putStringValue("google_orderExt", jo.toString());
    }

    /**
     * Builds the verification request from the purchase token and order id plus the order data in
     * mPayParamMap, which handlePayMap fills first when it is empty. A "success" response consumes
     * in-app purchases, so they can be bought again, or acknowledges subscriptions, then notifies
     * the game. Any other response reports -30002 for a manual order or -30006 for a
     * replenishment, and a request error reports -30003.
     */
    private void startGoogleServer(final Purchase purchase, final boolean isManualPay) {
        Map<String, String> serverOrderParaMap = new HashMap<>();
        handlePayMap(purchase);
        final String skuId = purchase.getSku();
        serverOrderParaMap.put("onesdk_orderid", mPayParamMap.get("onesdk_orderid"));
        serverOrderParaMap.put("productcode", skuId);
        serverOrderParaMap.put("productname", mPayParamMap.get("productname"));
        serverOrderParaMap.put("adId", this.mGaid);
        serverOrderParaMap.put("androidId", UtilTool.getAndroidId(this.activity));
        serverOrderParaMap.put("uid", this.userId);
        serverOrderParaMap.put("appid", Config.appId);
        serverOrderParaMap.put(EXT, mPayParamMap.get(EXT));
        serverOrderParaMap.put("productType", getSkuType(skuId));
        // Cached details take priority over the fee saved with the order, which is used only when
        // the SKU is not cached.
        serverOrderParaMap.put(PAYFEE, getSkuMoney(skuId, mPayParamMap.get(PAYFEE)));
        serverOrderParaMap.put("currency", getSkuCurrency(skuId));
        serverOrderParaMap.put(PACKAGE_NAME, purchase.getPackageName());
        serverOrderParaMap.put("token", purchase.getPurchaseToken());
        serverOrderParaMap.put("orderid", purchase.getOrderId());
        // Marks a verification in progress so that notifyPaymentSuccess may send Adjust revenue.
        this.isRealServer = true;
        LogUtils.i("BillingManager", "startGoogleServer：startGoogleServer params=" + serverOrderParaMap);
        getSimpleDataFromServer(serverOrderParaMap, NConstants.sendGoogleOrder, new OneSdkHttpListener() {
            @Override
            public void onResponse(int code, String response) {
                int errorCode = 0;
                if (response.equals("success")) {
                    if (OneSDK.this.getSkuType(skuId).equals("inapp")) {
                        OneSDK.this.mBillingManager.consumeAsync(purchase.getPurchaseToken());
                    } else {
                        OneSDK.this.mBillingManager.acknowledgePurchase(purchase.getPurchaseToken());
                    }
                    LogUtils.i("sendGoogleOrder onResponse:" + code + "&" + response);
                    OneSDK.this.notifyPaymentSuccess((String) OneSDK.mPayParamMap.get(OneSDK.ORDERNO), (String) OneSDK.mPayParamMap.get(OneSDK.EXT), (String) OneSDK.mPayParamMap.get("onesdk_orderid"), purchase.getOrderId(), (String) OneSDK.mPayParamMap.get(OneSDK.PAYFEE), (String) OneSDK.mPayParamMap.get("productcode"));
                    return;
                }
                OneSDK.this.onCallBack(33, "google interface response " + code + " & " + response);
                String errorOrderType = isManualPay ? "Manual order" : "Replenishment order";
                if (isManualPay) {
                    errorCode = -30002;
                } else {
                    errorCode = -30006;
                }
                OneSDK.this.onLifeCallBack(9, OneSDKManager.buildPayChannelMap("Pay_onesdk_fail", OneSDK.this.userId, String.valueOf(errorCode), errorOrderType + "||orderNumber is " + ((String) OneSDK.mPayParamMap.get("onesdk_orderid")) + "| getSimpleDataFromServer response " + code + " & " + response));
            }

            @Override
            public void onError(int code, String tMessage) {
                LogUtils.i("BillingManager", "sendGoogleOrder onError:" + code + "&" + tMessage);
                OneSDK.this.onCallBack(33, code + " & " + tMessage);
                String errorOrderType = isManualPay ? "Manual order" : "Replenishment order";
                OneSDK.this.onLifeCallBack(9, OneSDKManager.buildPayChannelMap("Pay_onesdk_fail", OneSDK.this.userId, String.valueOf(-30003), errorOrderType + "||orderNumber is " + ((String) OneSDK.mPayParamMap.get("onesdk_orderid")) + "| getSimpleDataFromServer error，response " + code + " & " + tMessage));
            }
        });
    }

    /**
     * Acts only when mPayParamMap is empty, as after a restart or after an earlier success cleared
     * it. It matches the purchase's packageName and productId against google_sku entries and
     * copies the first match, then falls back to the single google_orderExt order if no
     * onesdk_orderid was found. If there is still none, the purchase is consumed or acknowledged
     * at once, and verification still proceeds with empty order fields.
     */
    private void handlePayMap(Purchase purchase) {
        String orginalData = purchase.getOriginalJson();
        if (mPayParamMap.isEmpty()) {
            String productData = SharedPreferencesHelperUtil.getAppInstance(this.activity).getStringValue("google_sku", "");
            try {
                JSONObject info = new JSONObject(orginalData);
                String infoPackageName = info.getString("packageName");
                String infoProductcode = info.getString("productId");
                JSONArray array = new JSONArray();
                if (!TextUtils.isEmpty(productData)) {
                    array = new JSONArray(productData);
                }
                int index = 0;
                while (true) {
                    if (index >= array.length()) {
                        break;
                    }
                    JSONObject data = array.getJSONObject(index);
                    String packagename = data.getString(PACKAGE_NAME);
                    String productcode = data.getString("productcode");
                    if (!infoPackageName.equals(packagename) || !infoProductcode.equals(productcode)) {
                        index++;
                    } else {
                        mPayParamMap.put(EXT, data.getString(EXT));
                        mPayParamMap.put(PAYFEE, data.getString(PAYFEE));
                        mPayParamMap.put("productcode", data.getString("productcode"));
                        mPayParamMap.put("productname", data.getString("productname"));
                        mPayParamMap.put("onesdk_orderid", data.getString("onesdk_orderid"));
                        mPayParamMap.put(ORDERNO, data.getString(ORDERNO));
                        mPayParamMap.put("productType", data.getString("productType"));
                        break;
                    }
                }
                if (TextUtils.isEmpty(mPayParamMap.get("onesdk_orderid"))) {
                    String orderExt = SharedPreferencesHelperUtil.getAppInstance(this.activity).getStringValue("google_orderExt", "");
                    // An empty or invalid google_orderExt value throws JSONException here; it is
                    // caught below, and the order-id check after the try still runs.
                    JSONObject order = new JSONObject(orderExt);
                    mPayParamMap.put(ORDERNO, order.getString(ORDERNO));
                    mPayParamMap.put("onesdk_orderid", order.getString("onesdk_orderid"));
                    mPayParamMap.put(EXT, order.getString(EXT));
                    mPayParamMap.put(PAYFEE, order.getString(PAYFEE));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(mPayParamMap.get("onesdk_orderid"))) {
                if (getSkuType(purchase.getSku()).equals("inapp")) {
                    this.mBillingManager.consumeAsync(purchase.getPurchaseToken());
                } else {
                    this.mBillingManager.acknowledgePurchase(purchase.getPurchaseToken());
                }
            }
        }
    }

    /**
     * Requires payFee, and a null fee, as when the map was already cleared, returns without
     * notifying. Otherwise it sends the game the order number, extend info, server order id and
     * Google order id and records a pay history entry. It sends Adjust revenue only for the order
     * started by the latest pay call, then clears mPayParamMap and removes that order from
     * google_sku.
     */
    private void notifyPaymentSuccess(String orderNo, String extraInfo, String onesdk_orderid, String orderid, String payFee, String productcode) {
        if (payFee == null) {
            return;
        }
        JSONObject orderInfo = new JSONObject();
        try {
            orderInfo.put("gameTradeNo", orderNo);
            orderInfo.put("extendInfo", extraInfo);
            orderInfo.put("oneSDKTradeNo", onesdk_orderid);
            orderInfo.put("channelTradeNo", orderid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e("BillingManager", "startGoogleServer after request=" + payFee);
        onCallBack(31, orderInfo.toString());
        onLifeCallBack(3, OneSDKManager.buildPayChannelMap("shopping", this.userId, onesdk_orderid, payFee, orderNo));
        saveHistory("pay", orderNo, payFee, "null");
        if (this.isRealServer && onesdk_orderid.equals(this.payOrder)) {
            setAdjustPay(payFee, productcode);
            this.isRealServer = false;
        }
        HashMap<String, String> hashMap = mPayParamMap;
        if (hashMap != null) {
            hashMap.clear();
        }
        removeSuccessOrder(onesdk_orderid);
    }

    /**
     * Walks backwards so that removing an entry does not shift the indexes still to visit; every
     * entry with this order id is removed. An empty or invalid stored value throws and leaves
     * storage unchanged.
     */
    private void removeSuccessOrder(String orderid) {
        String productData = SharedPreferencesHelperUtil.getAppInstance(this.activity).getStringValue("google_sku", "");
        try {
            JSONArray array = new JSONArray(productData);
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject data = array.getJSONObject(i);
                String productcode = data.getString("onesdk_orderid");
                if (productcode.equals(orderid)) {
                    array.remove(i);
                }
            }
            SharedPreferencesHelperUtil.getAppInstance(this.activity).putStringValue("google_sku", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs; the game was already told of the payment in notifyPaymentSuccess before
     * consumption finishes.
     */
    @Override
    public void onConsumeFinished(String token, int result) {
        if (result == BillingClient.BillingResponseCode.OK) {
            LogUtils.d("BillingManager", "Successfully consumption flow. token" + token);
        } else {
            LogUtils.d("BillingManager", "Failed consumption flow. token " + token);
        }
    }

    @Override
    public void onPurchasesFailed(int code) {
        // Clearing mManualPay makes any later purchase delivery count as a replenishment.
        this.mManualPay = false;
        LogUtils.i("BillingManager", "onPurchasesFailed");
        onCallBack(OneSDKListener.PAYMENT_FAIL, "resultCode=" + GoogleUtils.resultCodeMsg(code));
        onLifeCallBack(GameLifeListener.PAY_CHANNEL_FAIL, OneSDKManager.buildPayChannelMap("Pay_channel_fail", this.userId, String.valueOf(StatusCode.GOOGLE_PURCHASES_FAILED), "onPurchasesFailed code " + code + " & " + GoogleUtils.resultCodeMsg(code)));
    }

    @Override
    public void onPurchasesCancel() {
        this.mManualPay = false;
        LogUtils.i("BillingManager", "onPurchasesCancel");
        onCallBack(OneSDKListener.PAYMENT_CANCEL, "payment cancel");
        onLifeCallBack(GameLifeListener.PAY_CANCEL, null);
    }

    @Override
    public void onDestroy() {
        // The check covers the case where init never ran and no billing manager exists.
        if (this.mBillingManager != null) {
            this.mBillingManager.destroy();
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
    }

    @Override
    public String getSdkChannel() {
        return Config.sdkChannel;
    }

    @Override
    public String getSdkVersion() {
        return Config.sdkVersion;
    }

    @Override
    public String getSubSdkChannel() {
        return Config.channelName;
    }

    /**
     * The host activity must forward its results here, and currLoginType decides the route. Google
     * results are taken only with GOOGLE_LOGIN_CODE, while Facebook receives every result and its
     * callback manager picks out its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.currLoginType == GOOGLE_LOGIN) {
            if (requestCode == StatusCode.GOOGLE_LOGIN_CODE) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }
        } else if (this.currLoginType == FB_LOGIN) {
            if (this.callbackManager != null) {
                this.callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Prefers the last account signed in on the device, so a cached account is used whatever the
     * task holds. Only when none exists is the task read; getResult throws ApiException on failure
     * and its status code is reported. A null account from the task reports failure with code -3.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            LogUtils.i("signInResult:success ");
            GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(this.activity);
            LogUtils.i("signInResullastAccount= " + lastAccount);
            if (lastAccount != null) {
                String resultString = lastAccount.getEmail() + "\n" + lastAccount.getId() + "\n";
                LogUtils.i("GoogleSignInAccount lastAccount:" + resultString);
                HashMap<String, String> tUserData = new HashMap<>();
                tUserData.put("uapi_key", Config.appId);
                this.userId = lastAccount.getId();
                tUserData.put("uid", this.userId);
                tUserData.put("token", lastAccount.getIdToken());
                tUserData.put("ext", "");
                tUserData.put("loginType", "google");
                loginServer(tUserData);
                return;
            }
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            LogUtils.i("account= " + account);
            if (account != null) {
                String resultString = account.getEmail() + "\n" + account.getId() + "\n";
                LogUtils.i("GoogleSignInAccount:" + resultString);
                HashMap<String, String> tUserData = new HashMap<>();
                tUserData.put("uapi_key", Config.appId);
                this.userId = account.getId();
                tUserData.put("uid", this.userId);
                tUserData.put("token", account.getIdToken());
                tUserData.put("ext", "");
                tUserData.put("loginType", "google");
                loginServer(tUserData);
                return;
            }
            onCallBack(OneSDKListener.LOGIN_FAIL, "GoogleSignInAccount 为空");
            onLifeCallBack(GameLifeListener.LOGIN_CHANNEL_FAIL, OneSDKManager.buildLoginChannelMap("LoginChannelFailed", "google", "-3", "GoogleSignInAccount 为空"));
        } catch (ApiException e) {
            onCallBack(OneSDKListener.LOGIN_FAIL, "signInResult:failed code=" + e.getStatusCode());
            onLifeCallBack(GameLifeListener.LOGIN_CHANNEL_FAIL, OneSDKManager.buildLoginChannelMap("LoginChannelFailed", "google", e.getStatusCode() + "", e.getMessage()));
        }
    }

    /**
     * Passes the code and message from the payment restriction dialog straight back to the game's
     * callback.
     */
    class LoginListener implements OneSdkFunListener {
        LoginListener() {
        }

        @Override
        public void onLoginFail(int code, String msg) {
            OneSDK.this.onCallBack(code, msg);
        }
    }

    /**
     * Empty or null tokens are ignored, so an unset Config event token sends nothing.
     */
    public void setAdjustEvent(String adjustEventToken) {
        if (!TextUtils.isEmpty(adjustEventToken)) {
            Adjust.trackEvent(new AdjustEvent(adjustEventToken));
        }
    }

    /**
     * Sends the event named by the "eventId" entry in props; a missing entry sends nothing.
     */
    public void setOneSDKAdjustEvent(Map<String, String> props) {
        String eventToken = props.get("eventId");
        if (!TextUtils.isEmpty(eventToken)) {
            setAdjustEvent(eventToken);
        }
    }

    /**
     * Sends the purchase as Adjust revenue in the SKU's currency, taking the hundredths value from
     * getSkuMoney divided by 100, so "99" becomes 0.99. payFee must parse as an int, and a fee
     * such as "9.9" throws NumberFormatException, which is caught so no event is sent.
     */
    private void setAdjustPay(String payFee, String productcode) {
        try {
            int imoney = Integer.parseInt(payFee);
            AdjustEvent adjustEvent = new AdjustEvent(Config.adjustPayEvent);
            adjustEvent.setRevenue(Double.parseDouble(getSkuMoney(productcode, payFee)) / 100.0d, getSkuCurrency(productcode));
            LogUtils.i("fmoney=" + imoney + " smoney=" + (Double.parseDouble(getSkuMoney(productcode, payFee)) / 100.0d) + " SkuCurrency=" + getSkuCurrency(productcode) + " adjustPayEvent=" + Config.adjustPayEvent);
            Adjust.trackEvent(adjustEvent);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
