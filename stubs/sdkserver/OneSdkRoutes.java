package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's answers to OneSDK and its analytics: the init popups, the log config,
 * the H5 page after login, the analytics events and the crash upload.
 */
public class OneSdkRoutes {

    /** Whether the init reply lists the privacy, notice and H5 popups (else an empty list). */
    public static boolean popups = false;
    /** PopUpUtil frequency rules of the notice and the H5 page (1 once, 2 every time, 3 daily...). */
    public static int noticeFrequency = 1;
    public static int h5Frequency = 1;
    /** Whether a page is offered after login. */
    public static boolean h5AfterLogin = false;
    /** The SDK log switch that querySdkLogConfig gives. */
    public static boolean logOpen = true;

    public static final String PRIVACY_TITLE = "Privacy Policy";
    public static final String PRIVACY_TEXT = "Please read our 《Privacy Policy》 before you play.";
    public static final String NOTICE_TITLE = "Notice";
    public static final String NOTICE_TEXT = "The servers are open.";

    static void register(SdkServer server) {
        // the crash report, posted to the log host's root (registered first, so that the routes
        // after it take the other paths that end with "/")
        server.route("/", request -> {
            if (!request.host.startsWith("mlog.")) {
                throw new IllegalArgumentException("no route for " + request);
            }
            return ack(new JSONObject(request.body).optString("event"));
        });
        server.route("/pop/initPopConfig", request -> {
            JSONArray list = new JSONArray();
            if (popups) {
                String page = "http://" + request.host + "/onesdk/h5/";
                list.put(new JSONObject().put("is_open", "1").put("title", PRIVACY_TITLE)
                        .put("content", PRIVACY_TEXT).put("url", page + "privacy"));
                list.put(new JSONObject().put("id", 1).put("title", NOTICE_TITLE).put("text", NOTICE_TEXT)
                        .put("url", page + "notice").put("frequency", noticeFrequency));
                list.put(new JSONObject().put("id", 1).put("frequency", h5Frequency)
                        .put("url", page + "before?appkey=" + body(request).optString("onesdkAppkey")));
            }
            return new JSONObject().put("errno", 0).put("list", list).toString();
        });
        server.route("/querySdkLogConfig", request ->
                new JSONObject().put("errno", 0).put("is_open", logOpen ? "1" : "0").toString());
        server.route("/pop/showH5AfterWindow", request -> {
            JSONObject answer = new JSONObject();
            if (h5AfterLogin) {
                answer.put("id", 2).put("frequency", h5Frequency)
                        .put("url", "http://" + request.host + "/onesdk/h5/after?uid=" + body(request).optString("userId"));
            }
            return answer.toString();
        });
        // analytics: GET bilog?ac=..&data=.. and the game's POST action=..&data=..
        server.route("/bilog", request -> ack(request.params().get("ac")));
        server.route("/alonedudailog", request -> ack(request.params().get("action")));
    }

    private static JSONObject body(SdkServer.Request request) throws Exception {
        return new JSONObject(request.body == null || request.body.isEmpty() ? "{}" : request.body);
    }

    private static String ack(String what) throws Exception {
        if (what == null || what.isEmpty()) {
            throw new IllegalArgumentException("nothing to record");
        }
        return new JSONObject().put("errno", 0).put("recorded", what).toString();
    }
}
