/*
 * Callback that delivers an ad result with its Activity and a success flag, plus a separate finish
 * signal.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;

public interface AdCallback {

    void onResult(Activity activity, boolean success);

    void onFinish();
}
