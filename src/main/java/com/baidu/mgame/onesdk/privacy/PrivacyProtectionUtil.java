/*
 * Keeps the user's privacy consent as a boolean in the private "PrivacyProtection"
 * SharedPreferences file. Based on that flag and the server's is_open value, it decides whether to
 * show the notice. It also turns the first 《…》 span of the notice text into a colored link to the
 * privacy URL.
 */
package com.baidu.mgame.onesdk.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.baidu.mgame.onesdk.model.RequestResultGetPrivacyMsg;

public class PrivacyProtectionUtil {

    private static final String PrivacyProtection = "PrivacyProtection";
    private static final String PrivacyProtection_version = "PrivacyProtection_version";
    private static final String PrivacyProtection_assent = "PrivacyProtection_assent";

    public static void checkPrivacyProtectionVersion(Activity context,RequestResultGetPrivacyMsg request) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PrivacyProtection, Context.MODE_PRIVATE);
        // A missing key reads as false, so a first run counts as not yet agreed.
        boolean assent = sharedPreferences.getBoolean(PrivacyProtection_assent,false);

        String is_open = request.getIs_open();

        // The dialog opens only when consent is absent and is_open is exactly "1". The version is
        // not passed, so the builder's default applies.
        if(!assent && "1".equals(is_open)){
            PrivacyDialog privacyDialog = new PrivacyDialog.Builder(context)
                    .setPrivacyTitle(request.getTitle())
                    .setPrivacyContent(request.getContent())
                    .setPrivacyUrl(request.getUrl())
                    .build();
            privacyDialog.show();
        }
    }

    /** 判断用户是否同意隐私政策*/
    public static boolean checkShowPrivacyProtection(Activity context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PrivacyProtection, Context.MODE_PRIVATE);
        // Returns true, meaning the notice should be shown, until true has been stored as consent.
        return !sharedPreferences.getBoolean(PrivacyProtection_assent,false);
    }

    /**
     * 保存用户是否同意隐私政策
     */
    public static void pushPrivacyProtectionContent(Activity context, boolean assent){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PrivacyProtection, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PrivacyProtection_assent,assent);
        // apply() writes asynchronously, so the value is visible in memory at once but may not be
        // on disk yet.
        editor.apply();
    }

    /** 清除隐私政策保存的信息*/
    public static void cleanPrivacyProtectionContent(Activity context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PrivacyProtection, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears every key in the preferences file, so the next check treats the user as not
        // having agreed.
        editor.clear().apply();
    }

    public static void privacyContentBuilding(Activity activity, TextView textView, PrivacyDialog privacy) throws RuntimeException {
        String sourceStr = privacy.getmPrivacyContent();
        String targetText = privacy.getmPrivacyContent();
        if (TextUtils.isEmpty(sourceStr)) {
            return;
        }
        // Text shorter than three characters cannot hold 《, a title and 》, so no link is made.
        if (targetText.length() < 3) {
            return;
        }
        int startIndex = sourceStr.indexOf("《");
        // The +1 makes the range include the closing bracket. For "ab《xy》", start is 2 and indexOf
        // gives 5, so end is 6 and characters 2–5 are styled. A missing 》 gives end 0, which is
        // not above start, so no link is made.
        int endIndex = sourceStr.indexOf("》") + 1;
        // 没有完整的《》时不设置链接
        if (startIndex < 0 || endIndex <= startIndex) {
            return;
        }

        SpannableString spannableString = new SpannableString(targetText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#28A2FF"));
        spannableString.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextClickableSpan textClickableSpan = new TextClickableSpan(activity,privacy.getmPrivacyUrl());
        // Color and click spans cover the same range. The click span also needs the
        // LinkMovementMethod set below to receive taps.
        spannableString.setSpan(textClickableSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }

    static class TextClickableSpan extends ClickableSpan {
        
        private String url;
        private Activity activity;
        
        public TextClickableSpan(Activity activity ,String url){
            this.activity = activity;
            this.url = url;
        }

        /**
         * Suppresses the underline without calling the parent, so the link color comes only from
         * the ForegroundColorSpan.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            // Opens the privacy URL with whatever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }
    
}
