/*
 * Sends device details to a push-notification server as one HTTP GET request and returns the reply
 * body as text. sendPushApid builds short-keyed parameters from the PhoneData fields and the given
 * token, then passes them to connectToServerGetMethod. That method appends them to a fixed server
 * URL, connects with timeouts, and reads the body only when the status is HTTP 200. Any other
 * status gives an empty string, and network failures reach the caller as IOException.
 */
package com.cylevik.israeltrain.utils;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Services Class is responsible to send and receive details to remote server
 */
public class Services {
    public static final String PHONE_TYPE = "4";
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int CONNECTION_TIMEOUT = 15000;
    public static String TAG = "Services";
    private static final String CYLEVIK_PUSH_APP_ID = "YOUR_PUSH_APP_ID";
    private static final String CYLEVIK_PUSH_NOTIFICATIONS_SERVER_URL = "http://push.service.example/serviceapi/apns.aspx";
    private static final String UTF8 = "UTF-8";

    private static String connectToServerGetMethod(List<Pair> parameters) throws IOException, ServerConnectionError {
        String queryExt = "";
        // Only values are URL-encoded; keys go in raw, and String.valueOf turns a null value into
        // the text "null". Example: [("a","x"),("g","1")] gives "?a=x&g=1", and an empty list adds
        // no query at all.
        for (int i = 0; i < parameters.size(); i++) {
            Pair<String, String> item = parameters.get(i);
            queryExt += (i == 0 ? "?" : "&");
            queryExt += item.first + "=";
            queryExt += URLEncoder.encode(String.valueOf(item.second), UTF8);
        }

        String url = CYLEVIK_PUSH_NOTIFICATIONS_SERVER_URL + queryExt;

        URL server = new URL(url);
        HttpURLConnection con = (HttpURLConnection) server.openConnection();
        con.setRequestMethod("GET");
        con.setConnectTimeout(CONNECTION_TIMEOUT);
        con.setReadTimeout(CONNECTION_TIMEOUT);

        StringBuffer response = null;
        try {
            int responseCode = con.getResponseCode();

            // Any non-200 status leaves response null, so the caller gets "". readLine drops line
            // breaks, so a multi-line body comes back joined with no separators.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
            }
        } finally {
            // Runs even when getResponseCode or reading throws, so the connection is released
            // before the exception propagates.
            con.disconnect();
        }

        String result = "";
        if (response != null) {
            result = response.toString();
            Logger.d(TAG, "Services Response->" + result);
        }

        return result;
    }

    public static String sendPushApid(PhoneData phoneData, String apid)
            throws IOException, ServerConnectionError {
        // List order is the order of the query parameters in the URL.
        List<Pair> parameters = new ArrayList<Pair>();

        String software = phoneData.SoftwareVersionPhone;
        String model = phoneData.PhoneModel;

        parameters.add(new Pair("a", CYLEVIK_PUSH_APP_ID));
        parameters.add(new Pair("g", "1"));
        parameters.add(new Pair("u", phoneData.UDDI));
        parameters.add(new Pair("t", apid));
        parameters.add(new Pair("m", model));
        Logger.d(TAG, phoneData.PhoneModel);
        Logger.d(TAG, phoneData.SoftwareVersionPhone);
        parameters.add(new Pair("o", software));
        parameters.add(new Pair("s", "0"));

        return connectToServerGetMethod(parameters);
    }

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
