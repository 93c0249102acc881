/*
 * A Parcelable schedule made of a number and an ordered list of TsdStation entries. It is filled
 * either from JSON with a "@num" string and a "Station" array, or rebuilt from a Train by
 * makeNewArrayOfmigration. That rebuild merges in the Omes and Shmurim values and the leading
 * stations of the train's existing model. Parcel reading and writing must keep the same field
 * order.
 */
package com.cylevik.israeltrain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TsdModel implements Parcelable {
    String num;
    ArrayList<TsdStation> stationArr = new ArrayList<TsdStation>();

    public TsdModel() {
    }

    /**
     * A missing key leaves num null or the list empty. A JSONException, such as "Station" holding
     * something other than an array, stops parsing and keeps the stations added so far.
     */
    public TsdModel(JSONObject obj) {
        if(obj != null) {
            try {
                if(obj.has("@num")) {
                    this.num = obj.getString("@num");
                }

                if(obj.has("Station")) {
                    JSONArray arr = obj.getJSONArray("Station");
                    for(int r = 0; r <arr.length(); r++) {
                        stationArr.add(new TsdStation(arr.getJSONObject(r)));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads num and then the list, the same order writeToParcel uses.
     */
    protected TsdModel(Parcel in) {
        num = in.readString();
        stationArr = in.createTypedArrayList(TsdStation.CREATOR);
    }

    public static final Creator<TsdModel> CREATOR = new Creator<TsdModel>() {
        @Override
        public TsdModel createFromParcel(Parcel in) {
            return new TsdModel(in);
        }

        @Override
        public TsdModel[] newArray(int size) {
            return new TsdModel[size];
        }
    };

    public String getNum() {
        return this.num;
    }

    public void setNum(String num) {
    }

    public ArrayList<TsdStation> getStationArr() {
        return stationArr;
    }

    /**
     * Stores the given list reference itself, so later changes through either reference affect
     * both.
     */
    public void setStationArr(ArrayList<TsdStation> val) {
        this.stationArr = val;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.num);
        dest.writeTypedList(this.stationArr);
    }

    /**
     * Builds the origin entry, then the train's stop stations except the last one, then the
     * destination. With no stops, size()-1 is -1 and the middle loop is skipped.
     */
    public void makeNewArrayOfmigration(Train train) {
        this.stationArr = new ArrayList<TsdStation>();

        this.num = train.getTrainNumber();

        TsdStation originStation = new TsdStation();
        originStation.makeTSDObjectToOrigin(train);
        this.stationArr.add(originStation);

        for(int r = 0; r < train.getStopStations().size()-1;r++) {
            this.stationArr.add(new TsdStation(train.getStopStations().get(r)));
        }

        TsdStation detinationSt = new TsdStation();
        detinationSt.makeTSDObjectToDestination(train);
        this.stationArr.add(detinationSt);

        // Returns -1 if the origin is absent or the train has no model, and 0 if it is already
        // first. For an old model [A,B,C,D] with origin C it returns 2, so A and B are inserted in
        // front in their old order.
        int startIndexInserting = this.stationArr.get(0).didStopstationInTsd(train.getTsdModel());
        if(startIndexInserting > 0) {
            for(int r = 0; r < startIndexInserting; r++) {
                stationArr.add(r, train.getTsdModel().getStationArr().get(r));
            }
        }

        // Starts at 1 because the origin's lookup above has already copied its values. Each other
        // entry then takes Omes and Shmurim from its match in the train's model.
        if(stationArr.size()>1){
            for(int r = 1; r < stationArr.size(); r++) {
                TsdStation subStat = stationArr.get(r);
                subStat.didStopstationInTsd(train.getTsdModel());
            }
        }
    }
}
