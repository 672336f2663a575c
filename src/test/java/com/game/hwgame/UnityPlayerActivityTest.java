/*
 * Robolectric tests of the game activity against the SDK server and the recording versions of the
 * analytics, billing and Unity classes. Each test launches the activity, sends messages through
 * UnityToAndroidMessage as the game would, and checks what reached UnityPlayer.messages, the
 * server's request log, or the recorded calls. reset clears the shared static records before each
 * test. The server log is read as counts and differences from a starting point, since it may
 * already hold requests from earlier tests. The last test drives the whole app through GameConsole
 * with a scripted input.
 */
package com.game.hwgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.baidu.mgame.onesdk.Config;
import com.baidu.mgame.onesdk.OneSDK;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import sdkserver.AccountRoutes;
import sdkserver.AdRoutes;
import sdkserver.OneSdkRoutes;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * In these tests each caching pass answers this twice: "1" then "0" when caching succeeds, and
     * "1" twice when it fails.
     */
    private static final String CACHE = "OnAndroidADCacheVideoCallBack";
    /**
     * Counts from the server's log are compared as differences, such as inits + 1 and asked + 1,
     * not as absolute values.
     */
    private final SdkServer server = SdkServer.start();
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity game;
    private int eventsBefore;

    @Before
    public void reset() {
        UnityPlayer.messages.clear();
        Adjust.tracked.clear();
        BillingClient.reset();
        OneSdkRoutes.popups = false;
        AccountRoutes.refuseOrder = 0;
        AdRoutes.adCode = 0;
        // Position in the analytics log where this test's events begin; biEvent scans from here.
        eventsBefore = server.requests("alonedudailog").size();
    }

    /** Launches the game as Android does, and waits for OneSDK's init to open the login choice. */
    private void launch(boolean obb) throws Exception {
        GameConsole.placeObb(RuntimeEnvironment.getApplication(), obb);
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        game = controller.get();
        // Returns only once the login dialog shows, meaning the init work queued on the looper has
        // run.
        until(() -> loginChoice() != null);
    }

    private static Dialog loginChoice() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Recognised by R.id.button_google; only the newest dialog is checked, so an older one
        // behind it does not count.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.button_google) != null ? dialog : null;
    }

    private void send(int sendType, String message, String callback) {
        game.UnityToAndroidMessage(sendType, message, callback);
    }

    /** Runs the main looper, its clock too, until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms of looper time plus 10 ms of real sleep, giving other threads
        // time to progress; about ten seconds in all before failing.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Waits for the next UnitySendMessage to that method and returns its value. */
    private static String unity(String method) throws InterruptedException {
        String[] value = new String[1];
        until(() -> {
            synchronized (UnityPlayer.messages) {
                for (Iterator<String[]> it = UnityPlayer.messages.iterator(); it.hasNext(); ) {
                    String[] message = it.next();
                    // Removing the matched message consumes it, so two calls with the same method
                    // read two successive values, as the paired "1" and "0" checks rely on.
                    if (message[1].equals(method)) {
                        it.remove();
                        value[0] = message[2];
                        return true;
                    }
                }
                return false;
            }
        });
        return value[0];
    }

    /** Waits for the game-analytics event of that name that this test sent, decoded. */
    private JSONObject biEvent(String actionName) throws Exception {
        String[] found = new String[1];
        until(() -> {
            List<SdkServer.Request> events = server.requests("alonedudailog");
            // data is Base64 of a JSON object and is matched on the exact "action_name":"<name>"
            // text; the last match in the scan wins.
            for (SdkServer.Request request : events.subList(eventsBefore, events.size())) {
                String data = new String(Base64.getDecoder().decode(request.params().get("data")), StandardCharsets.UTF_8);
                if (data.contains("\"action_name\":\"" + actionName + "\"")) {
                    found[0] = data;
                }
            }
            return found[0] != null;
        });
        return new JSONObject(found[0]);
    }

    private static List<String> adjustTokens() {
        // The stream is read while holding the list's monitor.
        synchronized (Adjust.tracked) {
            return Adjust.tracked.stream().map(event -> event.eventToken).collect(Collectors.toList());
        }
    }

    @Test
    public void launchShowsTheSplashInitsTheSdksAndCachesTheFirstVideo() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        assertEquals(Config.channelName, GlobalApplication.stChannel);
        assertTrue(TalkingDataGA.records.stream().anyMatch(r -> r.startsWith("init ") && r.endsWith(" " + Config.channelName)));
        launch(true);
        // With the OBB in place the single child of the Unity view is the splash image; without
        // it, it is unitysmall.
        assertEquals(1, game.mUnityPlayer.getChildCount());
        assertEquals(R.drawable.splash, shadowOf(((ImageView) game.mUnityPlayer.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals("1", unity(CACHE));
        assertEquals("0", unity(CACHE));
        game.removeSplashView();
        assertEquals(0, game.mUnityPlayer.getChildCount());

        // A second launch in the same test; placeObb(false) deletes the file first, so the other
        // splash is chosen.
        launch(false);
        assertEquals(1, game.mUnityPlayer.getChildCount());
        assertEquals(R.drawable.unitysmall, shadowOf(((ImageView) game.mUnityPlayer.getChildAt(0)).getDrawable()).getCreatedFromResId());
        game.removeSplashView();
        assertEquals(0, game.mUnityPlayer.getChildCount());
    }

    @Test
    public void pricesComeOrderedByProductNumberWithTheSubscriptionStates() throws Exception {
        launch(false);
        BillingClient.own(game.getPackageName(), "129");
        send(2, "", "Prices");
        String[] prices = unity("Prices").split("\\|");
        // 35 prices separated by '|', the first four in product order.
        assertEquals(35, prices.length);
        assertEquals(Arrays.asList("$0.99", "$4.99", "$9.99", "$2.99"), Arrays.asList(prices).subList(0, 4));
        unity("PricesSubsStatus");
        // Waits for both acknowledgements before asking again, so the second status reflects them.
        until(() -> BillingClient.acknowledged.size() == 2);
        send(2, "", "Prices");
        // month, then week ("0" unless another test of this device bought it)
        assertTrue(unity("PricesSubsStatus").matches("1\\|[01]"));
    }

    @Test
    public void payCarriesThePlayerInfoAndEndsUnpaidOrDelivered() throws Exception {
        launch(false);
        // Type 1 sets the player's name and date, which the order's ext field then starts with as
        // "hero-20200101-".
        send(1, "hero|20200101", "");
        send(0, "3", "OnPay");
        // Without a delivered purchase, paying for product 3 ends in failCallBack with "133".
        assertEquals("133", unity("failCallBack"));
        List<SdkServer.Request> orders = server.requests("genOnesdkOrderId");
        JSONObject order = new JSONObject(orders.get(orders.size() - 1).body);
        assertTrue(order.getString("ext").startsWith("hero-20200101-"));

        BillingClient.deliverNextPurchase();
        send(0, "3", "OnPay");
        String paid = unity("OnPay");
        orders = server.requests("genOnesdkOrderId");
        // A paid order answers "<value>|<orderid>", with the id taken from the latest
        // genOnesdkOrderId request.
        assertEquals("133|" + new JSONObject(orders.get(orders.size() - 1).body).getString("orderid"), paid);
    }

    @Test
    public void biEventsReachTheServerTalkingDataAndAdjust() throws Exception {
        launch(false);
        send(1, "hero|20200101", "");
        // One type-3 event reaches the server log, TalkingData's onEvent and Adjust's token at
        // index 4.
        send(3, "Event|Jinru_zhuxian_0-1-0", "");
        JSONObject event = biEvent("Jinru_zhuxian_0-1-0");
        assertEquals("Event", event.getString("action"));
        assertEquals("hero", event.getString("uid"));
        assertEquals("1.0", event.getString("ver"));
        assertEquals(Config.channelName, event.getString("channel"));
        assertTrue(TalkingDataGA.records.contains("onEvent Jinru_zhuxian_0-1-0"));
        assertTrue(adjustTokens().contains(UnityPlayerActivity.adjustKey[4]));

        // Extra name and value pairs become string entries of action_result: "level|3" gives
        // {"level":"3"}.
        send(3, "Event|Pass|level|3", "");
        assertEquals("3", biEvent("Pass").getJSONObject("action_result").getString("level"));
        send(3, "Event|Star|level|3|stars|2", "");
        assertEquals("2", biEvent("Star").getJSONObject("action_result").getString("stars"));
    }

    @Test
    public void adjustTalkingDataAndMapEvents() throws Exception {
        launch(false);
        // Launching tracks events of its own, which are awaited and cleared so only the six sends
        // are compared.
        until(() -> !Adjust.tracked.isEmpty());
        Adjust.tracked.clear();
        for (int i = 0; i <= 5; i++) {
            send(4, String.valueOf(i), "");
        }
        // Type 4 with values 0 through 5 tracks adjustKey[0] through adjustKey[5] in order, and
        // the whole array must match.
        assertEquals(Arrays.asList(UnityPlayerActivity.adjustKey), adjustTokens());

        send(1, "climber|20200101", "");
        send(5, "1|5", "");
        // A lower level after 5 leaves the account at 5.
        send(5, "1|3", "");
        assertEquals(5, TDGAAccount.setAccount("climber").getLevel());
        // Type 5 codes 2, 3 and 4 begin, complete and fail a mission (4 also carries a node); type
        // 8 "Map|shop" records onEvent Map {shop=1}.
        send(5, "2|m1", "");
        send(5, "3|m1", "");
        send(5, "4|m2|node7", "");
        send(8, "Map|shop", "");
        List<String> records = TalkingDataGA.records;
        assertEquals(Arrays.asList("mission onBegin m1", "mission onCompleted m1", "mission onFailed m2 node7", "onEvent Map {shop=1}"),
                records.subList(records.size() - 4, records.size()));
    }

    @Test
    public void androidInfo() throws Exception {
        launch(false);
        send(6, "", "Info");
        assertEquals("1.0|" + game.getIMEI() + "|" + Config.channelName + "|35|US", unity("Info"));
    }

    @Test
    public void loginMessageRunsTheInitAgain() throws Exception {
        launch(false);
        Dialog first = loginChoice();
        // Dismissed first so the wait below needs a different, newly shown dialog.
        first.dismiss();
        int inits = server.requests("initPopConfig").size();
        send(7, "", "");
        until(() -> loginChoice() != null && loginChoice() != first);
        assertEquals(inits + 1, server.requests("initPopConfig").size());
    }

    @Test
    public void videoIsCachedPlayedAndRefreshed() throws Exception {
        launch(true);
        assertEquals("1", unity(CACHE));
        assertEquals("0", unity(CACHE));
        // The ad request count before the refresh; type 12 should add exactly one request and one
        // "1" and "0" pair.
        int asked = server.requests("/ssp/ad").size();
        send(12, "", CACHE);
        assertEquals("1", unity(CACHE));
        assertEquals("0", unity(CACHE));
        assertEquals(asked + 1, server.requests("/ssp/ad").size());

        AdRoutes.adCode = 1; // the caching after the play's close fails: nothing is cached
        // Type 10 plays the video; its answer here is "1", and on the next play "2".
        send(10, "", "Video");
        assertEquals("1", unity("Video"));
        assertEquals("1", unity(CACHE));
        assertEquals("1", unity(CACHE));
        AdRoutes.adCode = 0;
        send(10, "", "Video");
        assertEquals("2", unity("Video"));
        assertEquals("1", unity(CACHE));
        assertEquals("0", unity(CACHE));
    }

    @Test
    public void sdkAnswersReachUnity() throws Exception {
        launch(false);
        // A cancelled purchase answers cancelCallBack, and an order the server refuses with 500
        // answers failCallBack.
        BillingClient.cancelNextPurchase();
        send(0, "3", "OnPay");
        assertEquals("133", unity("cancelCallBack"));
        AccountRoutes.refuseOrder = 500;
        send(0, "4", "OnPay");
        assertEquals("134", unity("failCallBack"));

        // SDK callback code 91 makes the activity finish.
        OneSDK.getInstance().onCallBack(91, "crack");
        until(game::isFinishing);
    }

    @Test
    public void lifecycleReachesTheUnityViewAndTheSdk() throws Exception {
        launch(false);
        controller.pause().resume();
        game.onBackPressed();
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        // windowFocus entries are filtered out so only the lifecycle calls on the Unity view are
        // compared.
        assertEquals(Arrays.asList("start", "resume", "pause", "resume", "pause", "stop", "destroy"),
                game.mUnityPlayer.calls.stream().filter(call -> !call.startsWith("windowFocus")).collect(Collectors.toList()));
        // Reads OneSDK's private billing client by reflection; after destroy it must be null.
        Field billing = OneSDK.class.getDeclaredField("mBillingManager");
        billing.setAccessible(true);
        Field client = billing.getType().getDeclaredField("mBillingClient");
        client.setAccessible(true);
        assertEquals(null, client.get(billing.get(OneSDK.getInstance())));
    }

    @Test
    public void runFromTheStart() throws Exception {
        // With popups on, the privacy and popout dialogs appear and the script has to tap through
        // them.
        OneSdkRoutes.popups = true;
        GameConsole console = new GameConsole();
        UnityPlayerActivity started = console.start(false);
        // Because console waits for a second of silence before each line, every tap runs on a
        // settled screen; "quit" then closes every activity, so the game ends up destroyed.
        console.console(new ByteArrayInputStream(String.join("\n", "tap privacy_agree_btn", "tap popout_close",
                "back", "tap button_google", "6||Info", "quit").getBytes(StandardCharsets.UTF_8)));
        // Checks that the Google login reached loginProxy with the expected account.
        assertTrue(server.requests("loginProxy").stream().anyMatch(request -> request.body.contains("g-local-1001")));
        assertTrue(unity("Info").startsWith("1.0|"));
        assertTrue(started.isDestroyed());
    }
}
