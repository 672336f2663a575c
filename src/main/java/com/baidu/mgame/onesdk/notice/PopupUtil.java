/*
 * Shows up to three startup popups one after another (privacy, announcement, H5 page), all parsed
 * from one server JSON string. The three parse methods read entries 0, 1 and 2 of its "list"
 * array. Each check method either shows a non-cancelable PopupCustomDialog or, when PopUpUtil says
 * not to show it, calls its CallBack immediately. Because each next step runs only from the
 * previous step's callback, the popups never overlap. The SDK's initPopupCallBack fires once at
 * the very end of the chain.
 */
package com.baidu.mgame.onesdk.notice;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.mgame.onesdk.OneSDKPopupCallBack;
import com.baidu.mgame.onesdk.model.RequestResultGetNoticePopup;
import com.baidu.mgame.onesdk.model.RequestResultGetPrivacyMsg;
import com.baidu.mgame.onesdk.model.RequestResultH5BeforePopup;
import com.baidu.mgame.onesdk.utils.PopUpUtil;
import com.baidu.mgame.onesdk.utils.ViewUtils;

import org.json.JSONObject;

/*
 * 功能：弹框工具
 */
public class PopupUtil {

    /**
     * 依次展示三个弹框：1、隐私保护 2、公告弹框 3、h5弹框
     *
     * @param oneSDKAbstract sdk回调
     * @param activity       当前activity
     * @param responseString 服务器响应公告 隐私保护 h5的 json数据
     */
    public static void showPopup(final OneSDKPopupCallBack oneSDKAbstract, final Activity activity,
                                 String responseString) {
        // All three are parsed up front. A missing or broken entry yields an object with defaults
        // rather than an exception, so the chain still runs.
        final RequestResultGetPrivacyMsg privacy = parsePrivacyPop(responseString); // 隐私
        final RequestResultGetNoticePopup notice = parseNoticePop(responseString); // 公告
        final RequestResultH5BeforePopup h5Before = parseH5BeforePop(responseString); // h5
        checkPrivacyProtectionVersion(activity, privacy, new CallBack() {
            @Override
            public void onCallBack() {
                checkNoticePopup(activity, notice, new CallBack() {
                    @Override
                    public void onCallBack() {
                        // The H5 step is skipped when its url is empty or the frequency check
                        // refuses. In both cases the chain finishes by notifying the SDK directly.
                        if (!TextUtils.isEmpty(h5Before.getUrl())
                                && PopUpUtil.checkShowPopup(
                                activity, PopUpUtil.H5BEFOREPOPUP_TYPE, h5Before.getId(),
                                h5Before.getFrequency())) {
                            // The show is recorded with the current time before the web view
                            // opens, whether or not the user later closes it.
                            PopUpUtil.pushH5BeforePopup(activity, h5Before.getId(), System.currentTimeMillis(),
                                    h5Before.getFrequency());
                            ViewUtils.showH5WebViewDialog(activity, h5Before.getUrl(), new H5ShowCallBack() {
                                @Override
                                public void onCancelShow() {
                                    if (oneSDKAbstract != null) {
                                        oneSDKAbstract.initPopupCallBack();
                                    }
                                }
                            });
                        } else {
                            if (oneSDKAbstract != null) {
                                oneSDKAbstract.initPopupCallBack();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 解析隐私保护数据类
     */
    public static RequestResultGetPrivacyMsg parsePrivacyPop(String response) {
        // If the JSON is invalid or "list" is missing, the exception is swallowed and an object
        // with default fields is returned. Fields missing from the entry read as "" through
        // optString.
        RequestResultGetPrivacyMsg result = new RequestResultGetPrivacyMsg();
        try {
            JSONObject jsonObject = new JSONObject(response);
            jsonObject = jsonObject.optJSONArray("list").getJSONObject(0); // 隐私保护对象
            result.setIs_open(jsonObject.optString("is_open"));
            result.setTitle(jsonObject.optString("title"));
            result.setContent(jsonObject.optString("content"));
            result.setUrl(jsonObject.optString("url"));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 解析公告数据类
     */
    public static RequestResultGetNoticePopup parseNoticePop(String response) {
        RequestResultGetNoticePopup result = new RequestResultGetNoticePopup();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Index 1 throws when the list has fewer than two entries; the caught exception leaves
            // result unfilled. A missing "id" becomes -1, and a missing "frequency" becomes 0.
            jsonObject = jsonObject.optJSONArray("list").getJSONObject(1); // 公告对象
            result.setId(jsonObject.optInt("id", -1));
            result.setTitle(jsonObject.optString("title"));
            result.setText(jsonObject.optString("text"));
            result.setUrl(jsonObject.optString("url"));
            result.setFrequency(jsonObject.optInt("frequency"));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 解析h5的数据类
     */
    public static RequestResultH5BeforePopup parseH5BeforePop(String response) {
        RequestResultH5BeforePopup result = new RequestResultH5BeforePopup();
        try {
            JSONObject jsonObject = new JSONObject(response);
            jsonObject = jsonObject.optJSONArray("list").getJSONObject(2); // h5对象
            // Unlike the notice, a missing "id" here becomes 0, and a missing "frequency" becomes
            // 0.
            result.setId(jsonObject.optInt("id"));
            result.setFrequency(jsonObject.optInt("frequency"));
            result.setUrl(jsonObject.optString("url"));

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 隐私保护弹出
     *
     * @param activity 当前Activity
     * @param msg      隐私保护数据
     * @param callBack 回调
     */
    public static void checkPrivacyProtectionVersion(Activity activity, final RequestResultGetPrivacyMsg msg,
                                                     final CallBack callBack) {
        // The displayed state is stored before the dialog appears. Because the dialog is not
        // cancelable, the back key cannot skip it, and the chain resumes only through its buttons.
        if (PopUpUtil.checkShowPrivacyProtection(activity, msg.getIs_open())) {
            PopUpUtil.pushPrivacyProtectionContent(activity, true);
            PopupCustomDialog customDialog = new PopupCustomDialog(activity);
            customDialog.setCancelable(false);
            customDialog.setContentView(customDialog.setRootView(PopupCustomDialog.PRIVACY, msg.getTitle(),
                    msg.getContent(), msg.getUrl()));
            customDialog.setDialogCallBack(new PopupCustomDialog.DialogCallBack() {
                @Override
                public void onCallBack() {
                    callBack.onCallBack();
                }
            });
            customDialog.show();
        } else {
            callBack.onCallBack();
        }
    }

    /**
     * 公告弹框
     *
     * @param activity 当前Activity
     * @param msg      公告数据类
     * @param callBack 回调
     */
    public static void checkNoticePopup(Activity activity, final RequestResultGetNoticePopup msg,
                                        final CallBack callBack) {
        // Uses the same show-record-then-display order as the H5 step, keyed by the notice id and
        // its frequency.
        if (PopUpUtil.checkShowPopup(activity, PopUpUtil.NOTICEPOPUP_TYPE, msg.getId(), msg.getFrequency())) {
            PopUpUtil.pushNoticePopup(activity, msg.getId(), System.currentTimeMillis(), msg.getFrequency());
            PopupCustomDialog customDialog = new PopupCustomDialog(activity);
            customDialog.setCancelable(false);
            customDialog.setContentView(customDialog.setRootView(PopupCustomDialog.NOTICEPOPUP, msg.getTitle(),
                    msg.getText(), msg.getUrl()));
            customDialog.setDialogCallBack(new PopupCustomDialog.DialogCallBack() {
                @Override
                public void onCallBack() {
                    callBack.onCallBack();
                }
            });
            customDialog.show();
        } else {
            callBack.onCallBack();
        }
    }

    /**
     * Package-private step continuation used only to chain the popups. H5ShowCallBack is public
     * because the web view helper in ViewUtils takes it.
     */
    interface CallBack {
        void onCallBack();
    }

    public interface H5ShowCallBack {
        void onCancelShow();
    }
}
