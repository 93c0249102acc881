/*
 * Posts a JSON body to a fixed URL off the main thread and turns the JSON reply into an object of
 * a class the caller chooses. doInBackground calls httpGetJsonData, which builds the POST with an
 * optional body and Authorization header, runs it with DefaultHttpClient and reads the reply
 * through HttpHelper.request; parseJson then passes that text to Gson. onPostExecute hands the
 * parsed object, or null if any step threw, to the callback on the UI thread. Debug mode, set
 * before execute, logs the JSON sent and received.
 */
package com.fennolio.amilib.utils.mbversions;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PostJsonTask extends AsyncTask<String, Void, Object> {

    private final String targetUrl;
    /**
     * The whole response is deserialized into this class, so the callback receives an instance of
     * it.
     */
    private final Class<?> fatherType;
    private final Gson gson;
    private final JSONObject jsonData;
    private final JsonTaskCallback callback;
    /**
     * When non-null, sent unchanged as the Authorization header value; the first constructor
     * leaves it null, so no such header is sent.
     */
    private String authToken = null;
    private boolean debugMode = false;

    public PostJsonTask(String targetUrl, Class<?> fatherType, JsonTaskCallback mApiCallback,
                        Gson gson, JSONObject jsonData) {
        this.targetUrl = targetUrl;
        this.fatherType = fatherType;
        this.callback = mApiCallback;
        this.gson = gson;
        this.jsonData = jsonData;
    }

    public PostJsonTask(String targetUrl, Class<?> fatherType, JsonTaskCallback mApiCallback,
                        Gson gson, JSONObject jsonData, String authToken) {
        this.targetUrl = targetUrl;
        this.fatherType = fatherType;
        this.callback = mApiCallback;
        this.gson = gson;
        this.jsonData = jsonData;
        this.authToken = authToken;

    }

    @Override
    protected Object doInBackground(String... chars) {
        // Declared outside the try so the catch block can add the raw response to the logged error
        // message.
        String jsonData = null;
        try {

            jsonData = httpGetJsonData();
            if (isDebugMode()) {
                Log.d(getClass().getSimpleName(), jsonData);
            }
            return parseJson(jsonData);

        } catch (Exception e) {
            String err = e.getMessage();
            if (jsonData != null) {
                err += jsonData;
            }
            Log.d("PostJsonTask", err);
        }
        return null;
    }

    private String httpGetJsonData() {
        HttpPost post = new HttpPost(targetUrl);
        if (isDebugMode()) {
            Log.d("PostJsonTask-SENDING", String.valueOf(jsonData));
        }
        StringEntity se = null;
        // With no JSON payload, the POST is sent without a body.
        if (jsonData != null) {
            try {
                se = new StringEntity(jsonData.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                Log.d("UnsupportedEncodingException", e.getMessage());
            }
            se.setContentType("application/json");
            post.setEntity(se);
        }

        post.setHeader("Accept", "json,application/json");
        if (authToken != null) {
            post.setHeader("Authorization", authToken);
        }
        HttpClient client = new DefaultHttpClient();
        HttpResponse response = null;

        try {
            response = client.execute(post);
        } catch (ClientProtocolException e) {
            Log.d("ClientProtocolException", e.getMessage());
        } catch (IOException e) {
            Log.d("IOException", e.getMessage());
        }

        String responseJson = null;
        // If execute threw, the exception is logged and response stays null, so this method
        // returns null instead of throwing.
        if (response != null) {
            responseJson = HttpHelper.request(response);
        }
        return responseJson;
    }


    @Override
    protected void onPostExecute(Object result) {
        // result is null when doInBackground caught an exception, so callbacks must handle null.
        if (callback != null) {
            callback.jsonTaskCallback(result);
        }

        super.onPostExecute(result);
    }

    private Object parseJson(String jstring) {
        return gson.fromJson(jstring, fatherType);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
