/*
 * Lists stations as alarm rows. The row whose station id matches the stored alarm station gets an
 * "on" radio image, and every other row gets "off". The constructor reads the alarm state from
 * AlarmHelper and copies the given list into the adapter's own backing list. It also registers a
 * preferences listener that refreshes the cached alarm flag and id. Row count and row contents
 * come from that copy, so new data must arrive through updateData. Row clicks go to the listener
 * set with setAlarmActivityClickListener, which receives the position, the row's holder and the
 * station.
 */
package com.cylevik.israeltrain.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylevik.israeltrain.R;
import com.cylevik.israeltrain.app.TrainApp;
import com.cylevik.israeltrain.listeners.OnAlarmActivityClickListener;
import com.cylevik.israeltrain.utils.AlarmHelper;
import com.cylevik.israeltrain.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AlarmListAdapter extends ArrayAdapter<Station> {

  private static final String TAG = "AlarmListAdapter";

  private List<Station> mAllStationList;

  private boolean mIsAlarmStationSet;
  /**
   * Starts as the empty-station marker and is replaced in the constructor only when an alarm
   * station is already set.
   */
  private String mCurrentAlarmStationId = AlarmHelper.Constants.EMPTY_STATION;

  private LayoutInflater inflater;
  Context ctx;

  private OnAlarmActivityClickListener mListener;

  private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferencesChangeListener;

  public AlarmListAdapter(Activity context, int alarmRowLayout,
      List<Station> stationList) {
    super(context, alarmRowLayout, stationList);
    ctx = context;
    mIsAlarmStationSet = AlarmHelper.isAlarmStationSet();
    if (mIsAlarmStationSet) {
      mCurrentAlarmStationId = AlarmHelper.getAlarmStationId();
    }

    // A private copy, so updateData can clear and refill it without touching the list the caller
    // passed in.
    mAllStationList = new ArrayList<>(stationList);
    inflater = LayoutInflater.from(context);


    // Refreshes both cached values on any key change in that preferences file. It does not call
    // notifyDataSetChanged, so visible rows change only when they are next bound.
    mSharedPreferencesChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        mIsAlarmStationSet = AlarmHelper.isAlarmStationSet();
        mCurrentAlarmStationId = AlarmHelper.getAlarmStationId();
      }
    };
    // The listener is kept in a field because SharedPreferences holds registered listeners only
    // weakly. It watches the preference file named by AlarmHelper's constant.
    SharedPreferences generalSharedPref =
        TrainApp.getContext().getSharedPreferences(AlarmHelper.Constants.STATION_ALARM_SHARED_PREFERENCES_KEY,
            Context.MODE_PRIVATE);
    generalSharedPref.registerOnSharedPreferenceChangeListener(mSharedPreferencesChangeListener);
  }

  /**
   * Only one listener is held, so a later call replaces the earlier one. Until one is set, row
   * clicks do nothing.
   */
  public void setAlarmActivityClickListener(@NonNull OnAlarmActivityClickListener listener) {
    try {
      mListener = listener;
    } catch (ClassCastException e) {
      Logger.e(TAG, "Failed to specify OnAlarmActivityClickListener");
    }
  }

  @Override public int getCount() {
    return mAllStationList.size();
  }

  /**
   * Replaces the copy's contents and redraws. stationList must not be null, since addAll throws on
   * null.
   */
  public void updateData(List<Station> stationList) {
    // Incase its null
    if (mAllStationList == null) {
      mAllStationList = new ArrayList<>();
    } else {
      mAllStationList.clear();
    }

    mAllStationList.addAll(stationList);
    notifyDataSetChanged();
  }

  @Override public View getView(final int position, View convertView, ViewGroup parent) {

    ViewHolder holder;
    // A row is inflated and given a new holder as its tag only when convertView is null. Otherwise
    // the holder is read back from the tag, so recycled rows must have come from this method.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.alarm_row, null);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    final Station stationItem = mAllStationList.get(position);

    if (stationItem != null) {
      // The radio shows "on" only when an alarm is set, both ids are non-empty, the current id is
      // not the empty marker, and the ids are equal. For example, alarm id "7" against station id
      // "7" gives on, and against "8" gives off.
      if (mIsAlarmStationSet && !TextUtils.isEmpty(stationItem.getStationId())
          && !TextUtils.isEmpty(mCurrentAlarmStationId) && !AlarmHelper.Constants.EMPTY_STATION.equals(mCurrentAlarmStationId)
          && stationItem.getStationId().equals(mCurrentAlarmStationId)) {
        holder.radioButton.setImageResource(R.drawable.btn_radio_on_disabled_holo_light);
      } else {
        holder.radioButton.setImageResource(R.drawable.btn_radio_off_disabled_holo_light);
      }
      // Serial 3 gives 3 % 2 == 1 and a grey background; serial 4 gives white. A negative odd
      // serial gives -1 and so also white.
      holder.rowBackground.setBackgroundColor(stationItem.getStationSerial() % 2 == 1 ? 0xFF888888 : 0XFFFFFFFF);
      holder.stationName.setText(stationItem.getStationNameLocalized());
      // The spoken active state comes from the station's own isAlarmSet flag. That flag is
      // separate from the cached alarm id that picks the radio image.
      holder.stationName.setContentDescription(
          stationItem.getStationNameLocalized() + ", " + (stationItem.isAlarmSet() ? ctx.getResources().getString(R.string.active)
              : ctx.getResources().getString(R.string.not_active)));

      final ViewHolder finalHolder = holder;
      // A fresh listener is set on every bind, replacing the one from the view's previous
      // position. The callback therefore always carries the currently bound position and station.
      holder.rowBackground.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (mListener != null) {
            mListener.onAlarmStationClick(position, finalHolder, stationItem);
          }
        }
      });
    }

    return convertView;
  }

  /**
   * Caches the row's three views found by id, so recycled rows skip repeated lookups. It is public
   * so click callbacks can receive it.
   */
  public class ViewHolder {
    private TextView stationName;
    private ImageView radioButton;
    private RelativeLayout rowBackground;

    public ViewHolder(View rowView) {
      this.stationName = (TextView) rowView.findViewById(R.id.alarm_station_name);
      this.radioButton = (ImageView) rowView.findViewById(R.id.alarm_radio_btn);
      this.rowBackground = (RelativeLayout) rowView.findViewById(R.id.alarmRowContainer);
    }

    /* Getters and Setters */
    public TextView getStationName() {
      return stationName;
    }

    public ImageView getRadioButton() {
      return radioButton;
    }

    public RelativeLayout getRowBackground() {
      return rowBackground;
    }

    public void setStationName(@NonNull TextView stationName) {
      this.stationName = stationName;
    }

    public void setRadioButton(@NonNull ImageView radioButton) {
      this.radioButton = radioButton;
    }

    public void setRowBackground(@NonNull RelativeLayout rowBackground) {
      this.rowBackground = rowBackground;
    }
  }
}
