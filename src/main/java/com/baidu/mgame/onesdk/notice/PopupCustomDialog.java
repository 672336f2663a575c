/*
 * Builds and shows a borderless, centered, full-width dialog for either the privacy notice or an
 * announcement, and styles its body text. setRootView inflates one of two layouts, wires both
 * buttons to onClick, sets the title and passes the body to popupContentBuilding. That method
 * colors the first and last 《…》 segments and makes them clickable. Each clickable segment opens
 * the given URL in a web view dialog. Any button click dismisses the dialog and then runs the
 * DialogCallBack, which is how callers continue to the next step.
 */
package com.baidu.mgame.onesdk.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.mgame.onesdk.utils.ViewUtils;
import com.baidu.mgame.onesdklib.R;

/*
 * 功能：自定义弹框
 */
public class PopupCustomDialog extends Dialog implements View.OnClickListener {
    /**
     * Set by callers before show(); it stays null if never set, and a click then only dismisses.
     */
    public DialogCallBack dialogCallBack;
    public View rootView;
    /**
     * Type codes for setRootView: PRIVACY picks the privacy layout, and any other value picks the
     * announcement layout.
     */
    public static final int PRIVACY = 100001;
    public static final int NOTICEPOPUP = 100002;

    public void setDialogCallBack(DialogCallBack dialogCallBack) {
        this.dialogCallBack = dialogCallBack;
    }

    /**
     * Only this constructor records the owner activity, which setRootView later passes to the link
     * spans.
     */
    protected PopupCustomDialog(Activity context) {
        super(context, R.style.dialog);
        setOwnerActivity(context);
    }

    protected PopupCustomDialog(Context context, boolean cancelable,
                                DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected PopupCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the themed window background, so only the inflated layout's own drawables are
        // visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void show() {
        super.show();
        // These attributes are applied after super.show(), so each appearance is centered,
        // full-width and as tall as its content, with the decor view padding removed.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    public View setRootView(int type, String title, String content, String url) {
        if (type == PRIVACY) {
            rootView = getLayoutInflater().inflate(R.layout.privacy_dialog, null);
        } else {
            rootView = getLayoutInflater().inflate(R.layout.notice_popout_dialog, null);
        }
        // Both layouts are searched for the same four ids whatever the type, so each layout must
        // define all of them. Either button ends up in onClick.
        rootView.findViewById(R.id.privacy_agree_btn).setOnClickListener(this); // 同意隐私
        rootView.findViewById(R.id.popout_close).setOnClickListener(this); // 关闭公告
        TextView contentView = rootView.findViewById(R.id.privacy_content);
        TextView titleView = rootView.findViewById(R.id.privacy_title);
        try {
            titleView.setText(title);
            // The owner activity is null unless the Activity constructor was used; it is only
            // handed to the spans for when a link is tapped.
            popupContentBuilding(getOwnerActivity(), contentView, content, url); // 封装富文本
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (StringIndexOutOfBoundsException e) {

        }
        return rootView;

    }

    /**
     * @Description: 弹窗内容处理(将《》中的文字高亮，添加可点击的URL)
     * @Param: context:(上下文), content:(文本内容), contentView:(文本组件), url:(文本内的URL)
     * @return: void 返回类型
     * @throws RuntimeException 异常抛出类型
     */
    public static void popupContentBuilding(Activity context, TextView contentView, String content, String url) throws RuntimeException {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (content.length() < 3) {
            return;
        }
        // Both searches are independent, so "》a《b》" gives startIndex 2 and endIndex 0; such text
        // is shown unstyled.
        int startIndex = content.indexOf("《"); // 第一组《》的起始点
        int endIndex = content.indexOf("》"); // 第一组《》的终止点
        // ----> 寻找整个字符串中最后一组《》
        int start = content.lastIndexOf("《"); // 最后一组《》的起始点
        int end = content.lastIndexOf("》"); // 最后一组《》的终止点
        // Without a closing bracket after the first opening one ("《abc"), the text is unstyled.
        if (startIndex < 0 || endIndex < startIndex) {
            contentView.setText(content); // 不做样式处理
            return;
        }
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#28A2FF")); // 文本色
        // The end is exclusive, so +1 includes the closing 》.
        spannableString.setSpan(colorSpan, startIndex, endIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextClickableSpan(context, url), startIndex, endIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置可点击事件
        // With a single pair, start equals startIndex, and this skips adding duplicate spans; a
        // last 《 without a 》 after it gets none.
        if (startIndex != start && end > start) {
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#28A2FF"));
            spannableString.setSpan(colorSpan1, start, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextClickableSpan(context, url), start, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 设置可点击事件
        }
        // A ClickableSpan receives taps only when the TextView has a link movement method.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback, so the next dialog in a caller's chain
        // opens after this one is gone.
        dismiss();
        if (dialogCallBack != null) {
            dialogCallBack.onCallBack();
        }
    }

    /**
     * Opens its url in a web view dialog when tapped. The click does nothing after the dialog
     * closes, because the cancel callback is empty.
     */
    static class TextClickableSpan extends ClickableSpan {
        private String url;
        private Activity activity;

        public TextClickableSpan(Activity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the paint's default link color is not applied either; the
            // blue comes only from the ForegroundColorSpan.
            ds.setUnderlineText(false); // 去除单击事件自带的下划线
        }

        @Override
        public void onClick(View widget) {
            ViewUtils.showH5WebViewDialogNothing(this.activity, url, new PopupUtil.H5ShowCallBack() {
                @Override
                public void onCancelShow() {

                }
            });
        }
    }

    interface DialogCallBack {
        void onCallBack();
    }
}
