/*
 * Runs the anti-addiction and real-name checks as a chain of server requests through
 * getVerifiedDataFromServer, and each JSON reply decides whether to start timing through
 * certSingleManager or AddictionUtils, stop it, or show a web dialog. preventAddictionData must
 * run first, because it registers with EventBus and creates spInstance and certSingleManager,
 * which the later paths dereference. One chain is certificationStateServers, then
 * getIdentityInfoServers, then getGameState or getGameUserPlayTime; the other is
 * getVerifiedIsOpen, then getCertificationInfo, then getGameUserPlayTime, then openChannelPrevent.
 * Age, level and unionid live in fields and in preferences keyed by channel and uid, so setSPUid
 * should come before them. Heartbeats come from EventBus polling events and a minute-tick
 * receiver, and onDestroy releases both.
 */
package com.baidu.mgame.onesdk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mgame.onesdk.OneSDKAbstract;
import com.baidu.mgame.onesdk.callbacks.OneSdkFunListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.certification.CertSingleManager;
import com.baidu.mgame.onesdk.certification.PromptCertDialog;
import com.baidu.mgame.onesdk.model.MessageEvent;
import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.utils.AddictionUtils;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.SharedPreferencesHelperUtil;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.baidu.mgame.onesdk.utils.ViewUtils;
import com.baidu.mgame.onesdklib.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses activity, data, the channel and version getters, getVerifiedDataFromServer and onCallBack
 * inherited from OneSDKAbstract.
 */
public class PreventAddictionManager extends OneSDKAbstract {
    private static final String TAG = PreventAddictionManager.class.getSimpleName();
    private static final String TAG_ADDI = TAG + "-ADDICTION";
    // Channels treated as single-player games
    private static String[] SINGLE_GAME_CHANNEL = {"oppo_single"};
    /**
     * Null until preventAddictionData runs; every setSP and getSP method dereferences it.
     */
    private SharedPreferencesHelperUtil spInstance;

    // single-player game certification
    private CertSingleManager certSingleManager;
    /**
     * Holds the most recent local pay-limit dialog so its confirm button can dismiss it; each
     * showLocalDialogPayLimit call overwrites it.
     */
    private PromptCertDialog promptDialog;

    /**
     * Empty until setSPUid sets it, or until certificationStateServers fills it with the device
     * id; it is part of every preference key and most request bodies.
     */
    private String uid = "";
    /**
     * Sent only by getCertificationInfo.
     */
    private String mToken = "";
    // Anti-Addiction related
    public String mUnionid = "";
    /**
     * -1 means no age known yet; setSPAge keeps this field and the stored preference equal.
     */
    public int mAge = -1;
    /**
     * Level code: -1 not real-named, 1 adult, 2 to 4 minor bands, the same codes transformAge
     * returns and getCertificationInfo switches on.
     */
    public int mHasAdult = -1;
    // Extra data sent with the certification request
    public String Special_json = "";

    /**
     * Key prefixes; the full key is prefix, channel and uid joined by underscores, e.g. "age_" +
     * channel + "_" + uid.
     */
    private String spAge = "age";
    private String spHasAdult = "hasAdult";
    private String spUnionid = "unionid";
    // Birthday tag used when the user has not been verified
    public final String NO_VERIFIED = "NO_VERIFIED";

    /**
     * True while mTimeReceiver is registered; it keeps registerTimeBc from registering twice and
     * unRegisterTimeBc from unregistering a receiver Android does not hold, which would throw
     * IllegalArgumentException.
     */
    private boolean mReceiverTag = false;
    /**
     * Picks which heartbeat the 22:00 tick sends; it is set only when the receiver is registered,
     * so the first caller's state holds until unRegisterTimeBc.
     */
    private int mTimeState = 0;
    private final int netGameState = 1;
    private final int singleGameState = 2;

    /**
     * init Prevent Addiction real-name information
     */
    public void preventAddictionData() {
        // EventBus throws if the same subscriber registers twice, so repeated init calls are
        // guarded here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must be created before anything reads or writes the SP values below.
        spInstance = SharedPreferencesHelperUtil.getInstance(activity);
        initGameCertificationInfo();
    }

    private void initGameCertificationInfo() {
        // Each call builds a new CertSingleManager, replacing any earlier one and its open tag.
        certSingleManager = new CertSingleManager(activity);
        certSingleManager.initData(getSdkChannel());
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("appId", (String) data.get("appKey"));
        stringMap.put("channel", getSdkChannel());
        stringMap.put("subchannel", getSubSdkChannel());
        stringMap.put("sdkver", getSdkVersion());
        certSingleManager.setWebDialogParams(stringMap);
        // The values are passed as they are; their units are whatever CertSingleManager defines.
        certSingleManager.setDelayTime(1);
        certSingleManager.setCycleTime(180);
    }

    /**
     * GET whether need to enable the anti-Addiction function
     * @param birthTag birthday, or NO_VERIFIED when the user is not verified
     */
    public void getVerifiedIsOpen(final String birthTag) {
        // The request has no fields of its own; only what getVerifiedDataFromServer adds is sent.
        Map<String, String> parameters = new HashMap<String, String>();
        getVerifiedDataFromServer(parameters, NConstants.GET_VERIFIEDISOPEN, new OneSdkHttpListener() {
            @Override
            public void onResponse(int httpCode, String content) {
                LogUtils.i(content);
                try {
                    JSONObject rootObject = new JSONObject(content);
                    // optInt yields 0 for a missing key, so a reply without errno counts as
                    // success, and one without is_need_verify counts as off.
                    int errno = rootObject.optInt(
                            "errno");
                    int is_need_verify = rootObject.optInt("is_need_verify");

                    if (errno == 0) {
                        // Only 1 acts here; any other value leaves the open tag as it was and
                        // starts nothing.
                        if (is_need_verify == 1) {// Turn on the Automatic anti-Addiction function
                            certSingleManager.setOpenTag(true);

                            // birthTag must be non-null; the NO_VERIFIED tag skips the server
                            // lookup and starts single-game timing from the cached level.
                            if (birthTag.equals(NO_VERIFIED)) {
                                registerTimeBc(singleGameState);
                                // -1 is passed as the duration, the same value the offline and
                                // not-real-named paths use.
                                certSingleManager.startCertSingle(-1, getSPHasAdult());
                            } else {
                                getCertificationInfo(birthTag);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                LogUtils.e("getVerifiedIsOpen code is " + code + " errorMessage=" + errorMessage);
                // When the error is 1001 and the device is offline, timing still starts locally
                // from the level stored on an earlier run, which is -1 if none was stored.
                if (code == 1001 && (!UtilTool.isNetworkAvailable(activity))) {
                    registerTimeBc(singleGameState);
                    certSingleManager.startCertSingle(-1, getSPHasAdult());
                }
            }
        });
    }

    /**
     * GET real-name information, anti-Addiction related
     */
    public void getCertificationInfo(String birthday) {
        Map<String, String> parameters = new HashMap<String, String>();

        // Token and uid are sent as they stand, even if still empty.
        parameters.put("token", this.mToken);
        parameters.put("uid", uid);
        // Birthday and Special_json are added only when non-empty, so an empty value is left out
        // rather than sent blank.
        if (!TextUtils.isEmpty(birthday)) {
            parameters.put("birthday", birthday);
        }
        if (!TextUtils.isEmpty(Special_json)) {
            parameters.put("Special_json", Special_json);
        }

        getVerifiedDataFromServer(parameters, NConstants.GET_CERTIFICATIONINFO, new OneSdkHttpListener() {
            @Override
            public void onResponse(int httpCode, String content) {
                LogUtils.i(content);
                try {
                    JSONObject rootObject = new JSONObject(content);
                    int errno = rootObject.optInt("errno");
                    // getString throws when errmsg is absent, so such a reply is dropped in the
                    // catch even if errno is 0.
                    String errmsg = rootObject.getString("errmsg");
                    if (errno == 0) {
                        mHasAdult = rootObject.optInt("hasAdult");
                        mAge = rootObject.optInt("age");
                        mUnionid = rootObject.getString("unionid");

                        // Fields and preferences are updated before the switch, so later
                        // getSPHasAdult calls see the new level.
                        setSPAge(mAge);
                        setSPHasAdult(mHasAdult);
                        setSPUnionid(mUnionid);
                        // Levels other than -1, 1, 2, 3 and 4, such as 0 when hasAdult is missing,
                        // fall through the switch and do nothing.
                        switch (mHasAdult) {
                            case -1:// no real
                                registerTimeBc(singleGameState);
                                // Here mHasAdult is -1, so this matches what getSPHasAdult now
                                // returns.
                                certSingleManager.startCertSingle(-1, mHasAdult);
                                break;
                            case 1:// adult
                                AddictionUtils.getInstance(activity).stopAntiAddiction();
                                break;
                            case 2:// teenager
                            case 3:// child
                            case 4:// child
                                // Minors go on to the play-time query, which decides between
                                // timing, curfew and time-limit dialogs.
                                getGameUserPlayTime();
                                break;
                        }
                    } else {
                        LogUtils.e(TAG_ADDI, "errorNo=" + errno + " errmsg=" + errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                LogUtils.e("getCertificationInfo code is " + code + " errorMessage=" + errorMessage);
            }
        });
    }

    /**
     * GET the player's cumulative number of games or cumulative online time
     */
    public void getGameUserPlayTime() {
        Map<String, String> parameters = new HashMap<String, String>();
        // mUnionid must already be set by getCertificationInfo or getIdentityInfoServers;
        // otherwise an empty unionid is sent.
        parameters.put("unionid", mUnionid);
        parameters.put("uid", uid);

        getVerifiedDataFromServer(parameters, NConstants.GET_ONLINE_TIME, new OneSdkHttpListener() {
            @Override
            public void onResponse(int httpCode, String content) {
                LogUtils.i(content);
                try {
                    JSONObject rootObject = new JSONObject(content);
                    int errno = rootObject.optInt("errno");

                    if (errno == 0) {
                        // is_use codes: 0 curfew, 1 still allowed, 2 time used up; values that
                        // match none of them do nothing.
                        int is_use = rootObject.optInt("is_use");
                        int total_duration = rootObject.optInt("total_duration");
                        switch (is_use) {
                            case 0:// Show web curfew rules
                                showWebDialogPeriodLimit();
                                AddictionUtils.getInstance(activity).stopAntiAddiction();
                                break;
                            case 1:// Open anti-Addiction
                                // total_duration, 0 when missing, becomes the starting duration
                                // for single-game timing; the net-game branch ignores it.
                                openChannelPrevent(total_duration);
                                break;
                            case 2:// Show the web anti-Addictioning dialog
                                showWebDialogTimeLimit();
                                AddictionUtils.getInstance(activity).stopAntiAddiction();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                LogUtils.e("getGameUserPlayTime code is " + code + " errorMessage=" + errorMessage);
            }
        });
    }

    /**
     * KEEP POST anti-Addiction heartbeat - anti-addiction usage time
     */
    public void updateOnlineTime() {
        // Heartbeat request, sent for polling events with customMsg "3" and from the 22:00 tick in
        // net-game state.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("unionid", mUnionid);
        parameters.put("uid", uid);

        getVerifiedDataFromServer(parameters, NConstants.ONLINE_TIME, new OneSdkHttpListener() {
            @Override
            public void onResponse(int httpCode, String content) {
                LogUtils.i(content);
                try {
                    JSONObject rootObject = new JSONObject(content);
                    int errno = rootObject.optInt("errno");

                    if (errno == 0) {
                        int is_use = rootObject.optInt("is_use");

                        switch (is_use) {
                            case 0:// Show web curfew rules
                                showWebDialogPeriodLimit();
                                AddictionUtils.getInstance(activity).stopAntiAddiction();
                                break;
                            // Nothing to do while play is allowed; the next heartbeat checks
                            // again.
                            case 1:// still allowed to play
                                break;
                            case 2:// Show the web anti-Addictioning dialog
                                showWebDialogTimeLimit();
                                AddictionUtils.getInstance(activity).stopAntiAddiction();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                LogUtils.e("updateOnlineTime code is " + code + " errorMessage=" + errorMessage);
            }
        });
    }

    /**
     * GET whether to enable the anti-addiction function
     *
     * @param certificationSwitchTag app key
     */
    public void certificationStateServers(final String certificationSwitchTag) {
        Map<String, String> stringMap = new HashMap<>();
        // Falls back to the device id only when no uid was set, so a later setSPUid replaces it
        // and changes the preference keys.
        if (TextUtils.isEmpty(uid)) {
            uid = UtilTool.getDeviceId(activity);
        }
        stringMap.put("uapi_key", certificationSwitchTag);

        getVerifiedDataFromServer(stringMap, NConstants.getCertificationState_Url, new OneSdkHttpListener() {
            @Override
            public void onResponse(int httpCode, String content) {
                LogUtils.i(content);

                try {
                    JSONObject rootObject = new JSONObject(content);
                    int errno = rootObject.optInt("errno");

                    if (errno == 0) {
                        int is_need_verify = rootObject.optInt("is_need_verify");
                        // whether to pop up the identity authentication page
                        int is_force_verify = rootObject.optInt("is_force_verify");
                        // Whether to perform anti-Addiction processing for the unauthenticated user
                        int is_adult_verify = rootObject.optInt("is_adult_verify");
                        // Which authentication kind to use
                        int is_identity_verify = rootObject.optInt("is_identity_verify");

                        // Both flags must be 1; e.g. is_adult_verify 1 with is_force_verify 0
                        // turns the tag off, so authenticated minors later take the
                        // stopAntiAddiction branch.
                        if (is_adult_verify == 1 && is_force_verify == 1) {
                            certSingleManager.setOpenTag(true);
                        } else {
                            certSingleManager.setOpenTag(false);
                        }

                        // The force flag and identity type are passed on for the web page when the
                        // user turns out not to be real-named.
                        if (is_need_verify == 1) {
                            getIdentityInfoServers(is_force_verify, certificationSwitchTag, is_identity_verify);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int code, String errorMessage) {
                LogUtils.e("certificationStateServers code: " + code + " errorMessage: " + errorMessage);

                if (code == 1001 && (!UtilTool.isNetworkAvailable(activity))) {
                    registerTimeBc(singleGameState);
                    certSingleManager.startCertSingle(-1, getSPHasAdult());
                }

            }
        });
    }

    /**
     * GET lightweight login authentication information
     *
     * @param is_force_verify Whether to pop up the identity authentication page
     * @param uapi_key        AppID
     * @param identityType    authentication kind passed to the web page
     */
    private void getIdentityInfoServers(final int is_force_verify, final String uapi_key, final int identityType) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("uapi_key", uapi_key);
        stringMap.put("uid", uid);

        getVerifiedDataFromServer(stringMap, NConstants.getIdentityInfo_Url, new OneSdkHttpListener() {
            @Override
            public void onResponse(int httpCode, String content) {
                LogUtils.i(content);

                try {
                    JSONObject rootObject = new JSONObject(content);
                    int errno = rootObject.optInt("errno");

                    if (errno == 0) {
                        String is_realname = rootObject.optString("is_realname");
                        String is_adult = rootObject.optString("is_adult");
                        int age = rootObject.optInt("age");
                        String unionid = rootObject.optString("unionid");

                        // Assigned whatever the real-name state is, so later play-time requests
                        // can send it.
                        mUnionid = unionid;

                        // optString yields "" for a missing key, so a reply without is_realname
                        // takes the authenticated branch.
                        if ("0".equals(is_realname)) {// unauthenticated
                            // Only this call passes the force flag and identity type; the other
                            // web dialogs leave those slots empty.
                            ViewUtils.showVerWebViewDialog(activity, NConstants.certificationWebH5Url, is_force_verify + "", data.get("appKey") + "",
                                    uid, getSdkChannel(), getSubSdkChannel(), getSdkVersion(), "authenticate", "", "", identityType + "");
                        } else {// authenticated
                            setSPAge(age);
                            // The level is derived locally from the age, e.g. 16 gives 2 and 30
                            // gives 1, not read from the reply.
                            setSPHasAdult(transformAge(age));
                            setSPUnionid(unionid);

                            // A missing is_adult reads as "" and counts as a minor here; when the
                            // open tag is off, everyone takes the stop branch.
                            if (certSingleManager.getOpenTag() && !"1".equals(is_adult)) {// No over 18-year-old
                                // The banshu channel goes through getGameUserPlayTime, which may
                                // use AddictionUtils; other channels use getGameState, which only
                                // uses certSingleManager.
                                if ("banshu".equals(getSdkChannel())) {
                                    getGameUserPlayTime();
                                } else {
                                    getGameState();
                                }

                            } else {// over 18 years old
                                certSingleManager.stopAntiAddiction();
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                LogUtils.e("getIdentityInfoServers code: " + code + " errorMessage: " + errorMessage);
            }
        });
    }

    /**
     * The SDK sends anti-Addiction authentication status
     */
    public void getGameState() {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("uid", uid);

        getVerifiedDataFromServer(stringMap, NConstants.getGameState_Url, new OneSdkHttpListener() {
            @Override
            public void onResponse(int httpCode, String content) {
                LogUtils.i(content);
                try {
                    JSONObject rootObject = new JSONObject(content);
                    int errno = rootObject.optInt("errno");

                    if (errno == 0) {
                        // total_duration is 0 when missing and is passed as the starting duration
                        // when timing begins.
                        int is_use = rootObject.optInt("is_use");
                        int total_duration = rootObject.optInt("total_duration");

                        // is_use values other than 0, 1 and 2 leave the current state unchanged.
                        if (is_use == 1) { //start timing
                            registerTimeBc(singleGameState);
                            certSingleManager.startCertSingle(total_duration, getSPHasAdult());
                        } else if (is_use == 0) { //show web curfew rules
                            showWebDialogPeriodLimit();
                            certSingleManager.stopAntiAddiction();
                        } else if (is_use == 2) { //show the web anti-Addictioning dialog
                            showWebDialogTimeLimit();
                            certSingleManager.stopAntiAddiction();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                LogUtils.e("getGameState code: " + code + " errorMessage: " + errorMessage);
            }
        });
    }

    /**
     * Shows the web curfew dialog
     */
    public void showWebDialogPeriodLimit() {
        // Both web time dialogs use type "timelimit"; the "interval" argument is what tells the
        // curfew page from the play-time page.
        showWebTimeDialog("timelimit", "interval");
    }

    /**
     * Shows the web play time limit dialog
     */
    public void showWebDialogTimeLimit() {
        showWebTimeDialog("timelimit", "");
    }

    /**
     * Shows the web payment limit dialog
     *
     * @param age user age
     */
    public void showWebDialogPayLimit(int age, String LevelType) {
        // LevelType is "month", "single" or "" as chosen in syncOrderOnError; age is -1 when none
        // was stored.
        showWebPayDialog(age, LevelType);
    }

    /**
     * Shows the local payment limit dialog
     */
    public void showLocalDialogPayLimit() {
        // The dialog closes only through the tv_confirm view in pay_limit_dialog.
        promptDialog = PromptCertDialog.show(activity, R.layout.pay_limit_dialog, new PromptCertDialog.BindView() {
            @Override
            public void onBind(PromptCertDialog dialog, View v) {
                View tvClose = v.findViewById(R.id.tv_confirm);
                tvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptDialog.doDismiss();
                    }
                });
            }
        });
    }

    private void showWebTimeDialog(String type, String interval) {
        // Positional string arguments shared with the identity and pay dialogs: after the type
        // come the age slot, then the interval or level slot, then the identity type.
        ViewUtils.showVerWebViewDialog(activity, NConstants.certificationWebH5Url, "", data.get("appKey") + "",
                uid, getSdkChannel(), getSubSdkChannel(), getSdkVersion(), type, "", interval, "");
    }

    private void showWebPayDialog(int age, String LevelType) {
        ViewUtils.showVerWebViewDialog(activity, NConstants.certificationWebH5Url, "", data.get("appKey") + "",
                uid, getSdkChannel(), getSubSdkChannel(), getSdkVersion(), "paylimit", age + "", LevelType, "");
    }

    /**
     * OPEN the onesdk corresponding prevent addiction function
     *
     * @param date total online duration of the user
     */
    private void openChannelPrevent(int date) {
        // Single-game channels time through certSingleManager; all others use AddictionUtils and
        // the net-game heartbeat.
        if (isSingleGame()) {
            registerTimeBc(singleGameState);
            certSingleManager.startCertSingle(date, getSPHasAdult());
        } else {
            registerTimeBc(netGameState);
            AddictionUtils.getInstance(activity).startAntiAddiction();
        }
    }

    /**
     * Handles payment errors:
     * 1001 ------ network error, local limit dialog when offline
     * 1055 ------ payment closed dialog
     * 1056 ------ exceed month limit
     * 1057 ------ exceed single limit
     * 1058 ------ web payment limit dialog
     * 1059 ------ local payment limit dialog
     *
     * @param errorCode    error code
     * @param errorMessage error message
     */
    public void syncOrderOnError(int errorCode, String errorMessage) {
        // age comes from preferences, so it is -1 if nothing was stored for this channel and uid.
        LogUtils.e("code=" + errorCode + ",errorMessage=" + errorMessage);
        int age = getSPAge();

        switch (errorCode) {
            case 1001:
                // Code 1001 shows the local dialog only when offline, but it still reaches the
                // callback below either way.
                if (!UtilTool.isNetworkAvailable(activity)) {
                    showLocalDialogPayLimit();
                }
                break;
            case 1056://exceed month limit
                showWebDialogPayLimit(age, "month");
                break;
            case 1057://exceed single limit
                showWebDialogPayLimit(age, "single");
                break;
            case 1058:
                showWebDialogPayLimit(age, "");
                break;
            case 1059:
                showLocalDialogPayLimit();
                break;
            // 1055 returns early and is the only code that skips onCallBack.
            case 1055:
                showOneSDKPayCloseDialog(errorCode, errorMessage);
                return;
        }

        // Unlisted codes also get here; e.g. 1056 with "limit" calls onCallBack(33, "1056&limit").
        onCallBack(33, errorCode + "&" + errorMessage);
    }

    /**
     * Save the age
     *
     * @param age
     */
    public void setSPAge(int age) {
        // The key uses the current uid, so calling this before setSPUid stores the age under a key
        // ending in an empty uid.
        this.mAge = age;
        spInstance.putIntValue(spAge + "_" + getSdkChannel() + "_" + uid, age);
    }

    /**
     * Get the age
     *
     * @return default return -1
     */
    public int getSPAge() {
        return spInstance.getIntValue(spAge + "_" + getSdkChannel() + "_" + uid, -1);
    }

    /**
     * Save the user real-name state
     *
     * @param hasAdult
     */
    public void setSPHasAdult(int hasAdult) {
        // Keeps mHasAdult and the stored level equal; getSPHasAdult reads the stored copy.
        this.mHasAdult = hasAdult;
        spInstance.putIntValue(spHasAdult + "_" + getSdkChannel() + "_" + uid, hasAdult);
    }

    /**
     * Get the user real-name status
     *
     * @return default return -1
     */
    public int getSPHasAdult() {
        return spInstance.getIntValue(spHasAdult + "_" + getSdkChannel() + "_" + uid, -1);
    }

    /**
     * Save the user unionid
     *
     * @param unionid
     */
    public void setSPUnionid(String unionid) {
        // Unlike the age and level setters, this does not touch mUnionid; callers assign that
        // field themselves.
        spInstance.putStringValue(spUnionid + "_" + getSdkChannel() + "_" + uid, unionid);
    }

    /**
     * Get user unionid number
     *
     * @return default return ""
     */
    public String getSPUnionid() {
        return spInstance.getStringValue(spUnionid + "_" + getSdkChannel() + "_" + uid, "");
    }

    /**
     * Save the play time
     *
     * @param mills
     */
    public void setSPTime(int mills) {
        // Delegates to certSingleManager, so preventAddictionData must have run first.
        certSingleManager.saveSPTime(mills);
    }

    /**
     * Save userId
     *
     * @param uid
     */
    public void setSPUid(String uid) {
        // Changing uid changes every preference key, so values saved under an earlier uid are not
        // read back.
        this.uid = uid;
    }

    /**
     * Save token
     *
     * @param token
     */
    public void setToken(String token) {
        // Read only by getCertificationInfo.
        this.mToken = token;
    }

    /**
     * onesdk supports payment popup
     *
     * @param spInfo
     */
    public void showOneSDKPayCloseDialog(int errorCode, String spInfo) {
        String titleText;
        String buttonText;
        String dialogText;
        try {
            // spInfo should be JSON with titleText, buttonText and dialogText; if it isn't JSON or
            // any key is missing, all three texts fall back to the built-in strings.
            JSONObject jsonObject = new JSONObject(spInfo);
            titleText = jsonObject.getString("titleText");
            buttonText = jsonObject.getString("buttonText");
            dialogText = jsonObject.getString("dialogText");
        } catch (JSONException e) {
            e.printStackTrace();
            titleText = "支付限制";
            buttonText = "关闭";
            dialogText = "因当前渠道违规操作，暂停该渠道用户在游戏内的付费操作，给您带来的不便深表歉意。";
        }

        // The raw spInfo is passed along too, and LoginListener forwards any onLoginFail to
        // onCallBack.
        ViewUtils.showDialog(activity, titleText, buttonText, dialogText, errorCode, spInfo, new LoginListener());
    }

    /**
     * Handles polling events to send the play time heartbeat
     *
     * @param event MessageEvent type
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostTimeEvent(MessageEvent event) {
        // Delivered on the main thread; type and customMsg must be non-null, "2" sends the
        // single-game heartbeat, "3" the net one, and anything else is ignored.
        if (event.type.equals("start_polling") && event.customMsg.equals("2")) {
            this.certSingleManager.onSingleGameHeart();
        } else if (event.type.equals("start_polling") && event.customMsg.equals("3")) {
            this.updateOnlineTime();
        }
    }

    /**
     * Handles the age passed from js
     *
     * @param event MessageEvent type
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJSEvent(MessageEvent event) {
        if (event.type.equals("js_transfer")) {
            // A customMsg that is not an integer makes parseInt throw NumberFormatException.
            int age = Integer.parseInt(event.customMsg);
            // Under 18 the level comes from transformAge, e.g. 12 gives 3, and timing is checked
            // only while the open tag is set.
            if (age < 18) {
                setSPAge(age);
                setSPHasAdult(transformAge(age));
                if (certSingleManager.getOpenTag()) {
                    if ("banshu".equals(getSdkChannel())) {
                        getGameUserPlayTime();
                    } else {
                        getGameState();
                    }
                }

            } else {
                // 18 and over is stored as level 1 directly, the same result transformAge would
                // give.
                setSPAge(age);
                setSPHasAdult(1);
            }
        }
    }

    /**
     * Whether the current channel is a single-player game channel
     *
     * @return
     */
    private boolean isSingleGame() {
        // The match is exact and case-sensitive.
        return Arrays.asList(SINGLE_GAME_CHANNEL).contains(getSdkChannel());
    }

    @Override
    public void onDestroy() {
        // Releases EventBus and the time-tick receiver.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Unregisters the time-tick receiver only if mReceiverTag says it is registered.
        unRegisterTimeBc();
    }

    public void registerTimeBc(int hasState) {
        // A second call while the receiver is registered is ignored, including its hasState.
        if (!mReceiverTag) {
            mTimeState = hasState;
            LogUtils.d("registerTime");
            final IntentFilter theFilter = new IntentFilter();
            // ACTION_TIME_TICK is sent once a minute and can only be received by a receiver
            // registered at runtime, as done here.
            theFilter.addAction(Intent.ACTION_TIME_TICK);

            mReceiverTag = true;
            activity.registerReceiver(mTimeReceiver, theFilter);
        }
    }

    public void unRegisterTimeBc() {
        if (mReceiverTag) {
            LogUtils.d("unRegisterTime");
            // Cleared before unregistering, so the guard is already reset when unregisterReceiver
            // runs.
            mReceiverTag = false;
            activity.unregisterReceiver(mTimeReceiver);
        }
    }

    // At 22:00 sends one more heartbeat, then stops listening
    private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Calendar mCal = Calendar.getInstance();
            int hour = mCal.get(Calendar.HOUR_OF_DAY);
            int minutes = mCal.get(Calendar.MINUTE);

            // Only the tick at local 22:00 acts; all other minutes return without doing anything.
            if (hour == 22 && minutes == 0) {
                if (mTimeState == netGameState) {
                    updateOnlineTime();
                } else if (mTimeState == singleGameState) {
                    certSingleManager.onSingleGameHeart();
                }

                // After the one 22:00 heartbeat no further ticks arrive; timing from this receiver
                // needs another registerTimeBc.
                unRegisterTimeBc();
            }
        }
    };

    /**
     * Maps an age to a level:
     * 1--18 and over;
     * 2--16 to 17;
     * 3--8 to 15;
     * 4--0 to 7;
     * 0--negative age
     */
    private int transformAge(int age) {
        // Worked bands: 17 gives 2, 15 gives 3, 8 gives 3, 7 gives 4, 0 gives 4, and -1 gives 0.
        if (age >= 18) {
            return 1;
        } else if (age >= 16) {
            return 2;
        } else if (age >= 8) {
            return 3;
        } else if (age >= 0) {
            return 4;
        }
        return 0;
    }

    /**
     * An inner class so it can call the outer onCallBack with the status code and message
     * unchanged.
     */
    class LoginListener implements OneSdkFunListener {

        @Override
        public void onLoginFail(int statusCode, String message) {
            onCallBack(statusCode, message);
        }

    }
}
