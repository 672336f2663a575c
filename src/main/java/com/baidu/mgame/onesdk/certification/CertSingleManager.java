/*
 * Enforces play limits for a standalone game according to the player's real-name and adult status.
 * startCertSingle decides at launch whether to prompt for real-name verification, block with a
 * limit dialog, or start TimerService timing. onSingleGameHeart adds one timer cycle to the stored
 * play time and re-runs the same checks. Daily play time lives in SharedPreferences under a date
 * key and a time key, and the time is reset when the stored date differs from today. With network,
 * limits are shown as a web dialog built from setWebDialogParams values; without it, local layout
 * dialogs whose confirm button exits the process are used.
 */
package com.baidu.mgame.onesdk.certification;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.service.TimerService;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.SharedPreferencesHelperUtil;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.baidu.mgame.onesdk.utils.ViewUtils;
import com.baidu.mgame.onesdklib.R;

import java.util.Calendar;
import java.util.Map;

/**
 * 单机游戏防沉迷控制类
 */
public class CertSingleManager {
    private boolean isNeedOpen = false;                            //是否需要打开防沉迷功能
    private Context mContext;
    private boolean isNetAvailable;                                //网络是否可用
    /**
     * Holds the latest local limit dialog so the shared confirm listener can dismiss it.
     */
    private PromptCertDialog timeDialog;                           //时长弹窗
    private PromptCertDialog promptDialog;                         //实名认证提示弹窗

    /**
     * Stores the last counted day as year_month_day, with the month shifted to 1-based.
     */
    private String SP_SINGLE_DATE = "sp_single_date";
    /**
     * Base key for accumulated seconds; initData appends the game name and device id so each game
     * and device keeps its own total.
     */
    private String SP_SINGLE_TIME = "sp_single_time";

    private SharedPreferencesHelperUtil mSPUtils;
    /**
     * Default daily limit of 5220 seconds (87 minutes), static and so shared by every instance;
     * startCertSingle replaces it with any certTime other than -1.
     */
    public static int mLimitTime = 60 * 87;                       //防沉迷时长(秒)
    /**
     * -1 turns the debug window off; otherwise, when NConstants.DEBUG is set, the restricted
     * period becomes test_hour:test_minute lasting test_range minutes.
     */
    public static int test_hour = -1;
    public static int test_minute = 0;
    public static int test_range = 30;
    private Map<String, String> mWebParams;
    /**
     * -1 means not verified, 1 means adult, any other value is treated as a minor;
     * onSingleGameHeart reads the value stored by startCertSingle.
     */
    private int hasAdult;

    public CertSingleManager(Context context) {
        this.mContext = context;
    }

    public void initData(String gameName) {
        // mSPUtils is created only here, so initData must run before any check or save method.
        mSPUtils = SharedPreferencesHelperUtil.getInstance(mContext);
        // Connectivity is sampled once, so later network changes do not switch between web and
        // local dialogs.
        isNetAvailable = UtilTool.isNetworkAvailable(mContext);
        SP_SINGLE_TIME = SP_SINGLE_TIME + "_" + gameName + "_" + UtilTool.getDeviceId(mContext);
    }

    //防沉迷入口
    public void startCertSingle(int certTime, int hasAdult) {
        LogUtils.i("in startCertSingle");
        // A certTime of -1 keeps the current limit.
        if (certTime != -1) {
            mLimitTime = certTime;
        }
        //是否在受限时段
        boolean isRestrictedPeriod = isRestrictedPeriod();
        //是否达到时长限制
        boolean isTimeLimit = isTimeLimit();
        // isTimeLimit has already run at this point, so on a new day the total was reset to 0 and
        // today's date saved.
        this.hasAdult = hasAdult;
        // Unverified players are handled first regardless of network, then adults; for minors the
        // period check wins over the duration check, so a minor online at 23:00 gets the period
        // dialog even with time left.
        if (hasAdult == -1) {                                           //未实名
            LogUtils.i("未实名");
            showNoCertPromptDialog();
        } else if (hasAdult == 1) {                                     //实名已成年
            LogUtils.i("成年用户，无限制");
        } else if (isNetAvailable && isRestrictedPeriod) {              //实名且网络可用，受限时间
            LogUtils.i("受限时段");
            showWebDialogPeriodLimit();
        } else if (isNetAvailable && isTimeLimit) {                     //超过时长
            LogUtils.i("受限时长");
            showWebDialogTimeLimit();
        } else if (isNetAvailable) {                                 //网络可用继续计时
            LogUtils.i("开启时长");
            startAntiAddiction();
        } else {
            if (hasAdult == 1) {                                    //实名已成年
                LogUtils.i("成年用户，无限制");
            } else {                                                //实名未成年
                LogUtils.i("未成年");
                //网络不可用用时长弹窗，读取SP是否超时
                if (isRestrictedPeriod) {
                    // Offline minors get the local child layouts, again period before duration.
                    showPeriodLimitDialogChild();
                } else if (isTimeLimit) {
                    showTimeLimitDialogChild();
                } else {
                    startAntiAddiction();
                }
            }
        }
    }

    /**
     * saveTimeToSP runs first, so every call adds a cycle to the total even when no dialog
     * follows; online, the web dialogs are chosen without looking at hasAdult.
     */
    public void onSingleGameHeart() {
        LogUtils.i("in onSingleGameHeart");
        boolean isTimeLimit = saveTimeToSP();
        boolean isLimitSection = isRestrictedPeriod();
        if (isNetAvailable) {
            if (isLimitSection) {
                LogUtils.i("受限时段");
                showWebDialogPeriodLimit();
            } else if (isTimeLimit) {
                LogUtils.i("受限时长");
                showWebDialogTimeLimit();
            }
        } else if (hasAdult == -1) {                                 //网络不可用用时长弹窗，记录SP使用时间
            LogUtils.i("未实名");
            if (isLimitSection) {
                showPeriodLimitDialog();
            } else if (isTimeLimit) {
                showTimeLimitDialog();
            }
        } else if (hasAdult != 1) {
            LogUtils.i("未成年");
            if (isLimitSection) {
                showPeriodLimitDialogChild();
            } else if (isTimeLimit) {
                showTimeLimitDialogChild();
            }
        }
    }

    /**
     * 显示弹框
     */
    //显示受限时段弹框
    public void showPeriodLimitDialog() {
        // Each limit dialog stops TimerService first so no further time accrues while it is shown.
        stopAntiAddiction();
        timeDialog = PromptCertDialog.show(mContext, R.layout.period_limit_dialog, view);
    }

    //显示时长限制弹框
    public void showTimeLimitDialog() {
        stopAntiAddiction();
        timeDialog = PromptCertDialog.show(mContext, R.layout.time_limit_dialog, view);
    }

    //显示受限时段弹框(游客/未成年)
    public void showPeriodLimitDialogChild() {
        stopAntiAddiction();
        timeDialog = PromptCertDialog.show(mContext, R.layout.child_period_limit_dialog, view);
    }

    //显示时长限制弹框(游客/未成年)
    public void showTimeLimitDialogChild() {
        stopAntiAddiction();
        timeDialog = PromptCertDialog.show(mContext, R.layout.child_time_limit_dialog, view);
    }

    //显示实名认证提示弹框
    public void showNoCertPromptDialog() {
        // Confirm starts timing and keeps the game running; close dismisses the prompt and ends
        // the process.
        promptDialog = PromptCertDialog.show(mContext, R.layout.prompt_dialog, new PromptCertDialog.BindView() {
            @Override
            public void onBind(PromptCertDialog dialog, final View contentView) {
                contentView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {//进入游戏
                    @Override
                    public void onClick(View v) {
                        //进入临时防沉迷模式
                        startAntiAddiction();
                        promptDialog.doDismiss();
                    }
                });
                contentView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {//退出游戏(关闭弹框)
                    @Override
                    public void onClick(View v) {
                        promptDialog.doDismiss();
                        System.exit(0);
                    }
                });
            }
        });
    }

    //弹框监听器
    private PromptCertDialog.BindView view = new PromptCertDialog.BindView() {
        @Override
        public void onBind(PromptCertDialog dialog, View contentView) {
            TextView confirmView = (TextView) contentView.findViewById(R.id.tv_confirm);
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeDialog.doDismiss();
                    System.exit(0);
                }
            });
        }
    };

    //设置网页弹框的固定参数
    public void setWebDialogParams(Map<String, String> params) {
        this.mWebParams = params;
    }

    /**
     * mWebParams must be set through setWebDialogParams first, otherwise these map lookups throw;
     * mContext must be an Activity for the cast below. The user id, login token and game token are
     * sent empty, and infoType travels as utm.
     */
    private void showWebDialog(String msgType, String infoType) {
        String url = NConstants.certificationWebH5Url;
        String appId = mWebParams.get("appId");
        String userId = "";
        String deviceId = UtilTool.getDeviceId(mContext);
        String channel = mWebParams.get("channel");
        String subChannel = mWebParams.get("subchannel");
        String sdkVer = mWebParams.get("sdkver");
        String loginToken = "";
        String utm = infoType;
        String gameSdkToken = "";
        ViewUtils.showVerWebViewDialog((Activity) mContext, url, loginToken, appId, deviceId, channel, subChannel, sdkVer, msgType, userId, utm, gameSdkToken);
    }

    //显示受限时段弹框（网络可用）
    public void showWebDialogPeriodLimit() {
        stopAntiAddiction();
        // "interval" marks the period case; the duration case sends an empty utm.
        showWebDialog("timelimit", "interval");
    }

    //显示时长限制弹框（网络可用）
    public void showWebDialogTimeLimit() {
        stopAntiAddiction();
        showWebDialog("timelimit", "");
    }

    /**
     * 防沉迷开关及时间
     */
    public void setOpenTag(boolean isNeedOpen) {
        this.isNeedOpen = isNeedOpen;
    }

    public boolean getOpenTag() {
        return isNeedOpen;
    }

    public void setDelayTime(int time) {
        // Stored in TimerService's static settings, so it affects any later start of the service.
        TimerService.setDelayTime(time);
    }

    public void setCycleTime(int time) {
        TimerService.setCycleTime(time);
    }

    public void startAntiAddiction() {
        TimerService.startService(mContext, "2");
    }

    public void stopAntiAddiction() {
        TimerService.stopService(mContext);
    }

    /**
     * 防沉迷时长监控
     */
    //保存使用时间到SP
    public boolean saveTimeToSP() {
        Calendar calendar = Calendar.getInstance();
        String day = calendar.get(Calendar.YEAR)
                + "_" + (calendar.get(Calendar.MONTH) + 1)
                + "_" + calendar.get(Calendar.DAY_OF_MONTH);

        String tmpDay = mSPUtils.getStringValue(SP_SINGLE_DATE, "");
        // On a new day the total starts at one cycle rather than 0, because the current tick
        // already counts, and the limit is never reported on that first tick.
        if (TextUtils.isEmpty(tmpDay) || !tmpDay.equals(day)) { //没有存储在天的SP
            mSPUtils.putStringValue(SP_SINGLE_DATE, day);
            mSPUtils.putIntValue(SP_SINGLE_TIME, TimerService.getCycleTime());
            return false;
        } else {
            // Example: limit 5220, stored 5160, cycle 60 gives 5220, which reaches the limit and
            // returns true.
            int nowTime = mSPUtils.getIntValue(SP_SINGLE_TIME, 0) + TimerService.getCycleTime();
            mSPUtils.putIntValue(SP_SINGLE_TIME, nowTime);
            if (nowTime >= mLimitTime) {
                return true;
            }
            LogUtils.i("总时长：" + mLimitTime + "秒,已玩：" + nowTime + "秒");
            return false;
        }
    }

    //是否达到防沉迷限制
    public boolean isTimeLimit() {
        Calendar calendar = Calendar.getInstance();
        String day = calendar.get(Calendar.YEAR)
                + "_" + (calendar.get(Calendar.MONTH) + 1)
                + "_" + calendar.get(Calendar.DAY_OF_MONTH);

        String tmpDay = mSPUtils.getStringValue(SP_SINGLE_DATE, "");
        // Unlike saveTimeToSP, a new day resets the total to 0; on the same day nothing is
        // written.
        if (TextUtils.isEmpty(tmpDay) || !tmpDay.equals(day)) { //没有存储在天的SP
            mSPUtils.putStringValue(SP_SINGLE_DATE, day);
            mSPUtils.putIntValue(SP_SINGLE_TIME, 0);
            return false;
        } else {
            int nowTime = mSPUtils.getIntValue(SP_SINGLE_TIME, 0);
            // A total equal to the limit counts as limited: 5220 against 5220 returns true.
            if (nowTime < mLimitTime) {
                return false;
            }
            return true;
        }
    }

    //是否是受限时段
    public boolean isRestrictedPeriod() {
        Calendar cd = Calendar.getInstance();
        int hour = cd.get(Calendar.HOUR_OF_DAY);
        int min = cd.get(Calendar.MINUTE);
        // Minutes since midnight are compared against a half-open window.
        if (NConstants.DEBUG && test_hour != -1) {//调试时使用设定的测试时段
            int nowTime = hour * 60 + min;
            int startTime = test_hour * 60 + test_minute;
            int endTime = startTime + test_range;
            // Example: test_hour 21, test_minute 0, test_range 30 gives 1260 to 1290, so 21:15
            // (1275) is restricted and 21:30 (1290) is not.
            if (nowTime < startTime || nowTime >= endTime) {
                return false;
            }
            return true;
        }
        // Outside debug, 22:00 through 07:59 is restricted.
        if (hour >= 22 || hour < 8) {
            return true;
        }
        return false;
    }

    //保存已用时长
    public void saveSPTime(int time) {
        // Overwrites the total without touching the date key, so the same-day checks use this
        // value.
        mSPUtils.putIntValue(SP_SINGLE_TIME, time);
    }
}
