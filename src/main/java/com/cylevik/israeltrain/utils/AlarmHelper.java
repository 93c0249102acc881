package com.cylevik.israeltrain.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cylevik.israeltrain.app.TrainApp;

/**
 * This class contains methods that help us keep track of which train station an alarm is set upon.
 */
public class AlarmHelper
{
	/**
	 * This interface contains important constants for the class to use.
	 */
	public interface Constants
	{
		/**
		 * The text that indicates an empty station.
		 */
		String EMPTY_STATION = "empty station";
		
		/**
		 * The key of the station shared preferences.
		 */
		String STATION_ALARM_SHARED_PREFERENCES_KEY = "com.cylevik.israeltrain_station_alarm";
		
		/**
		 * The tag to use for putting/ getting the current station with alarm in a {@link SharedPreferences}.
		 */
		String CURRENT_STATION_WITH_ALARM_TAG = "current station with alarm";
	}
	
	/**
	 * This is the shared preferences object that we will use.
	 */
	private static SharedPreferences sharedPrefs;
	
	/**
	 * This is the editor for the {@link SharedPreferences} object above.
	 */
	private static SharedPreferences.Editor editor;
	
	/**
	 * Initializes {@link #sharedPrefs} for read functionality.
	 */
	private static void initReadablePrefs()
	{
		// The preferences object is fetched once and kept in a static field. TrainApp.getContext()
		// must already return a context on first use.
		if(sharedPrefs == null) {
			sharedPrefs = TrainApp.getContext().getSharedPreferences(Constants.STATION_ALARM_SHARED_PREFERENCES_KEY,
					                                                 Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * Initializes {@link #editor} for write functionality.
	 */
	private static void initWritablePrefs()
	{
		// The editor is created from sharedPrefs, so the readable init must run first. The same
		// editor is then reused for every write.
		initReadablePrefs();
		if(editor == null) {
			editor = sharedPrefs.edit();
		}
	}
	
	/**
	 * This method checks at the current alarm-station {@link String} id whether an alarm station has been set.
	 * @return A {@link boolean} indicating if an alarm station is currently set.
	 */
	public static boolean isAlarmStationSet()
	{
		initReadablePrefs();
		// A missing key and a stored EMPTY_STATION both count as "not set". A station whose id
		// equals EMPTY_STATION could not be told apart from no station.
		return !Constants.EMPTY_STATION.equals(sharedPrefs.getString(Constants.CURRENT_STATION_WITH_ALARM_TAG, Constants.EMPTY_STATION));
	}
	
	/**
	 * This method sets the alarm station to the id as this {@link String} string sets it in the shared preferences.
	 * If it cannot be done, which may occur if the given {@link String} is empty or {@code null}, it doesn't set
	 * the station to that, but returns {@code false}. Otherwise, returns the result of the commit.
	 * @param stationID- The station {@link String} id to set the station.
	 * @return A {@link boolean} indicating whether it was at all possible to set the station or not.
	 */
	public static boolean setAlarmStation(String stationID)
	{
		// Invalid ID- skip.
		if(TextUtils.isEmpty(stationID)) {
			// Null and "" are rejected here, and the stored value is left as it was.
			return false;
		}
		
		initWritablePrefs();
		editor.putString(Constants.CURRENT_STATION_WITH_ALARM_TAG, stationID);
		// commit() writes synchronously, so it blocks the caller. It returns whether the value
		// reached storage.
		return editor.commit();
	}
	
	/**
	 * This method replaces the current alarm station with the new station. However, it won't put null/empty station IDs.
	 * @param newStationId {@link String} indicating the station to replace the old station id with.
	 * @return {@code true} if the replacing operation was successful, {@code false otherwise}.
	 */
	public static boolean replaceAlarmStation(String newStationId)
	{
		// The key is simply overwritten, so the old id needs no separate removal.
		return setAlarmStation(newStationId);
	}
	
	/**
	 * This method gets the current alarm station id, if any. If no station is set, it returns {@link Constants#EMPTY_STATION}.
	 * @return The current alarm-set station id or an empty text indicator.
	 */
	public static String getAlarmStationId()
	{
		initReadablePrefs();
		// Gives EMPTY_STATION, never null, when nothing has been stored.
		return sharedPrefs.getString(Constants.CURRENT_STATION_WITH_ALARM_TAG, Constants.EMPTY_STATION);
	}
	
	/**
	 * This method removes the current station from the alarm, by setting the current station to the empty station.
	 * @return {@code true} if the remove has succeded, {@code false otherwise.}.
	 */
	public static boolean removeAlarmStation()
	{
		initWritablePrefs();
		// Writes the EMPTY_STATION marker instead of removing the key. isAlarmStationSet reads
		// that marker as "not set".
		editor.putString(Constants.CURRENT_STATION_WITH_ALARM_TAG, Constants.EMPTY_STATION);
		return editor.commit();
	}
}
