/*
 * Converts between pixels and density-independent units and reads the default display's size.
 */
package com.fennolio.amilib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

public class DisplayUtils {
	public static float density(Context ctx) {
		return ctx.getResources().getDisplayMetrics().density;
	}

	/**
	 * Converts pixels to dips, rounding to the nearest whole number: 30 px at density 1.5 gives 30
	 * / 1.5 + 0.5 = 20.5, truncated to 20, returned as a float.
	 */
	public static float dip(int value, Context ctx) {
		float scale = density(ctx);
		return (int) ((float) value / scale + 0.5f);
	}

	/**
	 * Converts dips to pixels: 10 dips at density 1.5 gives 15.5, truncated to 15.
	 */
	public static int px(float dips, Context ctx) {
		return (int) (dips * density(ctx) + 0.5f);
	}
	
	
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity activity){
		int width=0;
		final Display display = activity.getWindowManager().getDefaultDisplay();
		// When the check passes, the size comes from Display.getSize; otherwise the deprecated
		// getWidth is used.
		if (SDKVersion.isHCMR2OrAbove()){
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}else{
			width = display.getWidth();
		}
		return width;
	}
	
	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Activity activity){
		int height=0;
		final Display display = activity.getWindowManager().getDefaultDisplay();
		// Same version split as getScreenWidth, reading the height instead.
		if (SDKVersion.isHCMR2OrAbove()){
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		}else{
			height = display.getHeight();
		}
		return height;
	}
}
