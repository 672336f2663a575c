/*
 * Wraps Tencent StatService calls behind a lazily created singleton. Custom events are built from
 * a caller's map, registrations send a hashed user id, and payments send a parsed amount.
 */
package com.baidu.mgame.onesdk.model;

import android.content.Context;

import com.baidu.mgame.onesdk.application.BaseApplication;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.Map;
import java.util.Properties;

public class MtaModel{
    private static MtaModel model;

    public static MtaModel getInstance(){
        if(model == null){
            model = new MtaModel();
        }
        return model;
    }

    private MtaModel() {
    }

    public void mtaTrackCustomKVEvent(Context context, Map<String, Object> data) {
        // An event without an "eventId" entry is dropped silently; the id is then removed from the
        // caller's own map so it is not also sent as a property.
        if(data.get("eventId") == null){
            return;
        }
        String eventId = (String) data.get("eventId");
        data.remove("eventId");
        Properties properties = new Properties();
        for (String key : data.keySet()) {
            properties.setProperty(key, String.valueOf(data.get(key)));
        }
        // Set after the copy loop, so a caller-supplied "device_id" entry is overwritten.
        properties.setProperty("device_id", UtilTool.getMid(context));

        // The app key is applied again before every custom event is tracked.
        StatConfig.setAppKey(context,BaseApplication.getMTAKey());
        StatService.trackCustomKVEvent(context, eventId, properties);
    }

    public void mtaRegAccountEvent(Context context, String userId) {
        String accountId = UtilTool.getMD5Str(userId);
        StatService.trackRegAccountEvent(context, accountId, StatConfig.AccountType.MOBILE);
    }

    public void mtaPayAccountEvent(Context context, String orderName, String money) {
        // The money string must parse as a double, or NumberFormatException is thrown; the channel
        // and currency are fixed.
        StatService.trackPayEvent(context, "Alipay",orderName, Double.parseDouble(money), StatConfig.CurrencyType.CNY);
    }

}
