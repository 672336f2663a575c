/*
 * Reports whether the device has an active network, in two strengths. Both methods read the
 * ConnectivityManager's active NetworkInfo, and both return false when there is no manager or no
 * active network.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isAvailable();
    }

    /**
     * isConnected asks more than isNetworkAvailable: a network can be available while no
     * connection is up yet.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
