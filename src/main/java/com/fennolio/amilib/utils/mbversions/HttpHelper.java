/*
 * Offers two static HTTP helpers: one reads the body of an Apache HttpResponse into text, and the
 * other checks whether a URL answers a HEAD request with status 200.
 */
package com.fennolio.amilib.utils.mbversions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;

public class HttpHelper {

    //Reads the whole response body into a string, "Error" on failure
    public static String request(HttpResponse response) {
        String result = "";
        InputStream in = null;
        try {
            in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null){
                // readLine drops line terminators, so each line gets a "\n" added back; a body of
                // "a\r\nb" comes back as "a\nb\n".
                str.append(line + "\n");
            }
            result = str.toString();
        } catch (Exception ex) {
            result = "Error";
            ex.printStackTrace();
        } finally {
            // Closing runs whether reading succeeded or not, and an error while closing is ignored
            // so the result already set is still returned.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
            }
        }
        return result;
    }

    public static boolean exists(String URLName){
        try {
            HttpURLConnection con =
                    (HttpURLConnection) new URL(URLName).openConnection();
            // Redirects are not followed, so a 301 or 302 reply makes this return false.
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("HEAD");

            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
