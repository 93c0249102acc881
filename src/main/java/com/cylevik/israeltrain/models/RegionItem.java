/*
 * Pairs a region name with an array of station IDs; the array is stored and returned by reference,
 * so a change made through either side is seen by both.
 */
package com.cylevik.israeltrain.models;

public class RegionItem {

    private String mName;
    private int[]  mStationsIDs;

    public RegionItem(String name, int[] stationIDs){
        mName = name;
        mStationsIDs = stationIDs;
    }

    public String getName() {
        return mName;
    }

    public int[] getStationsIDs() {
        return mStationsIDs;
    }

}
