/*
 * Static helpers that convert between dp and pixels using the display density and read the default
 * display's width and height. They use Display.getSize when SDKVersion.isHCMR2OrAbove is true and
 * the deprecated getters otherwise.
 */
package com.cylevik.moblib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import com.fennolio.amilib.utils.SDKVersion;

public class DisplayUtils {
	
	/**
	 * Divides by the density and adds 0.5 without truncating. For example, 30 at density 2.0 gives
	 * 15.5.
	 */
	public static float dip(int dipsValue, Context context){
		return (dipsValue / density(context)) + 0.5f;
	}

	public static float density(Context context){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay();

		if(SDKVersion.isHCMR2OrAbove()) {
			// 分辨率分为物理分辨率--即系统支持的分辨率
			// 和UI分辨率--是系统软件排版的分辨率
			// 以下代码获取的是UI分辨率
			Point size = new Point();
			display.getSize(size);
			return size.x;
		}
		else {
			return display.getWidth();
		}
	}

	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay();

		if(SDKVersion.isHCMR2OrAbove()) {
			// 分辨率分为物理分辨率--即系统支持的分辨率
			// 和UI分辨率--是系统软件排版的分辨率
			// 以下代码获取的是UI分辨率
			Point size = new Point();
			display.getSize(size);
			return size.y;
		}
		else {
			return display.getHeight();
		}
	}

	/**
	 * Rounds half up by adding 0.5 before the int cast. For example, 3 dp at density 1.5 gives 4.5
	 * + 0.5 = 5.
	 */
	public static int px(float dpValue, Context context){
		return (int) (dpValue * density(context) + 0.5f);
	}
}
