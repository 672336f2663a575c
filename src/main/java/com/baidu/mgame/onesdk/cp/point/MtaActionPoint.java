/*
 * Forwards a game's key-value action data unchanged to the shared MtaModel, which sends it as a
 * Tencent StatService custom event.
 */
package com.baidu.mgame.onesdk.cp.point;

import android.content.Context;

import com.baidu.mgame.onesdk.model.MtaModel;

import java.util.Map;

public class MtaActionPoint {

    public static void gameActionStatistics(Context context, Map<String, Object> data){
        MtaModel.getInstance().mtaTrackCustomKVEvent(context,data);
    }

}
