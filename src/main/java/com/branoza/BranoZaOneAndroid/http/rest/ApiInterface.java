/*
 * Declares the app's HTTP endpoints for Retrofit, which builds each request from a method's
 * annotations: @Query values go into the URL, @Field values into a form body, @Body through the
 * converter, and @Part into a multipart body. Paths are relative to the base URL the Retrofit
 * instance is built with, except in submitImageProfile, which takes a full URL on each call. Most
 * calls return a raw ResponseBody that the caller parses itself; only registerUser is mapped onto
 * UserResponse. Each method returns an unsent Call, so nothing goes out until the caller runs
 * execute or enqueue.
 */
package com.branoza.BranoZaOneAndroid.http.rest;

import com.branoza.BranoZaOneAndroid.http.request.SubmitNotificationRequest;
import com.branoza.BranoZaOneAndroid.http.response.UserResponse;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {

    @GET("api/uuid.php?")
    Call<UserResponse> registerUser(
            @Query("source") String source,
            @Query("vendor_id") String vendor_id,
            @Query("api_key") String api_key,
            @Query("username") String username,
            @Query("passcode") String passcode,
            @Query("first_name") String first_name,
            @Query("last_name") String last_name,
            @Query("uuid") String uuid,
            @Query("email_address") String email_address,
            @Query("token_id") String token_id,
            @Query("method_type") String method_type);

    @GET("api/mobileapp.php?")
    Call<ResponseBody> retrieveEvents(
            @Query("fetch_type") String fetch_type,
            @Query("vendor_id") String vendor_id,
            @Query("api_key") String api_key,
            @Query("username") String username,
            @Query("passcode") String passcode
    );

    @GET("api/bto_mobile_locations.php?")
    Call<ResponseBody> retrieveEventsList(
            @Query("fetch_type") String fetch_type,
            @Query("vendor_id") String vendor_id,
            @Query("api_key") String api_key,
            @Query("username") String username,
            @Query("passcode") String passcode,
            @Query("locations") String locations
    );

    /**
     * Sends exactly the same path and query keys as retrieveEventsList; only the method name
     * differs.
     */
    @GET("api/bto_mobile_locations.php?")
    Call<ResponseBody> retrieveEventsListData(
            @Query("fetch_type") String fetch_type,
            @Query("vendor_id") String vendor_id,
            @Query("api_key") String api_key,
            @Query("username") String username,
            @Query("passcode") String passcode,
            @Query("locations") String locations
    );

    @GET("api/bto_featured.php?")
    Call<ResponseBody> retrieveEventsSummaryFeature(
            @Query("fetch_type") String fetch_type,
            @Query("vendor_id") String vendor_id,
            @Query("api_key") String api_key,
            @Query("username") String username,
            @Query("passcode") String passcode
    );

    @POST("branoza-subscriptions")
    Call<ResponseBody> submitEventNotification(@Body SubmitNotificationRequest data);

    @POST("login_webview_script.php")
    @FormUrlEncoded
    Call<ResponseBody> submitLogin(
            @Field("login_email") String login_email,
            @Field("login_pass") String login_pass
    );

    @GET("generatepin/?")
    Call<ResponseBody> sendPin(@Query("email_address") String email_address);

    @GET("validatepin/?")
    Call<ResponseBody> validatePin(
            @Query("email_address") String email_address,
            @Query("pin_code") String pin_code);

    @GET("onboard/?")
    Call<ResponseBody> validatePassword(
            @Query("email_address") String email_address,
            @Query("password") String password);

    @Multipart
    @POST
    Call<ResponseBody> submitImageProfile(
            @Url String url,
            @Part MultipartBody.Part file
    );
}
