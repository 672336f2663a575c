// Stand-in for Facebook Audience Network: a banner view; a load of a placement answers on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public AdLoadConfig buildLoadAdConfig() {
        return new AdLoadConfig();
    }

    public void loadAd(AdLoadConfig config) {
        config.load(this, placementId, "AdView");
    }
}
