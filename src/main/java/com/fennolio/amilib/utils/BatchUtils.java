/*
 * Applies one view property to each view passed; the visibility and typeface helpers skip null
 * entries, while the other three dereference every entry.
 */
package com.fennolio.amilib.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class BatchUtils {

	public static void batchChangeVisibility(int vis, View... args){
		for (int i=0; i<args.length; i++){
			if (args[i]!=null)
				args[i].setVisibility(vis);
		}
	}
	
	public static void batchSetTypeface(Typeface tf, TextView... args){
		for (int i=0; i<args.length;i++){
			if (args[i]!=null)
				args[i].setTypeface(tf);
		}
	}

	/**
	 * Resource id 0 removes the background drawable.
	 */
	public static void batchClearBackgrounds(View... args) {
		for (int i=0; i<args.length; i++){
			args[i].setBackgroundResource(0);
		}
	}
	
	public static void batchSetBackgrounds(int res, View... args){
		for (int i=0; i<args.length; i++){
			args[i].setBackgroundResource(res);
		}
	}
	
	/**
	 * A zero radius with a transparent color turns the shadow off.
	 */
	public static void batchClearShadows(TextView... tvs){
		for (int i=0; i<tvs.length; i++){
			tvs[i].setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		}
	}
		
}
