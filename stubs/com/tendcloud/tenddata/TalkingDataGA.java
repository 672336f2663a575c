// Stand-in for the TalkingData game analytics SDK: records and prints what it is given.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TalkingDataGA {

    /** Everything the game reported, one line each, oldest first. */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<>());

    static void record(String line) {
        System.out.println("[talkingdata] " + line);
        records.add(line);
    }

    public static void init(Context context, String appId, String channelId) {
        record("init " + appId + " " + channelId);
    }

    public static void onEvent(String eventId) {
        record("onEvent " + eventId);
    }

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        record("onEvent " + eventId + " " + eventData);
    }
}
