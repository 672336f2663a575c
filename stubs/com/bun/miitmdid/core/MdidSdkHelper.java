// Stand-in for the MSA device identifier SDK's entry point: this device has no identifier service.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
    /** Answers the listener that the device gives no ids; the code is not 0 (no service). */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        System.out.println("[msa] InitSdk: no identifier service on this device");
        listener.OnSupport(false, null);
        return -1;
    }
}
