/*
 * Background HTTP request that turns a JSON response into a caller-chosen result. On the worker
 * thread, doInBackground sends the request and reads the body as UTF-8 text. It hands that text to
 * an optional preprocessor, parses it with Gson into the responseType class (R), runs an optional
 * postprocessor on that object, and finally runs the extractor to produce E. onPostExecute passes
 * E, or null at any failed step, to the callback on the main thread. Configuration setters return
 * the task for chaining and must be called before execute, since the worker reads the fields.
 */
package com.fennolio.amilib.json;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fennolio.amilib.json.interfaces.JsonResponseCallback;
import com.fennolio.amilib.json.interfaces.JsonResponseExtractor;
import com.fennolio.amilib.json.interfaces.JsonResponsePostprocessor;
import com.fennolio.amilib.json.interfaces.JsonResponsePreprocessor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * R is the type Gson parses into; E is the value the extractor derives from it and the callback
 * receives.
 */
public class JsonExtractTask<R, E> extends AsyncTask<Void,Void,E> {
	
	public enum HttpMethod {GET, POST, DELETE, PUT};
	
	private static final String TAG = "JsonTask";
	private JsonResponseCallback<E> callback;
	private JsonResponsePostprocessor<R> postProcessor;
	private JsonResponsePreprocessor preProcessor;
	private JsonResponseExtractor<R, E> extractor;
	/**
	 * JSON body for PUT and POST. The parameters map below is used only for GET and DELETE, as a
	 * query string.
	 */
	private JsonObject paramsObject;

	private boolean debugMode = false;
	
	/**
	 * GET is the default, so a task built only with the constructor sends a GET with no query
	 * string.
	 */
	private HttpMethod method = HttpMethod.GET;
	private String targetUrl;
	private Class<?> responseType;
	private Map<String,String> parameters;
	private JsonDeserializer<Date> dateDeserializer;

	
	public JsonExtractTask(String targetUrl, Class<?> responseType, JsonResponseCallback<E> callback, 
			JsonResponseExtractor<R, E> extractor) {
		this.targetUrl = targetUrl;
		this.responseType = responseType;
		this.callback = callback;
		this.extractor = extractor;
	}

	public JsonExtractTask<R, E> setPostprocessor(
			JsonResponsePostprocessor<R> processor) {
		postProcessor = processor;
		return this;
	}
	
	public JsonExtractTask<R, E> setPreprocessor(
			JsonResponsePreprocessor processor) {
		preProcessor = processor;
		return this;
	}
	

	public JsonExtractTask<R, E> setCallback(JsonResponseCallback<E> callback) {
		this.callback = callback;
		return this;
	}
	
	/**
	 * Selecting a method overwrites the previous choice. The JSON body or map set here is what
	 * doHTTPRequest uses for that method.
	 */
	public JsonExtractTask<R, E> setPutMethod(JsonObject json){
		this.paramsObject = json;
		method = HttpMethod.PUT;
		return this;
	}
	
	public JsonExtractTask<R, E> setPostMethod(JsonObject json){
		this.paramsObject = json;
		method = HttpMethod.POST;
		return this;
	}
	
	public JsonExtractTask<R, E> setGetMethod(Map<String, String> params) {
		this.parameters = params;
		method = HttpMethod.GET;
		return this;
	}
	
	public JsonExtractTask<R, E> setDeleteMethod(Map<String, String> params ){
		this.parameters = params;
		method = HttpMethod.DELETE;
		return this;
	}

	public JsonExtractTask<R, E>  setDateDeserializer(JsonDeserializer<Date> dateDeserializer) {
		this.dateDeserializer = dateDeserializer;
		return this;
	}
	
	/**
	 * A new Gson is built per run. The Date adapter is registered only when setDateDeserializer
	 * was called; otherwise Gson's default date handling applies.
	 */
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
	protected E doInBackground(Void... arg0) {
		
		if (!validateParams()) {
			return null;
		}
		
		Gson gson = initGson();
		
		log(targetUrl);
		
		//first do the actual http request
		String response = doHTTPRequest();
		
		//after http, perform pre-processing
		if (preProcessor != null) {
			// The preprocessor sees the raw text, which may be null if the request failed. Parsing
			// below still uses the same response string.
			performPresprocessing(response);
		}
		
		//after that, perform JSON parsing
		R r = null;
		// A null response skips parsing and leaves r null, so the postprocessor gets null and the
		// extraction yields null for the callback.
		if (response != null) {
			r = parseJson(gson, response);	
		}
		//if we have a post-processor, perform it here.
		if (postProcessor != null) {
			performPostprocessing(r);
		}
		//finally perform the extraction
		return performExtraction(r);
		
	}

	private E performExtraction(R r) {
		E returnValue = null;
		if (r != null) {
			returnValue = extractor.performExtraction(r);
		}
		return returnValue;
	}

	private void performPostprocessing(R r) {
		postProcessor.performPostprocessing(r);
	}

	private void performPresprocessing(String response) {
		preProcessor.performPreprocessing(response);		
	}

	/**
	 * The cast to R is unchecked: Gson builds an instance of responseType, so R must match it.
	 * Malformed JSON is logged and gives null.
	 */
	private R parseJson(Gson gson, String response) {
		R returnValue = null;
		try
		{
			returnValue = (R) gson.fromJson(response, responseType);
		}
		catch(Exception ex)
		{
			log("Error parsing JSON: " + ex.getMessage());
		}
		return returnValue;
	}

	/**
	 * Failing any check returns null from doInBackground without sending a request, and the
	 * callback then receives null.
	 */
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

	private void log(String message) {
		if (isDebugMode()) {
			Log.d(TAG,message);
		}
	}

	private String getParametersAsQueryString() {
		//skip if there aren't any parameters
		if (parameters == null) {
			return null;
		}
		if (parameters.size() == 0) {
			return null;
		}
		
		// For {a=1, b=2} the loop builds "?a=1&b=2&", and the trim gives "?a=1&b=2". Keys and
		// values are URL encoded, in the map's iteration order.
		String result = "?";
		
		for(String key : parameters.keySet())
		{
			result = result.concat(String.format("%s=%s&", Uri.encode(key), Uri.encode(parameters.get(key))));
		}
		
		//cut the last &, but return the rest. this takes into account
		//the questionmark, which is going to be the first char
		return result.substring(0,result.length() - 1);
	}

	/**
	 * A new client is created for each request, and its connection manager is shut down once the
	 * body has been read.
	 */
	private String doHTTPRequest() {
		HttpClient client = new DefaultHttpClient();
		HttpRequestBase request = null;
		String paramString = "";
		
		//First determine the type of request (GET, POST etc)
		switch(method)
		{
		case GET:
			//for Get requests, we need to add the parameters to the URL string itself.
			paramString = getParametersAsQueryString();
			if (paramString != null) {
				// targetUrl itself is extended; for example, "/items" with {id=7} becomes
				// "/items?id=7".
				targetUrl = targetUrl + paramString;
			}
			request = new HttpGet(targetUrl);
			break;
		case PUT:
			request = new HttpPut(targetUrl);
			if(paramsObject != null){
				try {
					// Like POST, the body is paramsObject serialized by Gson as UTF-8.
					StringEntity putEntity = new StringEntity(new Gson().toJson(paramsObject), "utf-8");
					putEntity.setContentType("application/json");
					((HttpPut) request).setEntity(putEntity);
				} catch (UnsupportedEncodingException e) {
					Log.d("UnsupportedEncodingException", e.getMessage());
				}
			}
			break;
		case POST:
			request = new HttpPost(targetUrl);
			StringEntity se = null;
			if(paramsObject != null){
				try {
					Gson json = new Gson();
					se = new StringEntity(json.toJson(paramsObject), "utf-8");
				} catch (UnsupportedEncodingException e) {
					Log.d("UnsupportedEncodingException", e.getMessage());
				}
				
				se.setContentType("application/json");
				((HttpPost) request).setEntity(se);
			}
			break;
		case DELETE:
			//like Get requests, the parameters go on the URL string itself.
			paramString = getParametersAsQueryString();
			if (paramString != null) {
				targetUrl = targetUrl + paramString;
			}
			request = new HttpDelete(targetUrl);
			break;	
		}
		
		//add standard headers
		request.setHeader("Accept", "json,application/json");
		
		HttpResponse response = null;

		
		try
		{
			// A failed execute is only logged; response stays null, and readResponse then returns
			// null.
			response = client.execute(request);
		}
		catch(Exception ex)
		{
			log("Failed HTTP method GET" + ex.getMessage());
		}
		

		String result = readResponse(response);
		client.getConnectionManager().shutdown();
		return result;
	}

	/**
	 * Reads the entity as UTF-8 line by line and joins the lines without separators, so a body of
	 * the three lines "{", "a:1" and "}" comes back as "{a:1}". Any exception, including one
	 * caused by a null response, is logged in debug mode and null is returned.
	 */
	private String readResponse(HttpResponse response) {
		String result = null;
		InputStream inputStream = null;
		
		try {
			//get the content stream
			inputStream = response.getEntity().getContent();
			//read the contents of the stream
			StringBuilder total = new StringBuilder();
			BufferedReader r = null;
			try
			{
				r = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				try
				{
					String line = r.readLine();
					while (line != null) {
					    total.append(line);
					    line = r.readLine();
					}
					//finally return the actual content of the response
					result = total.toString();
				}
				catch(Exception ex)
				{
					if (isDebugMode()) {
						Log.e(TAG, ex.getMessage());
					}
				}
				finally 
				{
					r.close();
				}
			}
			catch (Exception ex)
			{
				if (isDebugMode()) {
					Log.e(TAG, "Error while reading: " + ex.getMessage());
				}
			}
			inputStream.close();
		} catch (Exception ex) {
			if (isDebugMode()) {
				Log.e(TAG, "Error while opening input stream" + ex.getMessage());
			}
		}
	
		return result;
	}
	

	/**
	 * Runs on the main thread after doInBackground. The callback is optional and may receive null.
	 */
	@Override
	protected void onPostExecute(E result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onResponseReceived(result);	
		}
	}
	/**
	 * Off by default. It must be set before execute, because the worker reads it on every log
	 * call.
	 */
	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
	
	
	
	
}
