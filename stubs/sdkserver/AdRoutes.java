package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The stand-in server's answers to the BrideTra ad SDK: the config (each network's placements),
 * the ad answer (which network serves the video) and the reports.
 */
public class AdRoutes {

    /** The networks the server serves from, in the order it falls back after a failed one. */
    static final String[] NETWORKS = {"tradplus", "google", "facebook"};

    /** The network the ad answer names (any name: one the SDK does not take tests its refusal). */
    public static String network = "tradplus";
    /** The code of the config answer; not 0 is an error. */
    public static int configCode = 0;
    /** The code of the ad answer; not 0 is an error. */
    public static int adCode = 0;
    /** A network whose placement ids the server leaves empty, so that its loads fail. */
    public static String emptyPlacement = null;

    static void register(SdkServer server) {
        server.route("/ssp/init", AdRoutes::config);
        server.route("/ssp/ad", AdRoutes::ad);
        server.route("/ssp/report", request -> "{\"code\":0,\"msg\":\"ok\"}");
    }

    /** Banner (0), block (1) and video (4) placements of each network, named after the app. */
    static String config(SdkServer.Request request) throws Exception {
        String app = new JSONObject(request.body).getJSONObject("app").optString("packageName");
        JSONObject dsp = new JSONObject();
        for (String name : NETWORKS) {
            JSONArray items = new JSONArray();
            for (int showType : new int[]{0, 1, 4}) {
                items.put(new JSONObject()
                        .put("show_type", String.valueOf(showType))
                        .put("dsp_app_id", placement(name, showType, app))
                        .put("dsp_app_key", name + "-key-" + app)
                        .put("dsp_limit_time", 5000));
            }
            dsp.put(name, items);
        }
        JSONObject data = new JSONObject().put("oneKeyToken", UUID.randomUUID().toString()).put("dsp", dsp);
        return answer(configCode, data);
    }

    /** The chosen network, or after a failed one (lastTryDsp) the next other network. */
    static String ad(SdkServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.body);
        String app = body.getJSONObject("app").optString("packageName");
        JSONObject adType = body.getJSONObject("adTypeInfo");
        String lastTry = adType.optString("lastTryDsp");
        String chosen = network;
        if (chosen.equals(lastTry)) {
            for (String name : NETWORKS) {
                if (!name.equals(lastTry)) {
                    chosen = name;
                    break;
                }
            }
        }
        int showType = adType.optInt("showType");
        JSONObject data = new JSONObject()
                .put("dsp", chosen)
                .put("appId", placement(chosen, showType, app))
                .put("appKey", chosen + "-key-" + app)
                .put("showType", showType);
        return answer(adCode, data);
    }

    private static String placement(String network, int showType, String app) {
        if (network.equals(emptyPlacement)) {
            return "";
        }
        String kind = showType == 0 ? "banner" : showType == 1 ? "block" : showType == 4 ? "video" : "slot" + showType;
        return network + "-" + kind + "-" + app;
    }

    private static String answer(int code, JSONObject data) throws Exception {
        JSONObject answer = new JSONObject().put("code", code).put("msg", code == 0 ? "ok" : "error " + code);
        return answer.put("data", code == 0 ? data : new JSONObject()).toString();
    }
}
