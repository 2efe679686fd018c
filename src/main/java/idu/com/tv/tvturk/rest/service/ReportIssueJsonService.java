/*
 * Retrofit form-encoded POST that reports a message about one station, sent as the id field.
 */
package idu.com.tv.tvturk.rest.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ReportIssueJsonService {

    @FormUrlEncoded
    @POST("1.1/reportissue.php")
    Call<Void> reportIssue(@Field("id")long stationId, @Field("message")String message);

}
