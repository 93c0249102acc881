/*
 * Keeps, per file name, the time data was stored and how many minutes it stays valid, and answers
 * whether that window has passed. It holds no file contents.
 */
package com.fennolio.amilib.data;

import java.util.HashMap;

/**
 * Before using files to cache the JSON, we'll need to keep track of when we
 * received the data. this is what this helper class does.
 * 
 * 
 */
public class JsonCache {
	private HashMap<String, CacheData> fileHash = new HashMap<>();

	public void addFileToCache(String fileName, long lastModified, int minutesToLive) {
		fileHash.put(fileName, new CacheData(lastModified, minutesToLive));
	}

	/**
	 * Both getters return 0 for a key that was never added.
	 */
	public long getLastModified(String key) {
		long returnValue = 0;
		if (fileHash.containsKey(key)) {
			returnValue = fileHash.get(key).lastModified;
		}
		return returnValue;
	}
	
	public int getMinutesToLive(String key) {
		int returnValue = 0;
		if (fileHash.containsKey(key)) {
			returnValue = fileHash.get(key).minutesToLive;
		}
		return returnValue;
	}
	
	/**
	 * Unknown keys always count as expired. For lastModified 1,000,000 ms and 5 minutes,
	 * validUntil is 1,000,000 + 300,000 = 1,300,000, so the entry expires once the clock reads
	 * past that.
	 */
	public boolean getHasExpired(String key){
		boolean returnValue = true;
		if (!fileHash.containsKey(key)) {
			return true;
		}
		long lastModified = fileHash.get(key).lastModified;
		
		long validUntil = lastModified + (fileHash.get(key).minutesToLive * 60 * 1000);
		
		long currentTime = System.currentTimeMillis();
		
		returnValue =  currentTime > validUntil;
		return returnValue;
	}

	private class CacheData {
		public CacheData(long lastModified, int minutesToLive) {
			this.lastModified = lastModified;
			this.minutesToLive = minutesToLive;
		}

		long lastModified;
		int minutesToLive;
	}
}
