/*
 * Static helpers for the Google channel, with no shared state. They cover a threaded
 * advertising-id lookup that answers on the main looper, a concatenation of two JSON arrays that
 * tolerates null, and a mapping from billing response codes to log text.
 */
package google.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONArray;

/**
 * Helpers of the Google channel: the GAID lookup, JSON list joining and billing code messages.
 */
public class GoogleUtils {

    /**
     * Reads the GAID on a worker thread (the advertising-id client must not run on the main
     * thread) and answers on the main thread; a failed lookup answers "".
     */
    public static void startInitGaid(final Activity activity, final GoogleGaid listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as "" so any exception from the lookup leaves the empty answer in place.
                String gaid = "";
                try {
                    gaid = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext()).getId();
                } catch (Exception e) {
                    Log.e("GoogleUtils", "gaid lookup failed", e);
                }
                // getId may give null, which the listener receives as "", the same as a failed
                // lookup. So the callback never gets null.
                final String result = gaid == null ? "" : gaid;
                // The Handler is bound to the main looper, not to the worker thread creating it,
                // so onGaidFinish runs on the main thread whichever thread called startInitGaid.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGaidFinish(result);
                    }
                });
            }
        }).start();
    }

    /** A new list with first's items, then second's. */
    public static JSONArray addAll(JSONArray first, JSONArray second) {
        JSONArray all = new JSONArray();
        for (JSONArray array : new JSONArray[]{first, second}) {
            // A null array is passed over. So addAll(null, b) gives a copy of b's items, and
            // addAll(null, null) gives an empty array.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Items are appended in order, so with first holding 2 items and second 3,
                    // second's items land at indices 2 to 4. Neither input is changed.
                    all.put(array.opt(i));
                }
            }
        }
        return all;
    }

    /**
     * Puts the numeric code before its constant's name, for use in logs and messages. Any code not
     * listed gives the number followed by " UNKNOWN", so every int yields text.
     */
    public static String resultCodeMsg(int code) {
        switch (code) {
            case BillingResponseCode.SERVICE_TIMEOUT:
                return code + " SERVICE_TIMEOUT";
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return code + " FEATURE_NOT_SUPPORTED";
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return code + " SERVICE_DISCONNECTED";
            case BillingResponseCode.OK:
                return code + " OK";
            case BillingResponseCode.USER_CANCELED:
                return code + " USER_CANCELED";
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                return code + " SERVICE_UNAVAILABLE";
            case BillingResponseCode.BILLING_UNAVAILABLE:
                return code + " BILLING_UNAVAILABLE";
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return code + " ITEM_UNAVAILABLE";
            case BillingResponseCode.DEVELOPER_ERROR:
                return code + " DEVELOPER_ERROR";
            case BillingResponseCode.ERROR:
                return code + " ERROR";
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return code + " ITEM_ALREADY_OWNED";
            case BillingResponseCode.ITEM_NOT_OWNED:
                return code + " ITEM_NOT_OWNED";
            default:
                return code + " UNKNOWN";
        }
    }
}
