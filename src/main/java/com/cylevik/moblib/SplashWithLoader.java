package com.cylevik.moblib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cylevik.moblib.helpers.ConnectionHelper;
import com.cylevik.moblib.helpers.DialogHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Class will include an unique handle
 * for this application in the Splash screen
 */
public abstract class SplashWithLoader extends Activity implements
		SplashLoaderCallback {
	protected boolean _active = true;
	protected final AtomicBoolean timerDone = new AtomicBoolean(false);
	protected int splashTime = 3000; // time to display the splash screen in ms
	protected Class<?> nextActivityClass;
	protected int splashImageId = -1;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This runs every time the window regains focus, so runTasks can run more than once, for
		// example after a dialog closes.
		if (!hasFocus)
			return;

		if (!ConnectionHelper.checkInternetConnection(this, false)) {
			DialogHelper.showDisconnectedDialogAndQuit(this);
		} else {
			runTasks();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected abstract void runTasks();

	protected abstract void getResults();

	@Override
	public void handleResults() {
		// wait for the timer to finish if the tasks are running faster
		// then it.

		synchronized (timerDone) {
			// The timer thread holds this lock for its whole wait, so this block waits until the
			// timer ends. If the lock is taken before the timer thread starts, wait releases it
			// until the timer is done.
			while (!timerDone.get()) {
				try {
					timerDone.wait(100);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (timerDone.get()) {
				// timer was finished - we start the next activity
				getResults();
			}
		}
		goToNextActivity();
	}

	private void goToNextActivity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), nextActivityClass);
		// Subclasses add their extras before the intent is sent.
		addDataToIntent(intent);
		startActivity(intent);
		finish();
	}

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
		startTimer();
	}

	private void startTimer() {
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				// The lock is held across the entire sleep loop; this is what makes handleResults
				// wait for the splash time.
				synchronized (timerDone) {
					try {

						int waited = 0;
						while (_active && (waited < splashTime)) {
							sleep(1000); // sleep 1 sec
							if (_active) {
								waited += 1000;
							}
						}
					} catch (Exception e) {

					} finally {
						// Set in finally, so the flag becomes true even when the wait is
						// interrupted.
						timerDone.set(true);
					}
				}
			}
		};

		splashTread.start();
	}

	protected abstract void addDataToIntent(Intent intent);
}
