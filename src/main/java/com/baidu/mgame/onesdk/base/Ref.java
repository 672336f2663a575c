package com.baidu.mgame.onesdk.base;

import android.app.Activity;

/**
 * The game's activity that the SDK works on; set by OneSDKAbstract.init.
 */
public class Ref {
    /**
     * Null until init stores the game's activity.
     */
    public Activity activity;
}
