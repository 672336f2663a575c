/*
 * Payment tests that drive OneSDK's billing calls through GameSide against a fake BillingClient
 * and the account routes of the local server. Most tests load product details first, since paying
 * for an id that was not loaded (151) fails with "No product". A pay call reports the OneSDK order
 * number with code 44 and then one outcome code. Static switches on BillingClient and
 * AccountRoutes choose the outcome of the next purchase or request. Bodies of the requests the SDK
 * sent are read back from the server and compared with the login.
 */
package com.baidu.mgame.onesdk;

import static com.baidu.mgame.onesdk.GameSide.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.baidu.mgame.onesdk.utils.SharedPreferencesHelperUtil;
import com.baidu.mgame.onesdklib.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import sdkserver.AccountRoutes;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class OneSDKPayTest {

    private static void loadProducts(GameSide game) throws Exception {
        // In-app and subscription ids are pipe-separated; code 45 carries the resulting product
        // list.
        game.sdk.callFunction("getProductDetails", map("productId", "114|115|116", "subsProductId", "129|130"));
        game.await(45);
    }

    /**
     * Gives the most recent request for the path; it throws if none was sent.
     */
    private static SdkServer.Request last(String path) {
        List<SdkServer.Request> sent = GameSide.server.requests(path);
        return sent.get(sent.size() - 1);
    }

    /**
     * Every value is a string, money too; extendInfo and orderNo are built from orderNo, so the
     * paid callback can be matched to its call.
     */
    private static Map<String, Object> order(String productId, String orderNo) {
        return map("productId", productId, "productName", "item " + productId, "money", "600",
                "extendInfo", "ext-" + orderNo, "orderNo", orderNo, "serverId", "0");
    }

    @Test
    public void productDetails() throws Exception {
        GameSide game = new GameSide(true);
        // The lists include an empty entry, a repeated 114 and a trailing separator; 5 products
        // come back, in the order 114, 115, 116, 129, 130, so empties and the duplicate are
        // dropped.
        game.sdk.callFunction("getProductDetails", map("productId", "114||115|116|114", "subsProductId", "129|130|"));
        JSONArray list = new JSONArray(game.await(45));
        assertEquals(5, list.length());
        JSONObject first = list.getJSONObject(0);
        assertEquals("114", first.getString("ProductNo"));
        assertEquals("120钻石", first.getString("ProductName"));
        assertEquals("USD", first.getString("Currency"));
        // Micros are the price times one million: $0.99 gives 990000.
        assertEquals(990000, first.getLong("MicrosPrice"));
        assertEquals("$0.99", first.getString("Price"));
        assertEquals("inapp", first.getString("Type"));
        assertEquals("130", list.getJSONObject(4).getString("ProductNo"));
        assertEquals("subs", list.getJSONObject(4).getString("Type"));

        // An empty product id list ends with 46 instead of 45.
        game.sdk.callFunction("getProductDetails", map("productId", ""));
        game.await(46);
    }

    @Test
    public void payEndsUnpaidCancelledOrRefused() throws Exception {
        GameSide game = new GameSide(true);
        loadProducts(game);
        game.sdk.callFunction("pay", order("114", "g1"));
        // With no purchase queued on the fake client, the order is still created (44, prefix OS)
        // and the billing error follows as 33.
        assertTrue(game.await(44).startsWith("OS"));
        assertTrue(game.await(33).contains("BILLING_UNAVAILABLE"));

        // Cancelling the next purchase gives 42 after the order code.
        BillingClient.cancelNextPurchase();
        game.sdk.callFunction("pay", order("114", "g2"));
        game.await(44);
        game.await(42);

        game.sdk.callFunction("pay", order("151", "g3"));
        game.await(44);
        assertTrue(game.await(33).contains("No product"));

        AccountRoutes.refuseOrder = 500;
        game.sdk.callFunction("pay", order("114", "g4"));
        // The order request itself is refused, so no 44 comes first; 33 carries the code and
        // message joined by &.
        assertEquals("500&order refused", game.await(33));

        AccountRoutes.refuseOrder = 1055;
        game.sdk.callFunction("pay", order("114", "g5"));
        // A 1055 refusal is answered with an alert, not a direct code; its title, message and
        // button text come from the route.
        GameSide.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AccountRoutes.limitTitleText, shadowOf(dialog).getTitle().toString());
        assertEquals(AccountRoutes.limitDialogText, shadowOf(dialog).getMessage().toString());
        assertEquals(AccountRoutes.limitButtonText, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The listener gets 1055 only after the button is pressed.
        game.await(1055);
    }

    @Test
    public void deliveredPurchaseIsVerifiedConsumedAndTracked() throws Exception {
        GameSide game = new GameSide(true);
        Config.loginType = 3;
        game.sdk.callFunction("openLogin");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_google).performClick();
        game.finishScreen();
        game.await(11);
        // Keeps the login request's body to check that the order request carries the same uid and
        // token.
        JSONObject login = new JSONObject(last("loginProxy").body);
        loadProducts(game);
        BillingClient.deliverNextPurchase();
        game.sdk.callFunction("pay", order("114", "g1"));
        String oneSdkOrder = game.await(44);
        JSONObject sent = new JSONObject(last("genOnesdkOrderId").body);
        // Joined so one assert compares both fields.
        assertEquals(login.getString("uid") + login.getString("token"), sent.getString("uid") + sent.getString("token"));
        JSONObject paid = new JSONObject(game.await(31));
        assertEquals("g1", paid.getString("gameTradeNo"));
        assertEquals("ext-g1", paid.getString("extendInfo"));
        assertEquals(oneSdkOrder, paid.getString("oneSDKTradeNo"));
        assertTrue(paid.getString("channelTradeNo").startsWith("GPA."));
        // Consumption follows the paid callback, so it is waited for separately.
        GameSide.until(() -> BillingClient.consumed.size() == 1);
        AdjustEvent revenue = Adjust.tracked.stream().filter(e -> e.revenue != null).findFirst().get();
        assertEquals(0.99, revenue.revenue, 1e-9);
        assertEquals("USD", revenue.currency);
        // The stored google_sku list is empty once the purchase has been consumed.
        assertEquals("[]", SharedPreferencesHelperUtil.getAppInstance(game.activity).getStringValue("google_sku", ""));

        AccountRoutes.refusePayment = true;
        BillingClient.deliverNextPurchase();
        game.sdk.callFunction("pay", order("115", "g2"));
        game.await(44);
        // With verification refused, 33 carries a fail message and the purchase stays unconsumed,
        // so the count is still one.
        assertTrue(game.await(33).contains("fail"));
        assertEquals(1, BillingClient.consumed.size());
    }

    @Test
    public void subscriptionIsAcknowledgedAndItsStatusComesFromTheServer() throws Exception {
        GameSide game = new GameSide(true);
        loadProducts(game);
        BillingClient.deliverNextPurchase();
        game.sdk.callFunction("pay", order("130", "g1"));
        game.await(31);
        // Subscriptions are acknowledged rather than consumed.
        GameSide.until(() -> BillingClient.acknowledged.size() == 1);
        game.sdk.callFunction("getSubsProductStatus");
        // The status list from the server includes 130.
        assertTrue(new JSONArray(game.await(47)).toString().contains("\"130\""));

        AccountRoutes.failSubscriptions = true;
        game.sdk.callFunction("getSubsProductStatus");
        // A failing status request reports 48.
        game.await(48);
    }

    @Test
    public void replenishmentAfterRestart() throws Exception {
        GameSide game = new GameSide(true);
        // A purchase with no stored order is acknowledged at once, and again once verified.
        Purchase subscription = BillingClient.own(game.activity.getPackageName(), "129");
        loadProducts(game);
        // Counts repeats of the token in the acknowledged list, so both acknowledgements are
        // needed.
        GameSide.until(() -> Collections.frequency(BillingClient.acknowledged, subscription.getPurchaseToken()) == 2);

        // A purchase whose verification failed is verified with its stored order after a restart.
        AccountRoutes.refusePayment = true;
        BillingClient.deliverNextPurchase();
        game.sdk.callFunction("pay", order("115", "g1"));
        String oneSdkOrder = game.await(44);
        game.await(33);
        AccountRoutes.refusePayment = false;
        // A second GameSide stands for the restart; loading its products sets off verification of
        // the stored order.
        GameSide restarted = new GameSide(false);
        loadProducts(restarted);
        JSONObject paid = new JSONObject(restarted.await(31));
        // The same OneSDK order number as the failed attempt, so the stored order was reused.
        assertEquals(oneSdkOrder, paid.getString("oneSDKTradeNo"));
        assertEquals("g1", paid.getString("gameTradeNo"));
    }
}
