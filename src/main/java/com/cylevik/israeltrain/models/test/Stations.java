/*
 * Gson target for the stations answer: the list under "Station" is read into station, which stays
 * null if the key is absent.
 */
package com.cylevik.israeltrain.models.test;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cylevik.israeltrain.models.Station;

import java.util.List;

public class Stations {

    @SerializedName("Station")
    @Expose
    private List<Station> station;

    /**
     *
     * @return
     *     The Station
     */
    public List<Station> getStation() {
        return station;
    }
}
