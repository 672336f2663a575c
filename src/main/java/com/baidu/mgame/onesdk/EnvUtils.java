package com.baidu.mgame.onesdk;

import android.app.Activity;

import com.velraria.env.Env;

import java.util.List;

/**
 * The crack check: when the environment check finds a cracking tool, the game is told to exit.
 */
public class EnvUtils {
    public static void checkCrack(Activity activity, final OneSDK sdk) {
        Env.INSTANCE.crackList(activity, new Env.OnFinishListener<List<String>>() {
            @Override
            public void onFinish(List<String> result) {
                // An empty list means no tool was found. Only otherwise does the game hear code
                // 91, with the list's contents.
                if (!result.isEmpty()) {
                    sdk.onCallBack(91, "crack " + result);
                }
            }
        });
    }
}
