/*
 * Turns parameters into JSON request bodies: an order request with renamed fields, a generic
 * request copying the whole map plus the device OAID, and a crash upload whose body is the stored
 * log file's text. The methods keep no state and may be called in any order.
 */
package com.baidu.mgame.onesdk.json;

import android.content.Context;

import com.baidu.mgame.onesdk.crash.FileStorage;
import com.baidu.mgame.onesdk.utils.UtilTool;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONBuilder {

	/**
	 * Renames SDK keys to server fields, e.g. gameKey to appid and userId to uid. Android's
	 * JSONObject removes a key when put gets null, so an absent parameter omits its field, except
	 * cpsid, ext and adId, which default to "0", "" and "".
	 */
	public String buildGetOrderId(Map<String, String> params) {
		JSONObject json;
		json = new JSONObject();
		String result = "";
		try {
			json.put("appid", params.get("gameKey"));
			json.put("appkey", params.get("appKey"));
			json.put("orderid", params.get("orderNo"));
			json.put("imei", params.get("imei"));
			json.put("productcode", params.get("productcode"));
			json.put("productname", params.get("productname"));
			json.put("uid", params.get("userId"));
			json.put("payfee", params.get("payfee"));
			json.put("token", params.get("userToken"));
			json.put("subchannel", params.get("subchannel"));
			json.put("channel", params.get("channel"));
			if (params.containsKey("serverId")) {
				json.put("cpsid", params.get("serverId"));
			} else {
				json.put("cpsid", "0");
			}
			if (params.containsKey("ext")) {
				json.put("ext", params.get("ext"));
			} else {
				json.put("ext", "");
			}

			if (params.containsKey("adId")) {
				json.put("adId", params.get("adId"));
			} else {
				json.put("adId", "");
			}
			// These four fields are sent only when supplied, with no default.
			if (params.containsKey("age")) {
				json.put("age", params.get("age"));
			}

			if (params.containsKey("hasAdult")) {
				json.put("hasAdult", params.get("hasAdult"));
			}
			if (params.containsKey("unionid")) {
				json.put("unionid", params.get("unionid"));
			}
			if (params.containsKey("birthday")) {
				json.put("birthday", params.get("birthday"));
			}
			result = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public String buildSimpleRequest(Map<String, String> params) {
		JSONObject jobj = new JSONObject();
        try {
        	java.util.Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        	Map.Entry<String, String> entry;
        	while (iter.hasNext()) {
        		entry = iter.next();
        		jobj.put(entry.getKey(), entry.getValue());
        	}
        	// Put after the copy, so it replaces any caller-supplied oaid.
        	jobj.put("oaid", UtilTool.getOAID());
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return jobj.toString();
	}

    public String buildUploadCrash(Context ctx) {
        File mFile = FileStorage.getInstance(ctx).getUploadLogFile();
        return FileStorage.getInstance(ctx).readFile(mFile);
    }
}
