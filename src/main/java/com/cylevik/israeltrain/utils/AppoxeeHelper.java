package com.cylevik.israeltrain.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class contains helper methods for the Appoxee platform, such as date/ time conversions
 * and URL validation.
 *
 */
public class AppoxeeHelper
{
	public static class Constants
	{
		/**
		 * The attribute value for a user's entry.
		 */
		public static final String APPOXEE_ENTER_ATTRIBUTE = "enter";
		
		/**
		 * The attribute value for a user's exit.
		 */
		public static final String APPOXEE_EXIT_ATTRIBUTE = "exit";
		
		/**
		 * The {@link String} key used in our SharedPreference files for the date of the user's entry to service regions.
		 */
		public static final String ENTRY_REGION_DATE_KEY = "EntryRegionDate";
		
		/**
		 * The {@link String} key used in our SharedPreference files for the time of the user's entry to service regions.
		 */
		public static final String ENTRY_REGION_TIME_KEY = "EntryRegionTime";
		
		/**
		 * The {@link String} key used in our SharedPreference files for the serial number of the user's current entered region.
		 */
		public static final String ENTRY_REGION_NUMBER_KEY = "EntryRegionNumber";
		
		/**
		 * The {@link String} key used in our SharedPreference files of whether or not the user is in a region.
		 */
		public static final String IN_LOCATION_KEY = "InLocation";
		
		/**
		 * The integer representing the fact that a user has just entered a geofenced region.
		 */
		public static final int IN_LOCATION_ENTER = 1;
		
		/**
		 * The integer representing the fact that the user has exited a geofenced region.
		 */
		public static final int IN_LOCATION_EXIT = -1;
	}
	
	/**
	 * This method converts a {@link long} representing a Unix timestamp into a {@link String} indicating such.
	 * @param millisFromEpoch- The date in milliseconds, when user has entered the region.
	 * @return A {@link String} indicating the date when user has entered the region.
	 */
	public static String getRegionEntryDateFromMillis(long millisFromEpoch)
	{
		// Formats in the device's default time zone with no zone suffix, so the text cannot be
		// converted back to an exact instant on its own.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millisFromEpoch));
	}
	
	/**
	 * This method converts a {@link long} representing a Unix timestamp into an {@link int} indicating such.
	 * @param millisFromEpoch- The time in milliseconds, when user has entered the region.
	 * @return An {@link int} indicating the time when a region was entered in this format: {@code HHmm},
	 * 		   or -1 if it could not be parsed.
	 */
	public static int getRegionEntryTimeFromMillis(long millisFromEpoch)
	{
		// The int conversion drops leading zeros: 08:07 gives "0807" and then 807, and 00:05 gives
		// 5. Valid results run from 0 to 2359.
		String timeInHoursAndMinutes = new SimpleDateFormat("HHmm").format(new Date(millisFromEpoch));
		// -1 is returned only when the formatted text is empty or cannot be parsed as an int.
		if(!TextUtils.isEmpty(timeInHoursAndMinutes) && TextUtils.isDigitsOnly(timeInHoursAndMinutes)) {
			try {
				return Integer.valueOf(timeInHoursAndMinutes);
			}
			catch(NumberFormatException e) {}
		}
		return -1;
	}
	
	private static final String DEFAULT_DOMAIN = "amazonaws.com";

	/**
	 * This method checks if the given URL is a valid URL.
	 * Valid URL is of valid format that is not using a {@value #DEFAULT_DOMAIN} domain.
	 * @return A {@link boolean} indicating whether or not the URL is valid.
	 */
	public static boolean isUrlValid(String uri)
	{
		// Null and empty input are invalid.
		if (TextUtils.isEmpty(uri)) {
			return false;
		}

		boolean isValid = Patterns.WEB_URL.matcher(uri).matches();

		// A URL containing DEFAULT_DOMAIN anywhere (host, path or query, in any letter case) is
		// rejected even when it matches WEB_URL.
		if (uri.toLowerCase().contains(DEFAULT_DOMAIN)) {
			return  false;
		}

		return  isValid;
	}
}
