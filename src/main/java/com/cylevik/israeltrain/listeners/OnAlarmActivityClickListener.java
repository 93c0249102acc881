/*
 * Callback for a station row click, giving its position, AlarmListAdapter.ViewHolder and non-null
 * Station.
 */
package com.cylevik.israeltrain.listeners;

import android.support.annotation.NonNull;

import com.cylevik.israeltrain.models.AlarmListAdapter;
import com.cylevik.israeltrain.models.Station;

public interface OnAlarmActivityClickListener {
    void onAlarmStationClick(int position, @NonNull AlarmListAdapter.ViewHolder viewHolder, @NonNull Station station);
}
