/*
 * A RelativeLayout that notifies a LayoutListener once, after its next layout pass; a new listener
 * must be set for each further notification.
 */
package com.evlalio.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evlalio.android.event.LayoutListener;

public class RelativePanel extends RelativeLayout {
	
	private LayoutListener listener;

	public RelativePanel(Context context) {
		super(context);
	}

	public RelativePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RelativePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(listener != null) {
			LayoutListener l = listener;
			// Cleared before the call, so the notification fires only once and a listener set
			// inside onLaidOut stays for the next pass.
			listener = null;
			l.onLaidOut();
		}
	}
	
	/**
	 * Replaces any pending listener; passing null cancels it.
	 */
	public void setLayoutListener(LayoutListener listener) {
		this.listener = listener;
	}

}
