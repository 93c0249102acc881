/*
 * Chooses a cache directory and reads or writes whole text files there or at any given path; I/O
 * errors are printed and swallowed, so callers only see a null read or a missing file.
 */
package com.fennolio.amilib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ExternalStorageUtils {

	
	
	
	/**
	 * Mounted storage always counts; read-only storage counts only when write access is not
	 * required.
	 */
	public static boolean hasStorage(boolean requireWriteAccess) {

		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
			return true;
		else if (!requireWriteAccess
				&& Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}

		return false;
	}

	/**
	 * External cache when it is writable, otherwise the app's internal cache; the directory is
	 * created if it does not exist yet.
	 */
	public static File getCacheDirectory(Context ctx) {
		File directory = null;
		if (hasStorage(true))
			directory = ctx.getExternalCacheDir();
		else {
			directory = ctx.getCacheDir();
		}
		if (!directory.exists())
			directory.mkdirs();
		return directory;
	}

	
	/**
	 * Reads the whole file into a char array sized by the file length, keeping only the chars read.
	 * Returns null if the file cannot be opened or read.
	 */
	public static String readFileAsString(String path) {
        String retVal = null;
        File temp = new File(path);
        FileReader fr = null;
        try {
            fr = new FileReader(temp);
            // Sized by the file's byte length; multi-byte characters decode to fewer chars, and
            // total records how many were actually filled.
            char[] chars = new char[(int)temp.length()];
            int total = 0;
            // Stops when the array is full or read returns -1 at end of file or 0.
            for (int read; total < chars.length && (read = fr.read(chars, total, chars.length - total)) > 0; ) {
                total += read;
            }
            retVal = new String(chars, 0, total);
        } catch (Exception e) {
            e.printStackTrace();
        } finally 
        {
        	if (fr!=null)
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	
        }
        return retVal;
	}
	
	
	public static String getFileFromCache(Context ctx, String fileName){
		// The name is concatenated without a separator, matching how saveStringToCache builds the
		// path.
		return readFileAsString(getCacheDirectory(ctx).getAbsolutePath() + fileName);
	}
	
	public static void saveStringToCache(Context context, String content, String file_name){
		saveStringAsFile(content, getCacheDirectory(context).getAbsolutePath() + file_name);
	}
	
	public static void saveStringAsFile(String content, String path) {
		BufferedWriter writer = null;
	    try {
	        //BufferedWriter for performance
	        writer = new BufferedWriter(new FileWriter(path)); 
	        writer.write(content);
	        // If write throws, the finally block closes the writer instead; closing an already
	        // closed writer has no effect.
	        writer.close();
	        } catch (IOException e) 
	    	{
	    		e.printStackTrace();
	    	} finally
	    	{
	    		if (writer!=null)
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	    	}
	
	}

	
}
