/*
 * Downloads the feed at a fixed URL with a GET request and returns its body as an unparsed string.
 * getNewsRss passes an empty path and no parameters, so the URL is used unchanged. connectToServer
 * reads the body only on HTTP 200, joins its lines and disconnects in a finally block.
 */
package com.cylevik.israeltrain.serverApi;

import android.util.Pair;

import com.cylevik.israeltrain.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a simple class for retrieving Ynet's rss data without parsing.
 */
public class YnetRssApi {

    public static final String TAG = "YnetRssApi";
    public static final String BASE_URL = "http://www.ynet.co.il/Iphone/0,13257,SubCategory-V7-184,00.xml";
    private static final String UTF8 = "UTF-8";
    /**
     * Used in milliseconds for both the connect and the read timeout, so each may take up to 15
     * seconds.
     */
    private static final int CONNECTION_TIMEOUT = 15000;

    /**
     * Execute a GET call against the api
     */
    private static String connectToServer(final String urlPath, final List<Pair<String, String>> params)
            throws IOException, ServerConnectionError {
        HttpURLConnection urlConnection = null;
        String query = "";
        for (int i = 0; i < params.size(); i++) {
            Pair<String, String> param = params.get(i);
            // The first pair gets "?" and later pairs get "&". Values are UTF-8 encoded after
            // String.valueOf, and an empty list leaves the URL unchanged.
            query += (i == 0 ? "?" : "&") + param.first + "=" + URLEncoder.encode(String.valueOf(param.second), UTF8);
        }
        String urlStr = BASE_URL + urlPath + query;
        URL url = new URL(urlStr);
        StringBuffer response = null;
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
        urlConnection.setReadTimeout(CONNECTION_TIMEOUT);
        try {
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String inputLine;
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                urlConnection.getInputStream()));
                response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    // readLine drops line terminators, so a multi-line document comes back as one
                    // line.
                    response.append(inputLine);
                }
                in.close();
            }
        } finally {
            urlConnection.disconnect();
        }
        // response stays null unless the status was 200, and in that case an empty string is
        // returned.
        if (response != null) {
            String result = response.toString();
            Logger.d(TAG, "YnetRssApi Response->" + result);
            return result;
        } else {
            return "";
        }
    }

    public static String getNewsRss() throws IOException, ServerConnectionError {
        final List<Pair<String, String>> params = new ArrayList<>();
        return connectToServer("", params);
    }

    /**
     * Carries a location, which also serves as the exception message, and an error code.
     */
    public static class ServerConnectionError extends Exception {
        String location;
        String errorCode;

        public ServerConnectionError(String location, String errorCode) {
            super(location);
            this.location = location;
            this.errorCode = errorCode;
        }

        public String getLocation() {
            return location;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }
}
