/*
 * Routes a response string to the parser chosen by its request tag and returns that parser's
 * result.
 */
package com.baidu.mgame.onesdk.json;

import com.baidu.mgame.onesdk.netresponse.BaseResult;
import com.baidu.mgame.onesdk.utils.LogUtils;

public final class JsonHelper {
	public static BaseResult parserWithTag(int tag, String data) {
		BaseResult result;
		switch (tag) {
			case 1001 : // order id
				result = JSONParser.parseGetOrderId(data);
				break;
			case 1003 : // login session verification
				// Only the length is logged, so the login payload itself does not reach the log.
				LogUtils.e("login data length=" + (data == null ? 0 : data.length()));
				result = JSONParser.sessionVerification(data);
				break;
			case 1005 : // raw response passed through
				result = JSONParser.buildSimpleResult(data);
				break;
			case 1006 : // order sign
				result = JSONParser.parseGetOrderSign(data);
				break;
			case 1007 : // login params sign
				result = JSONParser.parseGetParamsSign(data);
				break;
			case 1008 : // privacy message
				result = JSONParser.parseGetPrivacyMsg(data);
				break;
			default :
				// Tags without a case, such as 1002 or 1004, give null, so callers must check
				// before use.
				result = null;
		}
		return result;
	}
}
