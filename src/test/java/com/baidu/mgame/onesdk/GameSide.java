package com.baidu.mgame.onesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.SignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sdkserver.AccountRoutes;
import sdkserver.SdkServer;

/** Plays the game's part in the login and pay tests: a plain activity that inits OneSDK and keeps its callbacks. */
class GameSide {
    /**
     * Started once, when the class loads, and shared by every GameSide.
     */
    static final SdkServer server = SdkServer.start();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final OneSDK sdk;
    private final List<Object[]> calls = new ArrayList<>();

    /** A fresh start of the app; the device's store account and the server's options are cleared too when clean. */
    GameSide(boolean clean) throws Exception {
        if (clean) {
            // Clears the purchases of the fake store so that past tests leave no owned items.
            BillingClient.reset();
            Adjust.tracked.clear();
            AccessToken.setCurrentAccessToken(null);
            SignInActivity.answer = "ok";
            FacebookActivity.answer = "ok";
            // Both order and login refusal counters go back to 0, so the server accepts requests
            // again.
            AccountRoutes.refuseLogin = AccountRoutes.refuseOrder = 0;
            AccountRoutes.refusePayment = AccountRoutes.failSubscriptions = AccountRoutes.refuseLoginByCode = false;
        }
        // OneSDK keeps these in static fields; nulling them makes getInstance build a new SDK, as
        // a fresh app start would.
        for (String name : new String[]{"mInstance", "mSkuDetailsList", "mProductMap"}) {
            Field field = OneSDK.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field payMap = OneSDK.class.getDeclaredField("mPayParamMap");
        payMap.setAccessible(true);
        ((Map<?, ?>) payMap.get(null)).clear();
        sdk = OneSDK.getInstance();
        sdk.setListener((code, msg) -> calls.add(new Object[]{code, msg}));
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", "test-app-key");
        sdk.init(activity, params);
        // Waits for callback code 1 after init, so every test starts from the same state.
        await(1);
    }

    /** Waits for the callback with that code and returns its message; callbacks before it are passed over. */
    String await(int code) throws InterruptedException {
        String[] found = new String[1];
        until(() -> {
            // Calls are removed as they are scanned, so a later await never sees them again.
            while (found[0] == null && !calls.isEmpty()) {
                Object[] call = calls.remove(0);
                if ((int) call[0] == code) {
                    found[0] = (String) call[1];
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds, letting network answers arrive. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds with 10 ms sleeps, about 10 s plus idle time, before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Idling runs main-thread work, including callbacks posted from network threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Finishes the screen the SDK started for a result, as the user would, and hands its result back. */
    void finishScreen() throws ClassNotFoundException {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The class is taken from the intent, so any screen the SDK starts can be driven.
        Class<? extends Activity> screenClass = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Only create runs, so the result read below is whatever the screen set while being
        // created.
        Activity screen = Robolectric.buildActivity(screenClass, started.intent).create().get();
        Intent data = shadowOf(screen).getResultIntent();
        sdk.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), data);
    }

    static Map<String, Object> map(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Keys and values alternate; an odd count throws at the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
