// Stand-in for the Unity engine's player view: a plain FrameLayout that prints and records the calls the activity makes.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Every UnitySendMessage as {gameObject, method, value}, oldest first. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

    /** The lifecycle and input calls this view got, by name. */
    public final List<String> calls = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Only prints and records the message, whereas Unity's player calls the named method on the
     * named game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String value) {
        System.out.println("[unity] UnitySendMessage " + gameObject + "." + method + "(\"" + value + "\")");
        messages.add(new String[]{gameObject, method, value});
    }

    private void call(String name) {
        System.out.println("[unity] " + name);
        calls.add(name);
    }

    public void start() {
        call("start");
    }

    public void resume() {
        call("resume");
    }

    public void pause() {
        call("pause");
    }

    public void stop() {
        call("stop");
    }

    public void destroy() {
        call("destroy");
    }

    public void lowMemory() {
        call("lowMemory");
    }

    public void windowFocusChanged(boolean hasFocus) {
        call("windowFocusChanged " + hasFocus);
    }

    public void configurationChanged(Configuration newConfig) {
        call("configurationChanged");
    }

    /** The game's scripts handle no input here, so the event is left to Android. */
    public boolean injectEvent(InputEvent event) {
        call("injectEvent " + event);
        return false;
    }
}
