package com.cylevik.israeltrain.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A helper class for downloading text from websites. Its methods block, so do not
 * call them on the main thread.
 *
 */
public class HttpTextDownloader
{
	/** 
	 * Downloads text from a given String URL synchronously.
	 * @param urlToDownloadTextFrom- The {@link URL}-based {@link String} to download text from.
	 * @return The text on the page, or an empty {@link String} on failure.
	 */
	public String DownloadText(String urlToDownloadTextFrom) 
	{
		InputStream in = null;

		try {
			in = OpenHttpConnection(urlToDownloadTextFrom);
		} 
		catch (IOException e) {
			e.printStackTrace();
			// Any connection failure, including a URL that is not HTTP, yields "".
			return "";
		}

		// No stream is returned for a response other than HTTP OK.
		if (in == null) {
			// A non-200 response also gives "", so callers cannot tell an empty page from a
			// failure.
			return "";
		}

		// Decodes with the platform default charset.
		InputStreamReader isr = new InputStreamReader(in);
		int charRead;
		char[] inputBuffer = new char[2000];
		String text = "";

		try {
			// read returns -1 at end of stream, which ends the loop.
			while((charRead = isr.read(inputBuffer))>0) {
				// Converts the chars to a String.
				String readString = String.copyValueOf(inputBuffer, 0, charRead);
				text += readString;
				inputBuffer = new char[2000];
			}

			in.close();
		} 
		catch (IOException e) {
			e.printStackTrace();
			try {
				in.close();
			} catch (IOException closeError) {
			}
			// A read error discards any text already read.
			return "";
		}
		return text;
	}

	private InputStream OpenHttpConnection(String urlString) 
			throws IOException {
		InputStream in = null;
		int response = -1;

		URL url = new URL(urlString); 
		URLConnection conn = url.openConnection();

		if (!(conn instanceof HttpURLConnection)) {
			throw new IOException("Not an HTTP connection");
		}

		try{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			// Redirects are followed only within the same protocol.
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect(); 
			response = httpConn.getResponseCode();                 
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();                                 
			}                     
		}
		catch (Exception ex) {
			// Any failure while connecting surfaces as IOException, so DownloadText's single catch
			// handles it.
			throw new IOException("Error connecting");            
		}
		return in;     
	}
}
