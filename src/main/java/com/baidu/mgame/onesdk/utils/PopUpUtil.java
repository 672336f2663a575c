/*
 * Decides whether a notice popup, a pre-H5 popup or a post-H5 popup should appear. It compares the
 * caller's id and frequency with the id, time and frequency last saved for that type by the push
 * methods. Each type keeps its record in its own SharedPreferences file. Frequency codes: 0 or
 * less never shows, 1 shows only when the id or frequency changes, 2 always shows, 3, 4 and 5 show
 * once per calendar day, week or month, and other codes never show. A separate file records
 * whether the user has agreed to the privacy policy, which gates the privacy popup.
 */
package com.baidu.mgame.onesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class PopUpUtil {

    /**
     * Type codes that checkShowPopup matches against; any other value reads no record.
     */
    public static int NOTICEPOPUP_TYPE = 5001;
    public static int H5BEFOREPOPUP_TYPE = 5002;
    public static int H5AFTERPOPUP_TYPE = 5003;

    /**
     * Each popup type has its own preferences file, with keys for id, last time and frequency.
     */
    private static final String NoticePopup = "NoticePopup";
    private static final String NoticePopup_ID = "NoticePopup_ID";
    private static final String NoticePopup_Time = "NoticePopup_Time";
    private static final String NoticePopup_Frequency = "NoticePopup_Frequency";

    private static final String H5BeforePopup = "H5BeforePopup";
    private static final String H5BeforePopup_ID = "H5BeforePopup_ID";
    private static final String H5BeforePopup_Time = "H5BeforePopup_Time";
    private static final String H5BeforePopup_Frequency = "H5BeforePopup_Frequency";

    private static final String H5AfterPopup = "H5AfterPopup";
    private static final String H5AfterPopup_ID = "H5AfterPopup_ID";
    private static final String H5AfterPopup_Time = "H5AfterPopup_Time";
    private static final String H5AfterPopup_Frequency = "H5AfterPopup_Frequency";

    /**
     * 首发公告弹出
     *
     * @param activity  上下文
     * @param id        公告id
     * @param startTime 公告时间
     * @param frequency 公告频率
     */
    public static void pushNoticePopup(Activity activity, int id, long startTime, int frequency) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(NoticePopup, Context.MODE_PRIVATE);
        // Overwrites the previous record for this type; apply writes asynchronously but updates
        // the in-memory values right away.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(NoticePopup_ID, id);
        editor.putLong(NoticePopup_Time, startTime);
        editor.putInt(NoticePopup_Frequency, frequency);
        editor.apply();
    }

    /**
     * 开始前 h5弹窗
     *
     * @param activity  上下文
     * @param id        公告id
     * @param startTime 公告时间
     * @param frequency 公告频率
     */
    public static void pushH5BeforePopup(Activity activity, int id, long startTime, int frequency) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(H5BeforePopup, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(H5BeforePopup_ID, id);
        editor.putLong(H5BeforePopup_Time, startTime);
        editor.putInt(H5BeforePopup_Frequency, frequency);
        editor.apply();
    }

    public static void pushH5AfterPopup(Activity activity, int id, long startTime, int frequency) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(H5AfterPopup, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(H5AfterPopup_ID, id);
        editor.putLong(H5AfterPopup_Time, startTime);
        editor.putInt(H5AfterPopup_Frequency, frequency);
        editor.apply();
    }

    /**
     * 根据弹出类型判断是否需要弹出
     *
     * @param activity  上下文
     * @param type      弹出类型
     * @param serviceId 服务id
     * @param frequency 公告弹出频率
     * @return 是否弹出
     */
    public static boolean checkShowPopup(Activity activity, int type, int serviceId, int frequency) {
        // Checked first, so a frequency of 0 or less suppresses the popup whatever is stored.
        if (frequency <= 0) {    // 不需要弹出
            return false;
        }
        long nowTime = System.currentTimeMillis();
        // For an unknown type these stay at -1, so any serviceId other than -1 returns true at the
        // id check.
        long sqLastTime = -1;
        int sqServiceId = -1;
        int sqfrequency = -1;
        if (type == NOTICEPOPUP_TYPE) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences(NoticePopup, Context.MODE_PRIVATE);
            // With nothing saved, the values read back as id -1, time 0 and frequency 0, so any
            // real id differs and the popup shows.
            sqServiceId = sharedPreferences.getInt(NoticePopup_ID, -1);
            sqLastTime = sharedPreferences.getLong(NoticePopup_Time, 0);
            sqfrequency = sharedPreferences.getInt(NoticePopup_Frequency, 0);
        } else if (type == H5BEFOREPOPUP_TYPE) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences(H5BeforePopup, Context.MODE_PRIVATE);
            sqServiceId = sharedPreferences.getInt(H5BeforePopup_ID, -1);
            sqLastTime = sharedPreferences.getLong(H5BeforePopup_Time, 0);
            sqfrequency = sharedPreferences.getInt(H5BeforePopup_Frequency, 0);
        } else if (type == H5AFTERPOPUP_TYPE) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences(H5AfterPopup, Context.MODE_PRIVATE);
            sqServiceId = sharedPreferences.getInt(H5AfterPopup_ID, -1);
            sqLastTime = sharedPreferences.getLong(H5AfterPopup_Time, 0);
            sqfrequency = sharedPreferences.getInt(H5AfterPopup_Frequency, 0);
        }

        // For example, a stored id of 7 against an incoming 8 shows the popup regardless of the
        // time.
        if (sqServiceId != serviceId) {     // 不同id 直接弹出
            return true;
        }

        // A missing time reads as 0, which is not negative, so only a stored negative value is
        // caught here.
        if (sqLastTime < 0) {      // 上次记录数据错误 直接弹出
            return true;
        }

        // For example, a stored 3 (daily) against a new 4 (weekly) shows at once instead of
        // waiting for a new week.
        if (sqfrequency != frequency) {       //弹出频率改变
            return true;
        }

        return matchPopupTime(frequency, sqLastTime, nowTime);
    }

    /**
     * 对比时间，是否满足弹出条件
     *
     * @param frequency 规则
     * @param oldTime   旧的时间戳
     * @param nowTime   新的时间戳
     * @return 是否展示
     */
    private static boolean matchPopupTime(int frequency, long oldTime, long nowTime) {

        // This point is reached only when both id and frequency match the stored record, so "once"
        // has already been satisfied.
        if (frequency == 1) {
            return false;
        }

        if (frequency == 2) {
            return true;
        }

        // Both calendars use the default time zone and locale, so day, week and month borders
        // follow local time.
        Calendar oldCalendar = Calendar.getInstance();
        oldCalendar.setTime(new Date(oldTime));

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date(nowTime));

        if (frequency == 3) { // 每天首次启动
            // Day of month alone isn't enough: the 15th of one month and the 15th of the next
            // differ only in month, and that still counts as a new day.
            return oldCalendar.get(Calendar.DAY_OF_MONTH) != nowCalendar.get(Calendar.DAY_OF_MONTH)
                || oldCalendar.get(Calendar.MONTH) != nowCalendar.get(Calendar.MONTH)
                || oldCalendar.get(Calendar.YEAR) != nowCalendar.get(Calendar.YEAR);
        }

        if (frequency == 4) { // 每周首次启动
            // WEEK_OF_YEAR follows the locale's first day of week. Near year end, two days in the
            // same week-1 can have different YEAR values and still count as a new week.
            return oldCalendar.get(Calendar.WEEK_OF_YEAR) != nowCalendar.get(Calendar.WEEK_OF_YEAR)
                || oldCalendar.get(Calendar.YEAR) != nowCalendar.get(Calendar.YEAR);
        }

        if (frequency == 5) { // 每月首次启动
            return oldCalendar.get(Calendar.MONTH) != nowCalendar.get(Calendar.MONTH)
                || oldCalendar.get(Calendar.YEAR) != nowCalendar.get(Calendar.YEAR);
        }

        // Codes above 5 never show the popup.
        return false;
    }

    private static final String PrivacyProtection = "PrivacyProtection";
    private static final String PrivacyProtection_assent = "PrivacyProtection_assent";

    /**
     * 隐私保护内容是否需要弹出
     *
     * @param activity  上下文
     */
    public static boolean checkShowPrivacyProtection(Activity activity,String highestPrivacyProtection) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(PrivacyProtection, Context.MODE_PRIVATE);
        // Defaults to false, so a user who never answered is treated as not having agreed.
        boolean isAssent = sharedPreferences.getBoolean(PrivacyProtection_assent, false);
        if (isAssent) {
            // Once the user has agreed, the popup is suppressed whatever the server flag says.
            return false;
        }
        /*
          是否需要弹窗
          1 需要弹窗
         */
        if ("1".equals(highestPrivacyProtection)) {
            return true;
        }
        // Any value other than "1", including null, means no popup.
        return false;
    }

    /**
     * 存入是否同意隐私协议
     *
     * @param activity       上下文
     *
     */
    public static void pushPrivacyProtectionContent(Activity activity, boolean assent) {

        SharedPreferences sharedPreferences = activity.getSharedPreferences(PrivacyProtection, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Saving false clears an earlier agreement, so the popup can show again when the flag is
        // "1".
        editor.putBoolean(PrivacyProtection_assent, assent);
        editor.apply();
    }
}
