package com.bridetra.alone.ssp.listener;

/**
 * The result of the SDK's init: code 0 on success, 11001 when the config answer is wrong.
 */
public interface InitListener {

    /**
     * Only code 0 means success; any other code, such as 11001, is a failure.
     */
    void onBack(int code, String msg);
}
