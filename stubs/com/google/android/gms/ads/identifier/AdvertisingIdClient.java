// Stand-in for Google Play services' AdvertisingIdClient (the GAID): one random id for the device.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String DEVICE_AD_ID = UUID.randomUUID().toString();

    /**
     * No main-thread check, unlike the real call.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        System.out.println("[gaid] advertising id " + DEVICE_AD_ID);
        return new Info(DEVICE_AD_ID);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
