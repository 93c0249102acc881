/*
 * A LinearLayout that calls a LayoutListener once, after the next layout pass, and then clears it.
 */
package com.evlalio.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evlalio.android.event.LayoutListener;

public class LinearPanel extends LinearLayout {

	private LayoutListener listener;
	
	public LinearPanel(Context context) {
		super(context);
	}

	public LinearPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(listener != null) {
			LayoutListener ll = listener;
			// Cleared first so that later layouts do not repeat the call and the callback can set
			// a new listener.
			listener = null;
			ll.onLaidOut();
		}
	}
	
	/**
	 * Overwrites any listener that has not yet fired.
	 */
	public void setLayoutListener(LayoutListener listener) {
		this.listener = listener;
	}

}
