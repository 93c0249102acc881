/*
 * Sends jsonData as a UTF-8 application/json POST body on a background thread, parses the reply
 * with Gson into fatherType and hands the result to the callback on the main thread. The execute
 * arguments are ignored. Any failure in the request or in parsing leaves the result null.
 */
package com.cylevik.moblib.json;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.cylevik.moblib.helpers.HttpHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PostJsonTask extends AsyncTask<String, Void, Object>
{
    private boolean debugMode = false;

    /**
     * With the five-argument constructor this stays null, and no Authorization header is sent.
     */
    private String authToken = null;
    private final String targetUrl;
    private final Class<?> fatherType;
    private final JsonTaskCallback callback;
    private final Gson gson;
    private final JSONObject jsonData;

    public PostJsonTask(String targetUrl, Class<?> fatherType,
                        JsonTaskCallback callback, Gson gson, JSONObject onJsonSave)
    {
        this.targetUrl = targetUrl;
        this.fatherType = fatherType;
        this.callback = callback;
        this.gson = gson;
        this.jsonData = onJsonSave;
    }

    public PostJsonTask(String targetUrl, Class<?> fatherType,
                        JsonTaskCallback callback, Gson gson, JSONObject onJsonSave, String authToken)
    {
        this.targetUrl = targetUrl;
        this.fatherType = fatherType;
        this.callback = callback;
        this.gson = gson;
        this.jsonData = onJsonSave;
        this.authToken = authToken;
    }

    @Override
    protected Object doInBackground(String... data)
    {
        Object result = null;
        String json = null;

        try
        {
            // httpPost
            json = httpGetJsonData();

            if (isDebugMode())
            {
                Log.d(getClass().getSimpleName(), json);
            }

            // parse
            result = parseJson(json);
        }
        catch (Exception e)
        {
            String message = e.getMessage();

            Log.d("PostJsonTask", json != null ? message + json : message);
        }

        return result;
    }

    private String httpGetJsonData()
    {
        HttpPost request = new HttpPost(this.targetUrl);

        if (isDebugMode())
        {
            Log.d("PostJsonTask-SENDING", this.jsonData.toString());
        }

        // Without jsonData the POST is sent with no body.
        if (this.jsonData != null)
        {
            StringEntity se = null;

            try
            {
                se = new StringEntity(this.jsonData.toString(), "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                Log.d("UnsupportedEncodingException", e.getMessage());
            }

            se.setContentType("application/json");
            request.setEntity(se);
        }

        request.setHeader("Accept", "json,application/json");

        if (this.authToken != null)
        {
            request.setHeader("Authorization", this.authToken);
        }

        HttpClient client = new DefaultHttpClient();
        HttpResponse response = null;

        try
        {
            response = client.execute(request);
        }
        catch (ClientProtocolException e)
        {
            Log.d("ClientProtocolException", e.getMessage());
        }
        catch (IOException e)
        {
            Log.d("IOException", e.getMessage());
        }

        // HTTP error statuses still return their body, which is then parsed into fatherType just
        // like a success; transport failures return null.
        if (response != null)
        {
            return HttpHelper.request(response);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // onPostExecute runs on the main thread, so the callback may update the UI.
        if (this.callback != null)
        {
            this.callback.jsonTaskCallback(result);
        }

        super.onPostExecute(result);
    }

    private Object parseJson(String s)
    {
        return gson.fromJson(s, fatherType);
    }

    /**
     * Debug mode logs the outgoing and incoming JSON. It must be set before execute, because
     * doInBackground reads it.
     */
    public void setDebugMode(boolean debugMode)
    {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode()
    {
        return debugMode;
    }
}
