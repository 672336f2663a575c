package sdkserver;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in server's answers to OneSDK's login, order, payment and subscription requests.
 * Logins echo the uid and token sent; each order gets a new order id; a Google purchase verifies
 * when the stand-in billing client issued its token; the subscriptions of a device are the
 * subscription purchases verified for its advertising id, each answered with status "1" (active).
 */
public class AccountRoutes {
    /** Options: a non-zero errcode refuses logins; a non-zero errno refuses orders (1055 with the texts below). */
    public static int refuseLogin;
    /** Puts the login refusal into code, with errcode 0, as the server may also answer. */
    public static boolean refuseLoginByCode;
    public static int refuseOrder;
    public static String limitTitleText = "Payment limit";
    public static String limitButtonText = "Got it";
    public static String limitDialogText = "Payments are paused for this account.";
    /** Options: verification of every purchase fails; the subscription query fails (HTTP 500). */
    public static boolean refusePayment;
    public static boolean failSubscriptions;

    private static final AtomicInteger orders = new AtomicInteger();
    private static final Map<String, List<String>> subscriptions = new HashMap<>();

    static void register(SdkServer server) {
        server.route("loginProxy", AccountRoutes::login);
        server.route("genOnesdkOrderId", AccountRoutes::order);
        server.route("payProxy/google", AccountRoutes::verifyGooglePurchase);
        server.route("genUserPubSubInfo", AccountRoutes::subscriptions);
    }

    private static JSONObject body(SdkServer.Request request) throws Exception {
        return request.body == null || request.body.isEmpty() ? new JSONObject(request.params()) : new JSONObject(request.body);
    }

    private static String login(SdkServer.Request request) throws Exception {
        JSONObject sent = body(request);
        String uid = sent.optString("uid");
        String token = sent.optString("token");
        JSONObject answer = new JSONObject();
        if (refuseLogin != 0 || uid.isEmpty() || token.isEmpty()) {
            int refusal = refuseLogin != 0 ? refuseLogin : 2;
            answer.put("errcode", refuseLoginByCode ? 0 : refusal);
            answer.put("code", refuseLoginByCode ? refusal : 0);
            answer.put("errMsg", refuseLogin != 0 ? "login refused" : "uid and token required");
            return answer.toString();
        }
        answer.put("errcode", 0);
        answer.put("code", 0);
        answer.put("errMsg", "");
        answer.put("userinfo", new JSONObject().put("id", uid).put("token", token).put("channelUid", uid));
        return answer.toString();
    }

    private static String order(SdkServer.Request request) throws Exception {
        JSONObject sent = body(request);
        JSONObject answer = new JSONObject();
        if (refuseOrder == 1055) {
            answer.put("errno", 1055);
            answer.put("errmsg", new JSONObject().put("titleText", limitTitleText).put("buttonText", limitButtonText)
                    .put("dialogText", limitDialogText).toString());
        } else if (refuseOrder != 0) {
            answer.put("errno", refuseOrder);
            answer.put("errmsg", "order refused");
        } else {
            answer.put("errno", 0);
            answer.put("errmsg", "ok");
            answer.put("orderid", "OS" + System.currentTimeMillis() + "-" + orders.incrementAndGet() + "-" + sent.optString("productcode"));
        }
        return answer.toString();
    }

    private static String verifyGooglePurchase(SdkServer.Request request) throws Exception {
        JSONObject sent = body(request);
        String token = sent.optString("token");
        if (refusePayment || !BillingClient.isIssued(token)) {
            return "fail: purchase not verified";
        }
        if ("subs".equals(sent.optString("productType"))) {
            synchronized (subscriptions) {
                List<String> ids = subscriptions.computeIfAbsent(sent.optString("adId"), k -> new ArrayList<>());
                if (!ids.contains(sent.optString("productcode"))) {
                    ids.add(sent.optString("productcode"));
                }
            }
        }
        return "success";
    }

    private static String subscriptions(SdkServer.Request request) throws Exception {
        if (failSubscriptions) {
            throw new IllegalStateException("subscription service unavailable");
        }
        JSONObject sent = body(request);
        synchronized (subscriptions) {
            JSONArray states = new JSONArray();
            for (String id : subscriptions.getOrDefault(sent.optString("adId"), new ArrayList<>())) {
                states.put(new JSONObject().put("subscriptionId", id).put("status", "1"));
            }
            return new JSONObject().put("errno", 0).put("subscriptionIds", states).toString();
        }
    }
}
