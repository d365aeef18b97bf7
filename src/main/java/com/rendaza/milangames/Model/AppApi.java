/*
 * Retrofit interface for the chat backend. It sends a JSON message, reads history page by page for
 * an app key and user, and uploads a file as multipart form data with the app key, user id and
 * message text.
 */
package com.rendaza.milangames.Model;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface AppApi {
    @POST("api/chat/send-message")
    Call<JsonObject> sendMessage(@Body JsonObject request);

    @GET("api/chat/messages")
    Call<JsonObject> getMessages(
            @Query("app_key") String appKey,
            @Query("user_id") String userId,
            @Query("page") int page,
            @Query("limit") int limit);

    @Multipart
    @POST("api/chat/upload")
    Call<JsonObject> uploadFile(
            @Part("app_key") RequestBody appKey,
            @Part("user_id") RequestBody userId,
            @Part("message") RequestBody message,
            @Part MultipartBody.Part file);

}
