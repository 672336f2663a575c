/*
 * Turns an event map into a JSON object tagged with reporter "onesdk" and passes it to
 * PointUtils.dataStatisticsForGame, using the map's "action" value as the event name.
 */
package com.baidu.mgame.onesdk.cp.point;

import com.baidu.mgame.onesdk.utils.PointUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BiActionPoint {//数据上报结构 json

    public BiActionPoint() {
    }


    public static void gameActionStatistics(Map<String, Object> map) {
        // The "action" value must be a String or absent, which gives a null event; the entry also
        // stays in the JSON payload.
        String event = (String) map.get("action");
        PointUtils.dataStatisticsForGame(event, map2Json(map));
    }

    private static JSONObject map2Json(Map<String, Object> data) {
        JSONObject json = new JSONObject();
        try {
            Iterator<String> keys = data.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                json.put(key, data.get(key));
            }
            // Put after the copy loop, so it overwrites any "reporter" key the map carried; e.g.
            // {action=login, reporter=x} becomes {"action":"login","reporter":"onesdk"}.
            json.put("reporter", "onesdk");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
