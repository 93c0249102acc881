/*
 * Runs an HTTP GET on a background thread, parses the JSON reply with Gson into fatherType and
 * hands the result to the callback on the main thread. subType picks the shape of the reply:
 * REGULAR is a single object, NEW_ARRAY is a top-level array of objects, and NEW_ARRAY_IN_ARRAY is
 * objects in the first array inside a "response" array. Every failure along the way ends as a null
 * result, so the callback cannot tell network errors from parse errors.
 */
package com.cylevik.moblib.json;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.cylevik.moblib.helpers.HttpHelper;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJsonTask extends AsyncTask<String, Void, Object>
{
    /**
     * subType codes; any other value makes doInBackground return null.
     */
    public static final int REGULAR = 1;
    public static final int NEW_ARRAY_IN_ARRAY = 2;
    public static final int NEW_ARRAY = 3;

    private boolean debugMode = false;

    private String jsonUrl;
    private JsonTaskCallback callback;
    private Gson gson;
    private Class<?> fatherType;
    private final int subType;
    private final String authToken;

    /**
     * Without a callback, onPostExecute has no one to notify, so the result is reachable only
     * through AsyncTask.get.
     */
    public GetJsonTask(String jsonUrl, Class<?> fatherType, Gson gson, int subType,
                       String authToken)
    {
        this.jsonUrl = jsonUrl;
        this.gson = gson;
        this.fatherType = fatherType;
        this.subType = subType;
        this.authToken = authToken;
    }

    public GetJsonTask(String jsonUrl, Class<?> fatherType,
                       JsonTaskCallback callback, Gson gson, int subType, String authToken)
    {
        this.jsonUrl = jsonUrl;
        this.fatherType = fatherType;
        this.callback = callback;
        this.gson = gson;
        this.subType = subType;
        this.authToken = authToken;
    }

    @Override
    protected Object doInBackground(String... data)
    {
        // Each execute argument is appended followed by "&", and the last "&" is then cut off. For
        // example, base "list?" with arguments "a=1" and "b=2" becomes "list?a=1&b=2". The base
        // URL must therefore already end in "?" or "&".
        if (data != null && data.length > 0)
        {
            for (int i = 0; i < data.length; i++)
            {
                jsonUrl = jsonUrl.concat(data[i]).concat("&");
            }
            jsonUrl = jsonUrl.substring(0, (jsonUrl.length() - 1));
        }

        if (isDebugMode())
        {
            try
            {
                Log.d(getClass().getSimpleName(), jsonUrl);
            }
            catch (Exception e)
            {
            }
        }

        String s = this.httpGetJsonData();

        if (isDebugMode())
        {
            try
            {
                Log.d(getClass().getSimpleName(), s);
            }
            catch (Exception e)
            {
            }
        }

        try
        {
            // A null body means the request itself failed; an HTTP error status still returns body
            // text, which goes on to parsing.
            if (s == null)
            {
                return null;
            }
            else if (this.subType == REGULAR)
            {
                return parseJson(s);
            }
            else if (this.subType == NEW_ARRAY_IN_ARRAY)
            {
                return parseJsonArrayInArray(s);
            }
            else if (this.subType == NEW_ARRAY)
            {
                return parseJsonArray(s);
            }
        }
        catch (Exception e)
        {
            Log.d("JSON PARSE ERROR", e.getMessage());
            Log.d("JSON PARSE ERROR", "Data: " + s);
        }

        return null;
    }

    /**
     * Each array element is turned back into text and parsed on its own. A JSONException from the
     * array or from any element turns the whole result into null rather than skipping that entry.
     */
    private Object parseJsonArray(String s)
    {
        ArrayList<Object> list = new ArrayList<Object>();

        try
        {
            JSONArray jObjArray = new JSONArray(s);

            for (int i = 0; i < jObjArray.length(); i++)
            {
                JSONObject jObj = jObjArray.getJSONObject(i);

                // A missing or non-object entry gives null, as a Gson failure does in
                // doInBackground.
                list.add(fatherType.cast(gson.fromJson(jObj.toString(),
                                                       fatherType)));

            }
        }
        catch (JSONException e)
        {
            Log.d("GetJsonTask", e.getMessage());
            return null;
        }

        return list;
    }

    private Object parseJson(String s)
    {
        return gson.fromJson(s, fatherType);
    }

    /**
     * Expects {"response":[[obj, ...], ...]} and parses only the objects in the first inner array;
     * the path is walked again on each iteration. A missing key, an empty outer array or a
     * non-object entry gives null.
     */
    private ArrayList<?> parseJsonArrayInArray(String s)
    {
        ArrayList<Object> list = new ArrayList<Object>();

        try
        {
            JSONObject jObj = new JSONObject(s);

            for (int i = 0; i < jObj.getJSONArray("response").getJSONArray(0).length(); i++)
            {
                JSONObject item = jObj.getJSONArray("response").getJSONArray(0)
                                  .getJSONObject(i);

                list.add(fatherType.cast(gson.fromJson(item.toString(), fatherType)));
            }
        }
        catch (JSONException e)
        {
            Log.d("GetJsonTask", e.getMessage());
            return null;
        }

        return list;
    }

    private String httpGetJsonData()
    {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(jsonUrl);

        request.setHeader("Accept", "json,application/json");

        // The token is sent exactly as given, so any scheme prefix must already be part of
        // authToken.
        if (authToken != null)
        {
            request.setHeader("Authorization", authToken);
        }

        HttpResponse response = null;

        try
        {
            response = client.execute(request);
        }
        catch (Exception e)
        {
            Log.d("HTTP GET PROBLEM", e.getMessage());
        }

        String result = null;
        if (response != null)
        {
            result = HttpHelper.request(response);
        }

        // Each request gets its own client, which is shut down once the body has been read.
        client.getConnectionManager().shutdown();
        return result;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        if (callback != null)
        {
            callback.jsonTaskCallback(result);
        }

        super.onPostExecute(result);
    }

    public void setDebugMode(boolean debugMode)
    {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode()
    {
        return debugMode;
    }
}
