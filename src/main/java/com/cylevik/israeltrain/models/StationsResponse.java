/*
 * Wraps a list of Station objects in an inner Response holder and indexes them by station ID
 * through getStationsAsHashMap.
 */
package com.cylevik.israeltrain.models;

import java.util.ArrayList;
import java.util.HashMap;

public class StationsResponse {


    /**
     * Response is a non-static inner class, so each instance belongs to an enclosing
     * StationsResponse.
     */
    public class Response {

        private ArrayList<Station> Station;

        /**
         *
         * @return
         *     The Station
         */
            public ArrayList<Station> getStation() {
            return Station;
        }

        /**
         *
         * @param station
         *     The Station
         */
        public void setStation(ArrayList<Station> station) {
            Station = station;
        }

    }

    private Response Stations;

    /**
     *
     * @return
     *     The stations
     */
    public Response getStations() {
        return Stations;
    }

    /**
     * Builds a new map on each call, and a later station with the same ID replaces an earlier one.
     * Both Stations and its list must be non-null.
     */
    public HashMap<String,Station> getStationsAsHashMap(){
        HashMap<String,Station> map = new HashMap<>();
        for( Station  currentStation: this.Stations.getStation() ){
            map.put(currentStation.getStationId(), currentStation);
        }
        return map;
    }

    /**
     *
     * @param stations
     *     The Stations
     */
    public void setStations(Response stations) {
        this.Stations = stations;
    }
}
