/*
 * Maps the JSON key Stations to a Stations object through Gson annotations and provides an index
 * of its stations by ID.
 */
package com.cylevik.israeltrain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cylevik.israeltrain.models.test.Stations;

import java.util.HashMap;

public class StationResponseGson {

    @SerializedName("Stations")
    @Expose
    private Stations stations;

    /**
     * 
     * @return
     *     The stations
     */
    public Stations getStations() {
        return stations;
    }

    /**
     * 
     * @param stations
     *     The Stations
     */
    public void setStations(Stations stations) {
        this.stations = stations;
    }
    /**
     * Each call builds a new HashMap from stations.getStation(), so stations must be set first. A
     * station whose ID repeats replaces the earlier one in the map.
     */
    public HashMap<String,Station> getStationsAsHashMap(){
        HashMap<String,Station> map = new HashMap<>();
        for( Station  currentStation: this.stations.getStation() ){
            map.put(currentStation.getStationId(), currentStation);
        }
        return map;
    }

}
