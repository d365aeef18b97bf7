/*
 * Each call builds a fresh Retrofit instance. A change to AppConstent.baseUrl therefore takes
 * effect on the next getClient, at the cost of a rebuild for every request.
 */
package com.rendaza.milangames.Utility;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the APPApi service on the current AppConstent.baseUrl, with replies read by Gson.
 */
public class ApiClient {

    public static APPApi getClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstent.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(APPApi.class);
    }
}
