/*
 * Callback for a tap on a station's alarm icon, with row position and station.
 */
package com.cylevik.israeltrain.listeners;

import android.widget.CheckedTextView;

import com.cylevik.israeltrain.models.Station;

public interface AlarmClickListener {
	public void alarmClicked(boolean is_station_alarm_stopping, CheckedTextView alarmIcon, int position, Station station);
}
