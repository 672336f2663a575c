package com.baidu.mgame.onesdk.netresponse;

/**
 * A server reply: a code (0 is success), its content and the id of the request it answers.
 */
public class BaseResult {
    /**
     * The default is also 0, so a result whose code was never set counts as success.
     */
    private int mCode;
    private String mContent;
    private int mRequestID;

    public int getmCode() {
        return mCode;
    }

    public void setmCode(int code) {
        mCode = code;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String content) {
        mContent = content;
    }

    public void setRequestID(int requestID) {
        mRequestID = requestID;
    }
}
