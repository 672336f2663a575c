// Stand-in for the MSA device identifier SDK's entry point: this device has the identifier service,
// with one random OAID for the device.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {
    private static final String DEVICE_OAID = UUID.randomUUID().toString();

    /** Answers the listener with the device's OAID; the code 0 means the service answered. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        System.out.println("[msa] InitSdk: oaid " + DEVICE_OAID);
        listener.OnSupport(true, () -> DEVICE_OAID);
        return 0;
    }
}
