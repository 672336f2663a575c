/*
 * Shows the privacy notice as a full-screen activity that only the agree button can dismiss.
 * onCreate rebuilds the PrivacyDialog from its Intent and fills the title and linked content. The
 * user's choice is written through PrivacyProtectionUtil before the activity closes.
 */
package com.baidu.mgame.onesdk.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.baidu.mgame.onesdklib.R;

/**
 * 隐私协议弹框
 */
public class PrivacyDialogActivity extends Activity implements View.OnClickListener {

    TextView privacyTitleTextView;
    TextView privacyContentTextView;

    /**
     * Puts the dialog under the same extra key that PrivacyDialog.fromIntent reads back.
     */
    public static Intent createIntent(Context context, PrivacyDialog privacyDialog) {
        Intent intent = new Intent(context, PrivacyDialogActivity.class);
        intent.putExtra(PrivacyDialog.BRIDETRA_PRIVACY_PROTECTION, privacyDialog);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_dialog);
        // Only the agree button is given this activity as its click listener here.
        findViewById(R.id.privacy_agree_btn).setOnClickListener(this);

        privacyContentTextView = findViewById(R.id.privacy_content);
        privacyTitleTextView = findViewById(R.id.privacy_title);
        PrivacyDialog privacy = PrivacyDialog.fromIntent(getIntent(), this);
        setPrivacyContent(privacy);
    }

    private void setPrivacyContent(PrivacyDialog privacy) {
        // A StringIndexOutOfBoundsException while building the content is swallowed, leaving the
        // content view unchanged while the title may already be set.
        try {
            privacyTitleTextView.setText(privacy.getmPrivacyTitle());
            PrivacyProtectionUtil.privacyContentBuilding(this, privacyContentTextView, privacy);
            privacyContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (StringIndexOutOfBoundsException i) {

        }
    }

    @Override
    public void onClick(View v) {
        // Agreeing stores true and closes the screen. The close branch stores false but keeps the
        // screen open.
        if (v.getId() == R.id.privacy_agree_btn) {
            PrivacyProtectionUtil.pushPrivacyProtectionContent(PrivacyDialogActivity.this, true);
            finish();
        } else if (v.getId() == R.id.privacy_close_btn) {
            PrivacyProtectionUtil.pushPrivacyProtectionContent(PrivacyDialogActivity.this, false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations make the screen disappear without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored, so the notice cannot be dismissed without agreeing.
        return;
    }
}
