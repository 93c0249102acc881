/*
 * Caches a string-keyed station map with the time it was stored. The map counts as current for
 * less than 24 hours after setMapInstance, and getTimeStampTime exposes that stored time.
 */
package com.cylevik.israeltrain.models;

import java.util.HashMap;

public class MapStationWrapper {
    private HashMap<String,Station> mapInstance;
    private long timeStamp;
    private static final long UP_TO_DATE_TIME_THRESHOLD_IN_MILLIS = 24*60*60*1000; // One day

    public void setMapInstance(HashMap<String,Station> mapInstance){
        this.mapInstance = mapInstance;
        timeStamp = System.currentTimeMillis();
    }

    public HashMap<String,Station> getMapInstance(){
        return mapInstance;
    }

    public long getTimeStampTime() {
        return timeStamp;
    }

    public boolean isStationMapUpToDate() {
        // Zero means setMapInstance was never called. Setting a null map still stamps the time, so
        // it then reads as up to date.
        if (timeStamp == 0) return false;
        if ((System.currentTimeMillis() - timeStamp) < (UP_TO_DATE_TIME_THRESHOLD_IN_MILLIS))
            return true;
        else
            return false;
    }
}
