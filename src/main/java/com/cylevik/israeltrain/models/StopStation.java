/*
 * Holds one stop of a train's route and can be passed between components as a Parcelable.
 * writeToParcel and CREATOR write and read the station, arrival time, departure time and platform
 * in the same order. A change to one must be made to the other as well.
 */
package com.cylevik.israeltrain.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A station where a train stops on its way, with its times and platform.
 */
public class StopStation implements Parcelable {

    private Station station;
    private String arrivalTime;
    private String departureTime;
    private String platform;

    public StopStation() {
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The station goes in as its own Parcelable, so Station must be Parcelable; it is read
        // back with Station's class loader.
        dest.writeParcelable(station, flags);
        dest.writeString(arrivalTime);
        dest.writeString(departureTime);
        dest.writeString(platform);
    }

    public static final Creator<StopStation> CREATOR = new Creator<StopStation>() {
        @Override
        public StopStation createFromParcel(Parcel source) {
            StopStation stopStation = new StopStation();
            // Reads in the order written; any mismatch would put values into the wrong fields.
            stopStation.station = source.readParcelable(Station.class.getClassLoader());
            stopStation.arrivalTime = source.readString();
            stopStation.departureTime = source.readString();
            stopStation.platform = source.readString();
            return stopStation;
        }

        @Override
        public StopStation[] newArray(int size) {
            return new StopStation[size];
        }
    };
}
