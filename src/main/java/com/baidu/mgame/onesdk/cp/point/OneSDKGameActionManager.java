/*
 * Routes a statistics map by its "type_track" value: 2 sends it to BiActionPoint, and every other
 * value is only logged as an error.
 */
package com.baidu.mgame.onesdk.cp.point;

import android.content.Context;

import com.baidu.mgame.onesdk.utils.LogUtils;

import java.util.Map;

public class OneSDKGameActionManager {
    public static final int Bi_Tracking = 2;//sdk BI 统计

    /**
     * 上报点数据
     */
    public static void gameActionStatistics(Context context, Map<String, Object> map) {
        // "type_track" must be present and an Integer, or unboxing throws; the key is removed from
        // the caller's map so it is not reported as data.
        int trackingType = (int) map.get("type_track");
        map.remove("type_track");
        if (trackingType == Bi_Tracking) {
            BiActionPoint.gameActionStatistics(map);
        } else {
            LogUtils.e("dataStatistics", "上报类型错误");
        }
    }
}
