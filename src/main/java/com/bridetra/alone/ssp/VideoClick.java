package com.bridetra.alone.ssp;

/**
 * The click, failure and success callbacks that an ad view hands on; a ViewEntity holds one.
 */
public class VideoClick {

    /**
     * Each does nothing unless a subclass overrides it.
     */
    public void onClick(int messageType) {
    }

    public void onFailed(int messageType) {
    }

    public void onSuccess(String messageType) {
    }
}
