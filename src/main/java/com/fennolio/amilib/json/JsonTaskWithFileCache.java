/*
 * Runs one HTTP request on an AsyncTask worker thread, parses the JSON reply with Gson into
 * responseType, and hands the result to a callback on the UI thread. Callers configure it with the
 * chained setters before execute(); the last set*Method call decides the verb and whether a query
 * map or a JSON body is sent. doInBackground validates, sends the request, passes the raw text to
 * the optional preprocessor, parses it, saves the raw text to the cache file when parsing gave a
 * result, runs the optional postprocessor, and returns the result, which onPostExecute passes to
 * the callback.
 */
package com.fennolio.amilib.json;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fennolio.amilib.json.interfaces.JsonResponseCallback;
import com.fennolio.amilib.json.interfaces.JsonResponsePostprocessor;
import com.fennolio.amilib.json.interfaces.JsonResponsePreprocessor;
import com.fennolio.amilib.utils.ExternalStorageUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * T is the parsed result type; each failure path (bad setup, network, read or parse error) ends
 * with the callback receiving null.
 */
public class JsonTaskWithFileCache<T> extends AsyncTask<Void, Void, T> {

	public static enum HttpMethod {
		GET, POST, DELETE, PUT
	}

	private static final String TAG = "JsonTask";

	/**
	 * Gates log() and the Log.e calls in readResponse; when false, failures are silent.
	 */
	private boolean debugMode = false;

	private String targetUrl;
	/**
	 * Passed to gson.fromJson and cast to T unchecked, so it must describe the same type as T.
	 */
	private Class<?> responseType;
	private JsonResponseCallback<T> callback;
	private JsonResponsePreprocessor preProcessor;

	private JsonResponsePostprocessor<T> postProcessor;

	/**
	 * Query map, read only for GET and DELETE.
	 */
	private Map<String, String> parameters;
	private JsonDeserializer<Date> dateDeserializer;
	/**
	 * JSON body, serialized only for POST and PUT.
	 */
	private JsonObject paramsObject;
	private HttpMethod method = HttpMethod.GET;

	private Context ctx;
	/**
	 * Appended directly to the cache directory's absolute path with no separator added, both when
	 * saving and when reading back.
	 */
	private String fileName;

	/**
	 * JsonTask constructor, initializes Json Task
	 * 
	 * @param targetUrl
	 *            : target web site address
	 * @param responseType
	 *            : desired result type ( List<YourCustomObject> or
	 *            YourCustomObject[] )
	 * @param callback
	 *            : response callback
	 */
	public JsonTaskWithFileCache(String targetUrl, Class<?> responseType,
			JsonResponseCallback<T> callback, Context ctx, String fileName) {
		this.targetUrl = targetUrl;
		this.responseType = responseType;
		this.callback = callback;
		this.ctx = ctx;
		this.fileName = fileName;
	}

	/**
	 * Set jSon response postprocessor
	 * 
	 * @param postProcessor
	 * @return object
	 */
	public JsonTaskWithFileCache<T> setPostprocessor(
			JsonResponsePostprocessor<T> postProcessor) {
		this.postProcessor = postProcessor;
		return this;
	}

	/**
	 * Set jSon response preprocessor
	 * 
	 * @param preProcessor
	 * @return object
	 */
	public JsonTaskWithFileCache<T> setPreprocessor(
			JsonResponsePreprocessor preProcessor) {
		this.preProcessor = preProcessor;
		return this;
	}

	/**
	 * Alternative way of setting response callback ( if nothing was passed
	 * through constructor argument )
	 */
	public JsonTaskWithFileCache<T> setCallback(JsonResponseCallback<T> callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * setPutMethod and setPostMethod overwrite the same paramsObject, and any map from an earlier
	 * GET or DELETE setter stays stored but is not sent.
	 */
	public JsonTaskWithFileCache<T> setPutMethod(JsonObject params) {
		this.paramsObject = params;
		this.method = HttpMethod.PUT;
		return this;
	}

	public JsonTaskWithFileCache<T> setPostMethod(JsonObject params) {
		this.paramsObject = params;
		this.method = HttpMethod.POST;
		return this;
	}

	public JsonTaskWithFileCache<T> setGetMethod(Map<String, String> params) {
		this.parameters = params;
		this.method = HttpMethod.GET;
		return this;
	}

	public JsonTaskWithFileCache<T> setDeleteMethod(Map<String, String> params) {
		this.parameters = params;
		this.method = HttpMethod.DELETE;
		return this;
	}

	public JsonTaskWithFileCache<T> setDateDeserializer(
			JsonDeserializer<Date> dateDeserializer) {
		this.dateDeserializer = dateDeserializer;
		return this;
	}

	/**
	 * Built per run; without a registered deserializer Gson falls back to its default Date
	 * parsing.
	 */
	private Gson initGson() {
		// overriding the default deserializer for `Date` type
		GsonBuilder gBuilder = new GsonBuilder();
		if (dateDeserializer != null)
			gBuilder.registerTypeAdapter(Date.class, dateDeserializer);
		return gBuilder.create();
	}

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected T doInBackground(Void... params) {
		// Invalid setup skips the request entirely; onPostExecute still runs and delivers null.
		if (!validateParams())
			return null;
		T res = null;
		Gson gson = initGson();
		log(targetUrl);

		String strResponse = doHTTPRequest();

		// The preprocessor sees the raw text before parsing, which is null if the request or the
		// read failed.
		if (preProcessor != null)
			performPresprocessing(strResponse);

		if (strResponse != null)
			res = parseJson(gson, strResponse);

		 // Only a successful parse writes the cache, so a failed or unparseable reply leaves any
		 // earlier cached copy in place.
		 if(res != null)
			 ExternalStorageUtils.saveStringToCache(ctx, strResponse, fileName);
		
		
		// Runs on the worker thread and may receive null.
		if (postProcessor != null)
			performPostprocessing(res);
		return res;
	}

	private void performPostprocessing(T res) {
		postProcessor.performPostprocessing(res);

	}

	private void performPresprocessing(String strResponse) {
		preProcessor.performPreprocessing(strResponse);

	}

	@SuppressWarnings("unchecked")
	private T parseJson(Gson gson, String strResponse) {
		T res = null;
		try {
			// Any Gson exception is logged in debug mode and swallowed, leaving null.
			res = (T) gson.fromJson(strResponse, responseType);
		} catch (Exception e) {
			log("Error parsing JSON: " + e.getMessage());
		}
		return res;
	}

	private boolean validateParams() {
		if (targetUrl == null) {
			log("Url is null");
			return false;
		}

		if (responseType == null) {
			log("response type (class) is null");
			return false;
		}

		if (method == null) {
			log("no HTTP method selected!");
			return false;
		}
		return true;
	}

	private void log(String msg) {
		if (isDebugMode()) {
			Log.d(TAG, msg);
		}

	}

	/**
	 * Builds "?k1=v1&k2=v2" from the map, e.g. {a=1, b=2} gives "?a=1&b=2", in the map's iteration
	 * order. Keys and values are URL encoded. Null or empty map gives null.
	 */
	private String getParametersAsQueryString() {

		if (parameters == null || parameters.size() == 0)
			return null;
		String retVal = "?";
		for (String key : parameters.keySet()) {
			retVal = retVal.concat(String.format("%s=%s&", Uri.encode(key),
					Uri.encode(parameters.get(key))));
		}
		// The loop leaves a trailing '&' after every pair; this drops the last one, e.g.
		// "?a=1&b=2&" becomes "?a=1&b=2".
		retVal = retVal.substring(0, retVal.length() - 1);
		return retVal;
	}

	private String doHTTPRequest() {
		String res = null;
		HttpClient client = new DefaultHttpClient();
		HttpUriRequest request = null;
		HttpResponse response = null;
		switch (method) {
		case GET: {
			String paramsString = getParametersAsQueryString();
			if (paramsString != null)
				targetUrl = targetUrl + paramsString;
			request = new HttpGet(targetUrl);
			break;
		}
		case POST: {
			request = new HttpPost(targetUrl);
			if (paramsObject != null) {
				StringEntity se = null;
				try {
					Gson gson = new Gson();
					se = new StringEntity(gson.toJson(paramsObject), "utf-8");
				} catch (UnsupportedEncodingException e) {
					Log.d("UnsupportedEncodingException", e.getMessage());
				}
				se.setContentType("application/json");
				((HttpPost) request).setEntity(se);
			}
			break;
		}
		case PUT: {
			request = new HttpPut(targetUrl);
			if (paramsObject != null) {
				try {
					// Like POST, the body is the JSON text of paramsObject, encoded as UTF-8.
					StringEntity putEntity = new StringEntity(new Gson().toJson(paramsObject), "utf-8");
					putEntity.setContentType("application/json");
					((HttpPut) request).setEntity(putEntity);
				} catch (UnsupportedEncodingException e) {
					Log.d("UnsupportedEncodingException", e.getMessage());
				}
			}
			break;
		}
		case DELETE: {
			// Like GET, the parameters go on the URL.
			String paramsString = getParametersAsQueryString();
			if (paramsString != null)
				targetUrl = targetUrl + paramsString;
			request = new HttpDelete(targetUrl);
			break;
		}
		default:
			request = null;
			break;
		}
		// Applied after the switch, so every verb sends the same Accept header.
		request.setHeader("Accept", "json,application/json");
		
		
			
			
			
			try {
				// An exception is logged and leaves response null, which readResponse then meets.
				response = client.execute(request);
			} catch (Exception e) {
				log("Failed HTTP method GET" + e.getMessage());
			}
			res = readResponse(response);
			// Shut down only after readResponse has consumed the body, since the content stream
			// depends on the open connection.
			client.getConnectionManager().shutdown();
		


		return res;
	}

	/**
	 * Reads the body as UTF-8 line by line and joins the lines with their terminators dropped,
	 * e.g. "{\n\"a\":1\n}" becomes "{\"a\":1}"; any error returns null.
	 */
	private String readResponse(HttpResponse response) {
		InputStream input = null;
		String result = null;
		try {
			input = response.getEntity().getContent();
			StringBuilder sb = new StringBuilder();
			BufferedReader reader;
			try {
				reader = new BufferedReader(new InputStreamReader(input,
						"utf-8"));
				try {
					String line = reader.readLine();
					while (line != null) {
						sb.append(line);
						line = reader.readLine();
					}
					result = sb.toString();
				} catch (Exception e) {
					if (isDebugMode())
						Log.e(TAG, e.getMessage());
				} finally {
					reader.close();
				}
			} catch (Exception e) {
				if (isDebugMode())
					Log.e(TAG, "Error while reading: " + e.getMessage());
			}
		} catch (Exception e) {
			if (isDebugMode())
				Log.e(TAG, "Error while opening input stream" + e.getMessage());
		} finally {
			try {
				input.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Runs on the UI thread, so the callback may touch views.
	 */
	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		if (callback != null)
			callback.onResponseReceived(result);

	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

}
