/*
 * Downloads a URL's body as text with a blocking GET, allowing 15 s to connect and 15 s for each
 * read, and disconnects on both success and failure.
 */
package com.cylevik.israeltrain.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls; run them off the UI thread.
 */
public class HttpHelper {

    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * GETs the url and returns the body as UTF-8 text. A status other than 200 throws.
     */
    public static String downloadUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            // Any status but 200, such as 204 or 404, is a failure, even when a body could be
            // read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                // The bytes are decoded as UTF-8, whatever charset the response declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs after both a normal return and a thrown IOException, so the connection is
            // released either way.
            connection.disconnect();
        }
    }
}
