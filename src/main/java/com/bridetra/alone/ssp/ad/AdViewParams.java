/*
 * Mutable holder of public fields describing one ad view and its placement in a RelativeLayout; it
 * has no methods and performs no checks.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

public class AdViewParams {

    public RelativeLayout container;
    public String label;
    public String url;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public View.OnClickListener clickListener;
    public Bitmap image;
    public Context context;
}
