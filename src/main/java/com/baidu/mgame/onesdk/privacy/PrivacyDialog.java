/*
 * Carries a privacy notice's title, content, version and URL to PrivacyDialogActivity. A Builder
 * fills in defaults. show() packs the object into an Intent as a Parcelable, and the activity
 * rebuilds it with fromIntent. Only the four strings cross the parcel. The launching Activity does
 * not, so fromIntent must attach the receiving activity again.
 */
package com.baidu.mgame.onesdk.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.mgame.onesdklib.R;

public class PrivacyDialog implements Parcelable {
    /**
     * Intent extra key under which the dialog is stored; PrivacyDialogActivity writes it and
     * fromIntent reads it.
     */
    static final String BRIDETRA_PRIVACY_PROTECTION = "bridetra_privacy_protection";
    public static final int DEFAULT_SETTINGS_REQ_CODE = 0x3EBD;

    public String getmPrivacyContent() {
        return mPrivacyContent;
    }

    public String getmPrivacyVersion() {
        return mPrivacyVersion;
    }

    public String getmPrivacyTitle() {
        return mPrivacyTitle;
    }

    public String getmPrivacyUrl() {
        return mPrivacyUrl;
    }

    private final String mPrivacyUrl;
    private final String mPrivacyTitle;
    private final String mPrivacyVersion;
    private final String mPrivacyContent;
    /**
     * Not parcelled, so it is null in an unparcelled instance until setActivity runs.
     */
    private Activity mActivity;

    /**
     * The read order (title, content, version, URL) must match writeToParcel exactly, or the
     * fields are swapped.
     */
    private PrivacyDialog(Parcel in) {
        mPrivacyTitle = in.readString();
        mPrivacyContent = in.readString();
        mPrivacyVersion = in.readString();
        mPrivacyUrl = in.readString();
    }

    private PrivacyDialog(Activity activity, String privacyTitle, String privacyContent,
                          String privacyVersion, String privacyUrl) {
        setActivity(activity);
        this.mPrivacyContent = privacyContent;
        this.mPrivacyVersion = privacyVersion;
        this.mPrivacyTitle = privacyTitle;
        this.mPrivacyUrl = privacyUrl;
    }

    private void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * If the extra is missing, getParcelableExtra yields null and setActivity throws
     * NullPointerException.
     */
    static PrivacyDialog fromIntent(Intent intent, Activity activity) {
        PrivacyDialog privacy = intent.getParcelableExtra(BRIDETRA_PRIVACY_PROTECTION);
        privacy.setActivity(activity);
        return privacy;
    }

    public static final Creator<PrivacyDialog> CREATOR = new Creator<PrivacyDialog>() {
        @Override
        public PrivacyDialog createFromParcel(Parcel in) {
            return new PrivacyDialog(in);
        }

        @Override
        public PrivacyDialog[] newArray(int size) {
            return new PrivacyDialog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay in step with the Parcel constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPrivacyTitle);
        dest.writeString(mPrivacyContent);
        dest.writeString(mPrivacyVersion);
        dest.writeString(mPrivacyUrl);
    }

    /**
     * Needs the activity given to the Builder or set by fromIntent; it opens the notice as its own
     * activity.
     */
    public void show() {
        mActivity.startActivity(PrivacyDialogActivity.createIntent(mActivity, this));
    }

    public static class Builder {
        private final Activity mActivity;
        private String privacyContent;
        private String privacyVersion;
        private String privacyTitle;
        private String privacyUrl;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setPrivacyContent(String privacyContent) {
            this.privacyContent = privacyContent;
            return this;
        }

        public Builder setPrivacyVersion(String privacyVersion) {
            this.privacyVersion = privacyVersion;
            return this;
        }

        public Builder setPrivacyTitle(String privacyTitle) {
            this.privacyTitle = privacyTitle;
            return this;
        }

        public Builder setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
            return this;
        }

        /**
         * Each empty or null field is replaced: the title from a string resource, and the content,
         * version ("1.0.0") and URL from fixed literals. The builder's own fields are overwritten
         * too.
         */
        public PrivacyDialog build() {
            privacyTitle = (TextUtils.isEmpty(privacyTitle) ? mActivity.getString(R.string.privacy_title) : privacyTitle);
            privacyContent = (TextUtils.isEmpty(privacyContent) ? "协议信息" : privacyContent);
            privacyVersion = (TextUtils.isEmpty(privacyVersion) ? "1.0.0" : privacyVersion);
            privacyUrl = (TextUtils.isEmpty(privacyUrl) ? "http://privacy.example/" : privacyUrl);

            return new PrivacyDialog(mActivity, privacyTitle, privacyContent, privacyVersion, privacyUrl);
        }
    }
}
