/*
 * Small HTTP utilities: request reads an Apache HttpResponse body into a String, and exists probes
 * a URL with a HEAD request. Both catch every exception and return a fallback value instead of
 * throwing.
 */
package com.cylevik.moblib.helpers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;

public class HttpHelper
{

    /**
     * Reads the body line by line with the platform default charset and adds "\n" after each line,
     * so a non-empty result ends with a newline. Any failure returns the literal text "Error",
     * which callers receive as if it were the body.
     */
    public static String request(HttpResponse response)
    {

        String result = "";
        InputStream inStream = null;
        try
        {
            inStream = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                                        inStream));

            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
            result = sb.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = "Error";
        }
        finally
        {
            try
            {
                if (inStream != null)
                {
                    inStream.close();
                }
            }
            catch (Exception e)
            {
            }
        }
        return result;
    }

    public static boolean exists(String jsonUrl)
    {

        try
        {
            HttpURLConnection con = (HttpURLConnection) new URL(jsonUrl)
                                    .openConnection();
            // With redirects turned off, a 301 or 302 counts as not existing, because only 200
            // returns true.
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
