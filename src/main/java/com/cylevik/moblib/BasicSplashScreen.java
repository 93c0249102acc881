package com.cylevik.moblib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/*
 * Class will include an unique handle
 * for this application in the Splash screen
 */
public class BasicSplashScreen extends Activity {
	protected boolean _active = true;
	protected int splashTime = 3000; // time to display the splash screen in ms
	protected Class<?> nextActivityClass;
	/**
	 * Set splashImageId, splashTime and nextActivityClass before super.onCreate runs, because
	 * onCreate reads them.
	 */
	protected int splashImageId = -1;

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView imgView = new ImageView(this);
		ViewGroup.LayoutParams vglp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(imgView, vglp);
		imgView.setImageResource(splashImageId);

		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Waits in 1000 ms steps, so splashTime is rounded up to whole seconds, for
					// example 2500 gives three sleeps. A touch ends the wait only after the
					// current sleep finishes.
					while (_active && (waited < splashTime)) {
						sleep(1000); // sleep 1 sec
						if (_active) {
							waited += 1000;
						}
					}
				} catch (Exception e) {

				} finally {
					// An interrupted sleep lands in the Exception catch, and an Error is rethrown
					// after this block, so the app always moves on.
					finish();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), nextActivityClass);
					startActivity(intent);
				}
			}
		};
		splashTread.start();
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			// Clearing the flag ends the splash wait early; returning true consumes every touch
			// event.
			_active = false;
		}
		return true;
	}

}
