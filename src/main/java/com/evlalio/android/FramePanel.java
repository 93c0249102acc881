/*
 * A FrameLayout that calls a LayoutListener once, after the next layout pass, and then forgets it.
 */
package com.evlalio.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evlalio.android.event.LayoutListener;

public class FramePanel extends FrameLayout {

	private LayoutListener listener;
	
	public FramePanel(Context context) {
		super(context);
	}

	public FramePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FramePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(listener != null) {
			LayoutListener l = listener;
			// Clearing the field before the callback makes the call one-shot. It also lets the
			// callback register a new listener without that listener being wiped.
			listener = null;
			l.onLaidOut();
		}
	}
	
	/**
	 * Replaces any pending listener; null cancels the pending notification.
	 */
	public void setLayoutListener(LayoutListener listener) {
		this.listener = listener;
	}

}
