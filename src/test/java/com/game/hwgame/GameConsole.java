/*
 * Runs the app under Robolectric as an interactive session driven by typed lines. run reads the
 * options, and start brings up the SDK server and the game activity. console then polls input
 * while advancing the main looper by real elapsed time. Each turn, pump idles the looper, builds
 * activities the app started, closes those that are finishing, and prints any screen or dialog
 * whose visible content changed. The screens list is a stack with the game activity first and the
 * front activity last, and open and close keep it, openedBy and the Android result flow in step.
 */
package com.game.hwgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import sdkserver.SdkServer;

/**
 * The program's start (README, "Start"): Android's part played by Robolectric, the game scripts'
 * part by lines on standard input. Not a test; started by ./start with plain JUnitCore.
 * Options (-Dstart.options): "no-obb", and "Routes.field=value" for the stand-in server's choices.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {

    /**
     * The reader thread queues this after the input ends; its leading NUL keeps an ordinary typed
     * line from matching it.
     */
    private static final String END = "\0end";
    /**
     * Volatile because the wrapping stream stamps it on whichever thread prints, while the console
     * loop reads it.
     */
    private static volatile long lastOutput;

    /** The activities on screen, the game's first, and the requests of those started for a result. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Only activities started with a request code of zero or more get an entry; close removes the
     * entry and hands the result to the activity beneath.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> openedBy = new HashMap<>();
    /**
     * The last description printed for each activity or dialog; show prints only when the new
     * string differs, so repeated pumps over an unchanged screen stay silent.
     */
    private final Map<Object, String> shown = new HashMap<>();
    /**
     * Dialogs seen showing; remove returns true only once, so each close is printed a single time.
     */
    private final Set<Dialog> dialogs = new HashSet<>();

    @Test
    public void run() throws Exception {
        // The OBB is placed unless "no-obb" is given.
        boolean obb = true;
        // An unset property yields "", which splits into one empty string that the last branch
        // skips.
        for (String option : System.getProperty("start.options", "").split("\n")) {
            if (option.equals("no-obb")) {
                obb = false;
            } else if (option.contains("=")) {
                // For example "AdRoutes.adCode=1" sets the public static int
                // sdkserver.AdRoutes.adCode to 1.
                setServerOption(option);
            } else if (!option.isEmpty()) {
                throw new IllegalArgumentException("unknown option " + option);
            }
        }
        start(obb);
        console(System.in);
    }

    /** Starts the server and the program as Android does from the manifest; the game's OBB first if asked. */
    public UnityPlayerActivity start(boolean obb) throws Exception {
        SdkServer.start();
        placeObb(RuntimeEnvironment.getApplication(), obb);
        // setup runs create, start and resume; this controller becomes screens[0], which game()
        // and the pause and resume commands use.
        screens.add(Robolectric.buildActivity(UnityPlayerActivity.class).setup());
        // A zero-length idle runs only tasks already due, then prints the first screen.
        pump(0);
        return game();
    }

    /** Places the game's OBB where the activity looks for it, or removes it. */
    public static void placeObb(Context context, boolean present) throws Exception {
        // Gives <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        File obb = new File(dir, "main." + PhoneData.getVersionCode(context) + "." + context.getPackageName() + ".obb");
        if (present) {
            // The directories must exist before createNewFile; an empty file is all that is
            // created.
            dir.mkdirs();
            obb.createNewFile();
        } else {
            // Only the file is deleted; a missing file is not an error, since delete just returns
            // false.
            obb.delete();
        }
    }

    private static void setServerOption(String option) throws Exception {
        // Splits at the first '=', so the value may itself contain '='.
        String name = option.substring(0, option.indexOf('='));
        String value = option.substring(option.indexOf('=') + 1);
        // The part of the name before its last '.' is a class in package sdkserver and the rest a
        // public field; a name without '.' makes substring(0, -1) throw.
        Field field = Class.forName("sdkserver." + name.substring(0, name.lastIndexOf('.')))
                .getField(name.substring(name.lastIndexOf('.') + 1));
        Class<?> type = field.getType();
        // The static field gets the value parsed to its type: int, long, boolean and double are
        // parsed, and every other type is given the raw string.
        field.set(null, type == int.class ? Integer.valueOf(value) : type == long.class ? Long.valueOf(value)
                : type == boolean.class ? Boolean.valueOf(value) : type == double.class ? Double.valueOf(value) : value);
        System.out.println("[start] " + name + " = " + value);
    }

    /**
     * Reads lines until "quit" or the end of the input, letting the program run in between: a
     * line is taken once the program has printed nothing for a second (at most ten after the last).
     */
    public void console(InputStream in) throws Exception {
        PrintStream out = System.out;
        // Every array write stamps lastOutput before passing the bytes on; autoflush is on and the
        // encoding is UTF-8.
        System.setOut(new PrintStream(new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                lastOutput = System.currentTimeMillis();
                out.write(b, off, len);
            }
        }, true, "UTF-8"));
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Blocking reads happen on this thread, so the loop below never waits on input.
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                for (String line; (line = input.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Queued whether the input ended or reading failed, so the loop always gets a reason
            // to stop.
            lines.add(END);
        }, "console-input");
        // A daemon thread, so an input that stays open does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        long last = System.currentTimeMillis();
        long lastLine = last;
        lastOutput = last;
        try {
            // The loop also ends once every activity has closed, for example after the game
            // finishes itself.
            while (!screens.isEmpty()) {
                Thread.sleep(20);
                long now = System.currentTimeMillis();
                // Advancing the looper by real elapsed time keeps the app's timers in step with
                // the wall clock.
                pump(now - last);
                last = now;
                // A line is taken only after a second with no output, or ten seconds after the
                // last command; for an app that prints every 500 ms, a queued line waits the full
                // 10000 ms.
                String line = now - lastOutput < 1000 && now - lastLine < 10000 ? null : lines.poll();
                if (line == null || line.trim().isEmpty()) {
                    continue;
                }
                if (line.equals(END) || line.trim().equals("quit")) {
                    break;
                }
                System.out.println("> " + line);
                try {
                    command(line.trim());
                } catch (Throwable e) {
                    report(e);
                }
                // Stamped after the command, so the ten-second limit counts from the end of its
                // run.
                lastLine = System.currentTimeMillis();
            }
            // Closing from the top delivers each pending result and resumes the activity below,
            // ending with the game.
            while (!screens.isEmpty()) {
                close(screens.get(screens.size() - 1));
            }
        } finally {
            // Puts the original stream back however the loop ends.
            System.setOut(out);
        }
    }

    private UnityPlayerActivity game() {
        return screens.isEmpty() ? null : (UnityPlayerActivity) screens.get(0).get();
    }

    private Activity front() {
        // Throws on an empty stack; console calls commands only while screens is not empty.
        return screens.get(screens.size() - 1).get();
    }

    private Dialog frontDialog() {
        // Robolectric keeps dismissed dialogs in this list, newest last, so the search runs
        // backwards for one still showing.
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isShowing()) {
                return all.get(i);
            }
        }
        return null;
    }

    public void command(String line) {
        Dialog dialog = frontDialog();
        if (line.equals("removeSplashView")) {
            game().removeSplashView();
        } else if (line.equals("back")) {
            if (dialog != null) {
                // A showing dialog gets the back press before the activity under it.
                dialog.onBackPressed();
            } else {
                front().onBackPressed();
            }
        } else if (line.equals("pause")) {
            // Acts on the game activity even when another activity is in front.
            screens.get(0).pause();
        } else if (line.equals("resume")) {
            screens.get(0).resume();
        } else if (line.startsWith("tap ")) {
            String name = line.substring(4).trim();
            View root = dialog != null ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView();
            // The id is looked up in the app's package first, then in android's; getIdentifier
            // gives 0 when the name is absent.
            int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
            View view = root.findViewById(id != 0 ? id : root.getResources().getIdentifier(name, "id", "android"));
            if (view == null) {
                throw new IllegalArgumentException("no view " + name + " on the front screen");
            }
            // The click listener runs at once; anything it posts shows up on the next pump.
            view.performClick();
        } else {
            // The format is "sendType|message|callback": "6||Info" gives 6, "" and "Info", and
            // "0|3" gives 0, "3" and "".
            int first = line.indexOf('|');
            int last = line.lastIndexOf('|');
            if (first < 0) {
                throw new IllegalArgumentException("not a command: " + line);
            }
            int sendType = Integer.parseInt(line.substring(0, first).trim());
            // With two or more pipes the last one always splits off the callback, so
            // "3|Event|Pass|level|3" sends message "Event|Pass|level" and callback "3".
            String message = last > first ? line.substring(first + 1, last) : line.substring(first + 1);
            String callback = last > first ? line.substring(last + 1) : "";
            game().UnityToAndroidMessage(sendType, message, callback);
        }
    }

    /** Runs the main looper for the time that has passed, then shows what came up or went. */
    public void pump(long millis) {
        try {
            // Runs the tasks that come due within the interval; a failing task is reported so the
            // session continues.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        } catch (Throwable e) {
            report(e);
        }
        // Drains every start recorded since the last pump.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivityForResult()) != null; ) {
            open(started);
        }
        // Runs backwards because close removes entries, which would make a forward index skip the
        // next one.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                close(screens.get(i));
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(dialog);
                show("dialog", dialog, dialog.getWindow().getDecorView());
            } else if (dialogs.remove(dialog)) {
                System.out.println("[dialog] closed " + dialog.getClass().getSimpleName());
            }
        }
        for (ActivityController<? extends Activity> screen : screens) {
            show("activity", screen.get(), screen.get().getWindow().getDecorView());
        }
    }

    private void open(ShadowActivity.IntentForResult started) {
        Intent intent = started.intent;
        System.out.println("[activity] started " + intent + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
        // An intent with no component is printed only, and no activity is built for it.
        if (intent.getComponent() == null) {
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The current front is paused before the new activity is set up.
            screens.get(screens.size() - 1).pause();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            if (started.requestCode >= 0) {
                // Keyed by the new activity so close can find the request.
                openedBy.put(screen.get(), started);
            }
        } catch (Throwable e) {
            report(e);
        }
    }

    /** Ends an activity as Android does: destroyed, its result to the one that asked, the one below resumed. */
    private void close(ActivityController<? extends Activity> screen) {
        Activity activity = screen.get();
        // Removed before the lifecycle calls, so even if destroy throws the activity is off the
        // stack and the console loops still end.
        screens.remove(screen);
        shown.remove(activity);
        System.out.println("[activity] finished " + activity.getClass().getSimpleName());
        try {
            screen.pause().stop().destroy();
            if (!screens.isEmpty()) {
                // The closing activity's result code and intent go through receiveResult with the
                // original request intent, reaching the caller's onActivityResult.
                ShadowActivity.IntentForResult request = openedBy.remove(activity);
                ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
                if (request != null) {
                    ShadowActivity result = shadowOf(activity);
                    shadowOf(below.get()).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
                }
                // The activity below is resumed whether or not it asked for a result.
                below.resume();
            }
        } catch (Throwable e) {
            report(e);
        }
    }

    /** Prints an exception as Unity logs it, with the program's frames only. */
    private static void report(Throwable e) {
        System.out.println("[exception] " + e);
        // Frames run from the throw point outward; printing stops at the first Robolectric or
        // GameConsole frame, so runner frames are cut off.
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().startsWith("org.robolectric.") || frame.getClassName().equals(GameConsole.class.getName())) {
                break;
            }
            System.out.println("\tat " + frame);
        }
    }

    /** Prints a screen with its texts, images and pages when it is new or has changed. */
    private void show(String kind, Object screen, View root) {
        StringBuilder texts = new StringBuilder();
        describe(root, texts);
        // The description is the simple class name followed by " | " items, such as "X | title=Hi
        // | image splash".
        String now = screen.getClass().getSimpleName() + texts;
        // put returns the previous string, null the first time, so a new screen is always printed.
        if (!now.equals(shown.put(screen, now))) {
            System.out.println("[" + kind + "] " + now);
        }
    }

    private static void describe(View view, StringBuilder out) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        // Only ids with a nonzero top (package) byte, such as 0x7f0a0012, are resource ids; ids
        // from View.generateViewId have a zero top byte and are printed unnamed.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            try {
                id = view.getResources().getResourceEntryName(view.getId()) + "=";
            } catch (Exception e) {
                id = "";
            }
        }
        // TextViews with no text, buttons included, add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(id).append(((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // getCreatedFromResId is 0 for a drawable not loaded from a resource, which prints
            // just "image ".
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            out.append(" | ").append(id).append("image ").append(res == 0 ? "" : view.getResources().getResourceEntryName(res));
        } else if (view instanceof WebView) {
            out.append(" | ").append(id).append("page ").append(((WebView) view).getUrl());
        }
        // Children are visited in order, depth first, so the items follow the layout tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
