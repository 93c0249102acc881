/*
 * Base activity that keeps a bound connection to DataManagerService while it is visible. onStart
 * binds with BIND_AUTO_CREATE. When the connection arrives, the callback stores the service, sets
 * mBound and then calls the subclass hook onServiceConnected. onStop unbinds, but only if a
 * connection was made. Subclasses implement the two hooks and should use mService only between
 * onServiceConnected and the next stop or disconnect.
 */
package com.fennolio.amilib.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

public abstract class BaseDataActivity extends FragmentActivity {

	protected boolean debugMode = true;

	// service related stuff.
	protected DataManagerService mService;
	protected boolean mBound = false;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// We've bound to DataManagerService, cast the IBinder and get
			// the DataManagerService instance
			DataManagerService.DataServiceBinder binder = (DataManagerService.DataServiceBinder) service;
			mService = binder.getService();
			mBound = true;
			BaseDataActivity.this.onServiceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
			BaseDataActivity.this.onServiceDisconnected();
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Guarded by mBound so that stopping before the bind completes does not unbind a
		// connection that never arrived.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		bindToDataService();
	}
	private void bindToDataService(){
		Intent intent = new Intent(this, DataManagerService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	protected abstract void onServiceDisconnected();
	
	protected abstract void onServiceConnected();



}
