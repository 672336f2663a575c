/*
 * Converts server response strings into BaseResult objects. The order id, order sign, params sign
 * and privacy parsers share one shape: errno and errmsg become the result's code and content, and
 * the payload is read only when errno is 0. sessionVerification uses different status fields and
 * repacks user info into a new JSON string. buildSimpleResult passes data through unparsed. On a
 * JSONException the stack trace is printed and the partly filled result is returned.
 */
package com.baidu.mgame.onesdk.json;

import com.baidu.mgame.onesdk.model.RequestResultGetOrderId;
import com.baidu.mgame.onesdk.model.RequestResultGetOrderSign;
import com.baidu.mgame.onesdk.model.RequestResultGetParamsSign;
import com.baidu.mgame.onesdk.model.RequestResultGetPrivacyMsg;
import com.baidu.mgame.onesdk.netresponse.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	/**
	 * Code and message come from errno and errmsg; the order id is filled only when errno is 0 and
	 * orderid is present.
	 */
	public static BaseResult parseGetOrderId(String data) {
		RequestResultGetOrderId result = null;
		try {
			result = new RequestResultGetOrderId();
			JSONObject dataJson = new JSONObject(data);

			// 第1部分解析
			int errno = dataJson.getInt("errno");
			String errmsg = dataJson.getString("errmsg");
			result.setmCode(errno);
			result.setmContent(errmsg);
			if (errno != 0) {
				return result;
			} else {

				if (dataJson.has("orderid")) {
					String orderId = dataJson.optString("orderid");
					result.setOrderId(orderId);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same shape as parseGetOrderId, reading orderSign instead of orderid.
	 */
	public static BaseResult parseGetOrderSign(String data) {
		RequestResultGetOrderSign result = null;
		try {
			result = new RequestResultGetOrderSign();
			JSONObject dataJson = new JSONObject(data);

			// 第1部分解析
			int errno = dataJson.getInt("errno");
			String errmsg = dataJson.getString("errmsg");
			result.setmCode(errno);
			result.setmContent(errmsg);
			if (errno != 0) {
				return result;
			} else {

				if (dataJson.has("orderSign")) {
					String orderSign = dataJson.optString("orderSign");
					result.setOrderSign(orderSign);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same shape again, reading loginParams.
	 */
	public static BaseResult parseGetParamsSign(String data) {
		RequestResultGetParamsSign result = null;
		try {
			result = new RequestResultGetParamsSign();
			JSONObject dataJson = new JSONObject(data);

			// 第1部分解析
			int errno = dataJson.getInt("errno");
			String errmsg = dataJson.getString("errmsg");
			result.setmCode(errno);
			result.setmContent(errmsg);
			if (errno != 0) {
				return result;
			} else {

				if (dataJson.has("loginParams")) {
					String loginParams = dataJson.optString("loginParams");
					result.setLoginParams(loginParams);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The login check response uses errcode, code and errMsg instead of errno and errmsg; on
	 * success the userinfo object is repacked into a new JSON string held as the result content.
	 */
	public static BaseResult sessionVerification(String data) {
		BaseResult result = new BaseResult();
		try {
			JSONObject dataJson = new JSONObject(data);

			int errcode = dataJson.getInt("errcode");
			int code = dataJson.getInt("code");
			String errMsg = dataJson.getString("errMsg");

			// If errcode or code is non-zero, failure is reported with the non-zero one, errcode
			// first. For example, errcode 0 with code 5 gives code 5 with the error message.
			if (errcode != 0 || code != 0) {
				result.setmCode(errcode != 0 ? errcode : code);
				result.setmContent(errMsg);
				return result;
			} else {

				// Output keys mostly match the input; id becomes uid and tokenMd5 becomes
				// tokenmd5. getString coerces numbers to strings, so a numeric id 123 arrives as
				// "123".
				JSONObject data2Json = new JSONObject();

				// Without userinfo, neither code nor content is set here, so the result keeps
				// whatever a new BaseResult starts with.
				if (dataJson.has("userinfo")) {
					result.setmCode(errcode);
					JSONObject userInfoJson = dataJson
							.getJSONObject("userinfo");
					if (userInfoJson.has("id")) {
						data2Json.put("uid", userInfoJson.getString("id"));
					}
					if (userInfoJson.has("token")) {
						data2Json.put("token",
								userInfoJson.getString("token"));
					}
					if (userInfoJson.has("name")) {
						data2Json.put("name", userInfoJson.getString("name"));
					}
					if (userInfoJson.has("nick")) {
						data2Json.put("nick", userInfoJson.getString("nick"));
					}
					if (userInfoJson.has("avator")) {
						data2Json.put("avator",
								userInfoJson.getString("avator"));
					}
					if (userInfoJson.has("sex")) {
						data2Json.put("sex", userInfoJson.getString("sex"));
					}
					if (userInfoJson.has("area")) {
						data2Json.put("area", userInfoJson.getString("area"));
					}
					if (userInfoJson.has("tokenMd5")) {
						data2Json.put("tokenmd5",
								userInfoJson.getString("tokenMd5"));
					}
					if (userInfoJson.has("expiresin")) {
						data2Json.put("expiresin",
								userInfoJson.getString("expiresin"));
					}
					if (userInfoJson.has("refrestoken")) {
						data2Json.put("refrestoken",
								userInfoJson.getString("refrestoken"));
					}
					if (userInfoJson.has("channelUid")) {
						data2Json.put("channelUid",
								userInfoJson.getString("channelUid"));
					}

					result.setmContent(data2Json.toString());
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static BaseResult parseGetPrivacyMsg(String data) {
		RequestResultGetPrivacyMsg result = null;
		try {
			result = new RequestResultGetPrivacyMsg();
			JSONObject dataJson = new JSONObject(data);

			// 第1部分解析
			int errno = dataJson.getInt("errno");
			String errmsg = dataJson.getString("errmsg");
			result.setmCode(errno);
			result.setmContent(errmsg);
			if (errno != 0) {
				return result;
			} else {
				// optString gives "" when is_open is absent, which matches neither branch, so
				// title, content and url stay unset for that and for any value other than "1".
				result.setIs_open(dataJson.optString("is_open"));
				if ("0".equals(result.getIs_open())) {//不需要弹窗
				}else if ("1".equals(result.getIs_open())) {//弹窗
					result.setTitle(dataJson.optString("title"));
					result.setContent(dataJson.optString("content"));
					result.setUrl(dataJson.optString("url"));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Wraps the raw response unchanged as content with code 0; nothing is parsed, so invalid JSON
	 * is not detected.
	 */
	public static BaseResult buildSimpleResult(String data) {
		BaseResult result = new BaseResult();
		result.setmCode(0);
		result.setmContent(data);

		return result;
	}

}
