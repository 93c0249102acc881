/*
 * Declares the station-list GET endpoint, resolved against RestSetStatus.BASE_URL and returning a
 * Gson-parsed StationResponseGson.
 */
package com.cylevik.israeltrain.retrofit;

import com.cylevik.israeltrain.models.StationResponseGson;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RetrofitGetEcommerceSetStatusService {

    // get all stations
    @GET("rail/v01/Stationsv2/")
    Call<StationResponseGson> getAllStations();

}
