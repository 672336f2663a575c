/*
 * One-method callback that receives the lastTryDsp string for a retry.
 */
package com.bridetra.alone.ssp.ad;

public interface RetryCallback {

    void onRetry(String lastTryDsp);
}
