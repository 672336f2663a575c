/*
 * Converts between dp and pixels and reports screen dimensions in pixels. All values come from the
 * application context's DisplayMetrics, and density is scaled against a 160 dpi baseline.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

	private static final float BASE_DENSITY = 160;
	private static final float ROUNDING_OFFSET = 0.5f;

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest whole number. For
	 * example, densityDpi 480 gives factor 3, so 10 dp becomes (int)(30 + 0.5) = 30 px.
	 */
	public static int dpToPx(Context context, int dp) {
		DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
		float factor = metrics.densityDpi / BASE_DENSITY;            
		return (int)(dp * factor + ROUNDING_OFFSET);        
	}

	/**
	 * The inverse conversion: at factor 3, 31 px gives 31 / 3 + 0.5 ≈ 10.83, which the cast
	 * truncates to 10 dp.
	 */
	public static int pxToDp(Context context, int px) {
		DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
		float factor = metrics.densityDpi / BASE_DENSITY;            
		return (int)(px / factor + ROUNDING_OFFSET);        
	}
	
	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}
	
	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}
	
/**
 * get mobile's short screen side in pixels
 */
	public static int getShortSide(Context context){
		return Math.min(getScreenWidth(context),getScreenHeight(context));
	}
	/**
	 * get mobile's long screen side in pixels
	 */
		public static int getLongSide(Context context){
			return Math.max(getScreenWidth(context),getScreenHeight(context));
		}
}
