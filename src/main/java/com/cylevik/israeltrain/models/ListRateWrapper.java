/*
 * Caches a rate list together with the time it was stored. The list counts as up to date for under
 * one day after the last setListInstance call.
 */
package com.cylevik.israeltrain.models;

import java.util.ArrayList;

public class ListRateWrapper {
    private ArrayList<Rate> rateList;
    private long timeStamp;
    private static final long UP_TO_DATE_TIME_THRESHOLD_IN_MILLIS = 24*60*60*1000; // One day

    public void setListInstance(ArrayList<Rate> rateList){
        this.rateList = rateList;
        timeStamp = System.currentTimeMillis();
    }

    public ArrayList<Rate> getListInstance(){
        return rateList;
    }

    /**
     * A wrapper never given a list has timestamp 0 and is stale. A list stored 23 hours ago gives
     * true, and one stored 24 hours or more ago gives false.
     */
    public boolean isRateListUpToDate(){
        if(timeStamp == 0 )
            return false;

        if( (System.currentTimeMillis() - timeStamp) < (UP_TO_DATE_TIME_THRESHOLD_IN_MILLIS))
            return true;
        else
            return false;
    }
}
