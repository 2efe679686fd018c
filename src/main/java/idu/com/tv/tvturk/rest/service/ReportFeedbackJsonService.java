/*
 * Retrofit form-encoded POST that sends an email and a feedback message, and expects no response
 * body.
 */
package idu.com.tv.tvturk.rest.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ReportFeedbackJsonService {

    @FormUrlEncoded
    @POST("1.1/reportfeedback.php")
    Call<Void> reportFeedback(@Field("email")String email, @Field("message")String message);

}
