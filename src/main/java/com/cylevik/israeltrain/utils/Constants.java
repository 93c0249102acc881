package com.cylevik.israeltrain.utils;

/**
 * This interface contains global constants for the app.
 *
 */
public interface Constants
{
	/**
	 * This is the key to try and get the serialized station map from within the {@link SharedPreferences}
	 * that contain this information.
	 */
	String SERIALIZED_STATION_MAP_WITHIN_SHARED_PREFERENCES = "serialized_station_map_within_shared_preferences";
	
	/**
	 * This is the key to try and get the serialized rate list from within the {@link SharedPreferences} that
	 * contain this information in the form of a {@link String}.
	 */
	String SERIALIZED_RATE_LIST_WITHIN_SHARED_PREFERENCES = "serialized_rate_list_within_shared_preferences";

	/**
	 * This value differs from Logger.GLOBAL_LOGGER_NAME, so entries logged under the two tags show
	 * up separately.
	 */
	String LOG_TAG = "log_israeltrain";
}
