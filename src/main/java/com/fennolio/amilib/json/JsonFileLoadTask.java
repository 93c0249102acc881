/*
 * Background loader that parses a JSON file from the cache directory into an object of
 * responseType and hands it to a callback on the main thread. doInBackground checks fileName and
 * responseType, then builds Gson with an optional Date adapter. It reads and parses the file, then
 * runs an optional postprocessor on the result. Any failure along the way yields null.
 */
package com.fennolio.amilib.json;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fennolio.amilib.json.interfaces.JsonResponseCallback;
import com.fennolio.amilib.json.interfaces.JsonResponsePostprocessor;
import com.fennolio.amilib.utils.ExternalStorageUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.util.Date;

public class JsonFileLoadTask<T> extends AsyncTask<Void,Void,T> {
	private static final String TAG = "JsonFileTask";
	private JsonResponseCallback<T> callback;
	private JsonResponsePostprocessor<T> postProcessor;
	private JsonDeserializer<Date> dateDeserializer;
	private Class<?> responseType;
	private String fileName;
	private Context ctx;

	private boolean debugMode = false;

	
	public JsonFileLoadTask(Context ctx, String fileName, Class<?> responseType, 
		JsonResponseCallback<T> callback ) {
		this.ctx = ctx;
		this.fileName = fileName;
		this.responseType = responseType;
		this.callback = callback;
	}

	public JsonFileLoadTask<T> setPostprocessor(
			JsonResponsePostprocessor<T> processor) {
		postProcessor = processor;
		return this;
	}

	public JsonFileLoadTask<T> setCallback(JsonResponseCallback<T> callback) {
		this.callback = callback;
		return this;
	}

	public JsonFileLoadTask<T> setDateDeserializer(JsonDeserializer<Date> dateDeserializer) {
		this.dateDeserializer = dateDeserializer;
		return this;
	}
	
	private Gson initGson(){
		GsonBuilder gson = new GsonBuilder();
		
		if (dateDeserializer != null) {
			Type dateType = new TypeToken<Date>() {
			}.getType();
			gson.registerTypeAdapter(dateType, dateDeserializer);
		}
		
		return gson.create();
	}
	
	
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	

	
	
	@Override
	protected T doInBackground(Void... arg0) {
		if (!validateParams()) {
			return null;
		}
		
		Gson gson = initGson();
		
		log(fileName);

		//after that, perform JSON parsing
		T response = parseJson(gson, null);
		
		
		//if we have a post-processor, perform it here.
		if (postProcessor != null) {
			// The postprocessor's outcome is not returned, so it can only act on the object
			// itself. It is also called with null when loading failed.
			performPostprocessing(response);
		}
		
		return response;
		
	}

	

	private void performPostprocessing(T r) {
		postProcessor.performPostprocessing(r);
	}
	

	private T parseJson(Gson gson, String response) {
		T returnValue = null;
		BufferedReader reader = null;
		try
		{
			// The file name is appended to the cache directory path with no separator added, so it
			// must supply its own, e.g. "/feed.json".
			String path = ExternalStorageUtils.getCacheDirectory(ctx).getAbsolutePath()+ fileName;
			reader = new BufferedReader(new FileReader(new File(path)));
			// Gson reads straight from the file stream. A missing file or bad JSON lands in the
			// catch and gives null.
			returnValue = (T) gson.fromJson(reader, responseType);
		}
		catch(Exception ex)
		{
			log("Error parsing JSON: " + ex.getMessage());
		}
		finally
		{
			// The reader is closed whether parsing succeeded or not; a failure to close is
			// ignored.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {
				}
			}
		}
		return returnValue;
	}

	private boolean validateParams() {
		if (fileName == null) {
			log("Url is null");
			return false;
		}
		
		if (responseType == null) {
			log("response type (class) is null");
			return false;
		}
		
		return true;
	}

	private void log(String message) {
		if (isDebugMode()) {
			Log.d(TAG,message);
		}
	}
	
	/**
	 * The callback is optional and receives null when the file could not be loaded or parsed.
	 */
	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onResponseReceived(result);	
		}
	}
	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
	
	
	
	
}
