/*
 * Robolectric tests of OneSDK features used by the game: function dispatch through callFunction,
 * the game-analytics filter, the H5 page's JavaScript bridge, the privacy consent screen and local
 * notifications. Each test starts the fake SdkServer and a fresh activity, then inits the SDK with
 * a test app key. It waits until callback code 1 has been reported before the test body runs. The
 * listener records only callback codes, so tests assert on which codes arrived rather than on
 * messages.
 */
package com.baidu.mgame.onesdk;

import static com.baidu.mgame.onesdk.OneSDKInitTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.baidu.mgame.onesdk.privacy.PrivacyDialog;
import com.baidu.mgame.onesdk.privacy.PrivacyDialogActivity;
import com.baidu.mgame.onesdk.privacy.PrivacyProtectionUtil;
import com.baidu.mgame.onesdk.push.PushManagerAbstract;
import com.baidu.mgame.onesdk.utils.JsBridge;
import com.baidu.mgame.onesdk.utils.ViewUtils;
import com.baidu.mgame.onesdklib.R;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class OneSDKFunctionTest {
    final List<Integer> codes = new ArrayList<>();
    SdkServer server;
    Activity activity;
    OneSDK sdk;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = OneSDK.getInstance();
        sdk.setListener((code, msg) -> codes.add(code));
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", "test-app-key");
        sdk.init(activity, params);
        // Init answers asynchronously, so setUp holds until the listener has seen code 1.
        waitFor(() -> codes.contains(1));
        // Cleared after init so the assertions below count only the events the test itself sends.
        Adjust.tracked.clear();
    }

    @Test
    public void theGamesFunctionsAreSupportedAndDispatched() throws Exception {
        for (String name : List.of("openLogin", "pay", "getProductDetails", "getSubsProductStatus",
                "setOneSDKAdjustEvent", "gameActionStatistics")) {
            assertTrue(name, sdk.isSupportFunction(name));
        }
        // A name outside the supported set is refused, so the check is not a blanket yes.
        assertFalse(sdk.isSupportFunction("extendInfoSubmit"));

        Map<String, String> event = new HashMap<>();
        event.put("eventId", "abc123");
        sdk.callFunction("setOneSDKAdjustEvent", event);
        // The second event has an empty eventId and must not be tracked. Only the first reaches
        // Adjust, so the size stays 1.
        event.put("eventId", "");
        sdk.callFunction("setOneSDKAdjustEvent", event);
        assertEquals(1, Adjust.tracked.size());
        assertEquals("abc123", Adjust.tracked.get(0).eventToken);

        sdk.callFunction("getProductDetails", new HashMap<String, Object>());
        sdk.callFunction("getSubsProductStatus");
        // Both queries answer through the listener; the test needs both codes but not their order.
        waitFor(() -> codes.contains(46) && codes.contains(47));
        assertTrue(codes.toString(), codes.contains(46) && codes.contains(47));

        // The order count is read before paying, so the comparison below holds whatever earlier
        // calls already ordered.
        int orders = server.requests("genOnesdkOrderId").size();
        Map<String, Object> pay = new HashMap<>();
        pay.put("productId", "114");
        pay.put("orderNo", "game-order-1");
        sdk.callFunction("pay", pay);
        waitFor(() -> codes.contains(33)); // ordered, but no such product in the store
        // Exactly one order request was made for this pay call, even though the store then lacked
        // the product.
        assertEquals(orders + 1, server.requests("genOnesdkOrderId").size());

        sdk.callFunction("openLogin");
        // Idling the main looper lets the login dialog show before its Google button is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_google));
    }

    @Test
    public void onlyBiTrackedGameActionsReachGameAnalytics() throws Exception {
        // Counts the analytics posts already on the fake server, so only this test's sends are
        // compared.
        int before = server.requests("/alonedudailog").size();
        Map<String, Object> other = new HashMap<>();
        other.put("type_track", 1);
        other.put("action", "other");
        sdk.callFunction("gameActionStatistics", other);
        Map<String, Object> bi = new HashMap<>();
        bi.put("type_track", 2);
        bi.put("action", "mainline");
        bi.put("action_name", "Jinru_zhuxian_0-1-0");
        sdk.callFunction("gameActionStatistics", bi);
        waitFor(() -> server.requests("/alonedudailog").size() > before);
        // A condition that never holds is used only to let more time pass. A stray send for the
        // type_track 1 action would then show up in the exact count below.
        waitFor(() -> false, 10);
        List<SdkServer.Request> sent = server.requests("/alonedudailog");
        assertEquals(before + 1, sent.size());
        Map<String, String> form = sent.get(before).params();
        assertEquals("mainline", form.get("action"));
        // The data field is Base64 of the JSON payload. Spaces are turned back into '+' before
        // decoding, because form decoding may have turned '+' into spaces.
        String data = new String(Base64.getDecoder().decode(form.get("data").replace(' ', '+')), "UTF-8");
        // The payload keeps action_name but must not carry the type_track selector.
        assertTrue(data, data.contains("\"action_name\":\"Jinru_zhuxian_0-1-0\"") && !data.contains("type_track"));
    }

    @Test
    public void webPageTalksToTheSdkThroughJsBridge() {
        String url = "http://onesdk.u.sdkhost.example/onesdk/h5/page";
        ViewUtils.showH5WebViewDialog(activity, url);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content view holds the WebView as its first child.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        ((JsBridge) shadowOf(page).getJavascriptInterface("JsBridge")).closeOneSDKDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void privacyScreenShowsTheTextsAndAgreeingSavesConsent() {
        new PrivacyDialog.Builder(activity).setPrivacyTitle("Terms").setPrivacyContent("Read 《Terms》 first")
                .build().show();
        // Showing the built dialog starts PrivacyDialogActivity, and that screen is then built
        // from the same intent, texts included.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PrivacyDialogActivity screen = Robolectric.buildActivity(PrivacyDialogActivity.class, intent).setup().get();
        assertEquals("Terms", ((TextView) screen.findViewById(R.id.privacy_title)).getText().toString());
        assertEquals("Read 《Terms》 first", ((TextView) screen.findViewById(R.id.privacy_content)).getText().toString());
        // Before agreeing, no consent is saved, so the check still says the screen should show.
        // Clicking agree flips it and finishes the screen.
        assertTrue(PrivacyProtectionUtil.checkShowPrivacyProtection(activity));
        screen.findViewById(R.id.privacy_agree_btn).performClick();
        assertFalse(PrivacyProtectionUtil.checkShowPrivacyProtection(activity));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void localNotificationsShowTheirTextAndOpenTheirOwnIntent() {
        PushManagerAbstract push = new PushManagerAbstract();
        push.init(activity, new HashMap<>());
        // Two notifications with different ids check that each keeps its own text and intent,
        // rather than the second replacing the first.
        for (int id = 1; id <= 2; id++) {
            Map<String, Object> data = new HashMap<>();
            data.put("id", id);
            data.put("title", "Title " + id);
            data.put("content", "Text " + id);
            data.put("icon_id", android.R.drawable.ic_dialog_info);
            data.put("intent", new Intent(activity, Activity.class).putExtra("n", id));
            push.sendLocalBroadcast(data);
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        for (int id = 1; id <= 2; id++) {
            Notification notification = notifications.getNotification(id);
            assertEquals("Title " + id, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Text " + id, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Each notification's channel must exist on the manager.
            assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
            // The content intent must carry the intent given for that id, told apart by its n
            // extra.
            assertEquals(id, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("n", 0));
        }
    }
}
