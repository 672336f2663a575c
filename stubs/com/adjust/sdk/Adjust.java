// Stand-in for the Adjust SDK: records and prints the events it is given.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    /** The events tracked, in order. */
    public static final List<AdjustEvent> tracked = Collections.synchronizedList(new ArrayList<>());

    public static void trackEvent(AdjustEvent event) {
        tracked.add(event);
        System.out.println("[adjust] event " + event);
    }
}
