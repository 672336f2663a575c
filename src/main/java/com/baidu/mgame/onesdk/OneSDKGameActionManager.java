/*
 * Holds two integer codes, 1 and 2, that name two kinds of tracking.
 */
package com.baidu.mgame.onesdk;

public class OneSDKGameActionManager {

    public static final int MTA_Tracking = 1;

    public static final int Bi_Tracking = 2;
}
