/*
 * Retrofit GET for reference data, sending the caller's last sync value as the lastsync query
 * parameter.
 */
package idu.com.tv.tvturk.rest.service;

import idu.com.tv.tvturk.rest.model.ReferenceDataJson;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ReferenceDataJsonService {

    @GET("1.1/getreferencedata.php")
    Call<ReferenceDataJson> loadReferenceData(@Query("lastsync")String lastSync);

}
