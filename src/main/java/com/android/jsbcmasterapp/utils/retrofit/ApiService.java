/*
 * Retrofit calls that take their full address per call through @Url. Each sends a token in the
 * Authorization header and returns the body as a String.
 */
package com.android.jsbcmasterapp.utils.retrofit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Call<String> getCall(@Url String url, @Header("Authorization") String token);

    @POST
    Call<String> postJsonCall(@Url String url, @Body RequestBody body, @Header("Authorization") String token);

    /**
     * Multipart request: the file is sent as one part of the body.
     */
    @Multipart
    @POST
    Call<String> upload(@Url String url, @Part MultipartBody.Part file, @Header("Authorization") String token);
}
