/*
 * Static, switchable wrapper around Log.i with a global tag; nothing is logged until
 * setEnabled(true), because mEnabled starts false. Long messages are split into chunks. Exceptions
 * are logged as their toString followed by one line per stack frame.
 */
package com.cylevik.moblib.utils;

import android.util.Log;

public class Logger {

	public static String TAG = "applib";
	private static boolean mEnabled;
	
	public static void setEnabled(boolean enabled){
		mEnabled = enabled;
	}
	
	public static void setTag(String topic){
		TAG = topic;
	}
	
	public static void l(String topic, String message){
		if(mEnabled){
			if(message==null){
				return;
			}
			
			String tagToUse = TAG;

			if(topic != null){
				// With TAG "applib" and topic "net", lines are logged under "applib-net".
				tagToUse += "-" + topic;
			}
			
			int stringFragment=128;
			int maxIndex = message.length();
			
			int index = 0;
			while (index < maxIndex) {
				
				// Chunks are 130 characters long (128 + 2). A 300-character message logs 0–130,
				// 130–260 and 260–300.
				int toIndex = index+stringFragment+2;
				
				if(toIndex >=  maxIndex){
					toIndex = maxIndex;
				}
				
				Log.i(tagToUse, message.substring(index, toIndex));
				
				index = toIndex;
			}
		}
	}

	public static void l(String message){
		l(null, message);
	}
	
	public static void l(String topic, Exception e){
		if(!mEnabled){return;}
		
		// The exception summary is logged without the topic; only the stack frames carry it.
		l(e.toString());
    	
    	StackTraceElement[] elements = e.getStackTrace(); 
    	if(elements == null){
    		return;
    	}

    	for(StackTraceElement element : elements){
    		if(element != null){
    			l(topic, element.toString());
    		}
    	}
	}
	
	public static void l(Exception e){
		l(null, e);
	}
}
