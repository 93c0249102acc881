/*
 * Fetches the station list asynchronously through the shared service in RestSetStatus. The
 * caller's callback receives either the parsed StationResponseGson or the failure.
 */
package com.cylevik.israeltrain.retrofit;

import com.cylevik.israeltrain.models.StationResponseGson;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;

public class Request {
    HashMap<String, Object> map;

    public Request() {
        map = new HashMap<>();

    }


    public void getAllStations(Callback<StationResponseGson> callback) {
        Call<StationResponseGson> responseCall = RestSetStatus.stationsService.getAllStations();
        responseCall.enqueue(callback);

    }
}
