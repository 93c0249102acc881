/*
 * Bound local service that hands JSON loading off to AsyncTasks. Clients in this package reach the
 * instance through DataServiceBinder and then ask getJsonWithFileCaching for data. That method
 * consults a caller-owned JsonCache to choose between fetching the URL and reading a previously
 * stored file. Debug logging is switched by the boolean "debug_mode" entry in the application's
 * manifest meta-data, read once in onCreate.
 */
package com.fennolio.amilib.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.fennolio.amilib.json.JsonExtractTask;
import com.fennolio.amilib.json.JsonFileLoadTask;
import com.fennolio.amilib.json.JsonTaskWithFileCache;
import com.fennolio.amilib.json.interfaces.JsonResponseCallback;
import com.fennolio.amilib.json.interfaces.JsonResponseExtractor;

public class DataManagerService extends Service {

	private IBinder mBinder = new DataServiceBinder();
	private boolean debugMode = false;

	public class DataServiceBinder extends Binder {
		/**
		 * Package-private, so only classes in com.fennolio.amilib.data can reach the service instance.
		 */
		DataManagerService getService() {
			// Return this instance of DataManagerService so clients can call public
			// methods
			return DataManagerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		getDebugFromMetaData();
	}
	
	private void getDebugFromMetaData(){
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data bundle or key leaves debug mode off, since getBoolean returns
			// false for an absent key.
			debugMode = ai.metaData != null && ai.metaData.getBoolean("debug_mode");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		
		if (isDebugMode()) {
			Log.d(getClass().getSimpleName(), "bound to service");
		}
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (isDebugMode()) {
			Log.d(getClass().getSimpleName(), "unbound from service");
		}
		return super.onUnbind(intent);
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public <E> AsyncTask<Void, Void, E> getJsonWithFileCaching(JsonCache cache, String fileName, String targetUrl, Class<?> responseType, 
			Context ctx,JsonResponseCallback<E> callback, boolean debugMode, int minutesToLive) {
		AsyncTask<Void,Void,E> returnTask = null;
		// An unknown file name counts as expired, so the first request for a file always goes to
		// the network. For example, with minutesToLive 15, later calls within those 15 minutes
		// take the file branch.
		if (cache.getHasExpired(fileName)) {
			JsonTaskWithFileCache task = new JsonTaskWithFileCache<>(targetUrl, responseType, callback, ctx, fileName);
			task.execute();
			// The entry is stamped with the time the task was started, not the time it finishes.
			cache.addFileToCache(fileName,System.currentTimeMillis(), minutesToLive);
			returnTask = task;
			Log.d("data manager", "pulling data from server!");
		}
		else{
			JsonFileLoadTask<E> task = new JsonFileLoadTask<>(ctx, fileName,responseType, callback);
			task.execute();
			returnTask = task;
			Log.d("data manager", "pulling data from file!");
		}
		return returnTask;
	}
	
	private <E,T> JsonExtractTask<T,E> runJsonTask(String targetUrl, Class<?> responseType, JsonResponseCallback<E> callback, boolean debugMode,
			JsonResponseExtractor<T, E> extractor) {
		
		JsonExtractTask<T,E> task = new JsonExtractTask<>(targetUrl, responseType, callback, extractor);
		task.setDebugMode(debugMode);
		task.execute();
		return task;
	}
	
	
	public static int GetCacheExpires(Class<?> annotatedClass){
		int returnValue = 0;
		CacheExpires ce = annotatedClass.getAnnotation(CacheExpires.class);
		if (ce != null) {
			returnValue = ce.minutesTillExpiration();
		}
		return returnValue;
	}


}
