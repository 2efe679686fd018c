/*
 * Retrofit GET for the station list, sending the caller's last sync value as the lastsync query
 * parameter.
 */
package idu.com.tv.tvturk.rest.service;

import idu.com.tv.tvturk.rest.model.Station;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StationListJsonService {

    @GET("1.1/getstationlist.php")
    Call<List<Station>> loadStationList(@Query("lastsync")String lastSync);

}
