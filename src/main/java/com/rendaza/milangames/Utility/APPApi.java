/*
 * Declares the Retrofit endpoints the app calls on its backend: account access, profile and
 * dashboard data, wallet, fund and withdrawal requests, bank and UPI details, bids and results,
 * notifications and chat. Most methods are POSTs that send one JSON object and return the server's
 * reply as a raw JsonObject, so the calling code builds the request fields and parses the reply.
 * The paths are relative and resolve against the base URL the Retrofit instance was built with.
 * The three chat methods repeat the paths and parameters of AppApi, so either interface reaches
 * those endpoints.
 */
package com.rendaza.milangames.Utility;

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

/**
 * Retrofit creates the implementation at run time. Each method returns a Call that sends nothing
 * until execute or enqueue is called, and each Call can run only once.
 */
public interface APPApi {

    /**
     * In the account group, signIn posts to the registration path and changePassword to the
     * forgot-password path. apichangepassword, further down, posts to the plain change-password
     * path.
     */
    @POST("api-forget-check-mobile")
    Call<JsonObject> getOtp(@Body JsonObject object);

    @POST("api-check-mobile")
    Call<JsonObject> checkMobile(@Body JsonObject object);

    @POST("api-user-registration")
    Call<JsonObject> signIn(@Body JsonObject object);

    @POST("api-user-login")
    Call<JsonObject> login(@Body JsonObject object);

    @POST("api-forgot-password")
    Call<JsonObject> changePassword(@Body JsonObject object);

    @POST("api-resend-otp")
    Call<JsonObject> resendOtp(@Body JsonObject object);

    @POST("get_singleuser_notification")
    Call<JsonObject> apGetNotification(@Body JsonObject object);

    @POST("get_chat_notification_unseen_count")
    Call<JsonObject> apGetNotificationChatunseenCount(@Body JsonObject object);



    /**
     * Two separate order-creation endpoints, one for each payment route; like the rest, both take
     * and return plain JSON.
     */
    @POST("razorpay-create_payment")
    Call<JsonObject> apicreatepaymentorder(@Body JsonObject object);

    @POST("PayuPayment/create_order")
    Call<JsonObject> apicreatepayu_paymentorder(@Body JsonObject object);

    @POST("api-update-onesignal_player_id")
    Call<JsonObject> apiupdateOnesinalid(@Body JsonObject object);
    @POST("api-get-dashboard-data")
    Call<JsonObject> apigetdashboarddata(@Body JsonObject object);

    @POST("api-get-profile")
    Call<JsonObject> apigetprofile(@Body JsonObject object);



    @POST("api-check-game-status")
    Call<JsonObject> apicheckgamestatus(@Body JsonObject object);

    @POST("api-user-wallet-balance")
    Call<JsonObject> apiuserwalletbalance(@Body JsonObject object);

    @POST("api_chat_mark-seen")
    Call<JsonObject> markSeen(@Body JsonObject object);


    @Multipart
    @POST("api/chat/upload")
    Call<JsonObject> uploadFile(
            @Part("app_key") RequestBody appKey,
            @Part("user_id") RequestBody userId,
            @Part("message") RequestBody message,
            @Part MultipartBody.Part file);

    /**
     * A GET sends its parameters as a query string; page and limit let the caller fetch the
     * history in slices.
     */
    @GET("api/chat/messages")
    Call<JsonObject> getMessages(
            @Query("app_key") String appKey,
            @Query("user_id") String userId,
            @Query("page") int page,
            @Query("limit") int limit);

    @POST("api/chat/send-message")
    Call<JsonObject> sendMessage(@Body JsonObject request);
    @POST("api-get-contact-details")
    Call<JsonObject> apigetcontactdetails(@Body JsonObject object);

    @POST("api-fund-request-add")
    Call<JsonObject> apifundrequestadd(@Body JsonObject object);



    @POST("api-profile-update")
    Call<JsonObject> apiprofileupdate(@Body JsonObject object);

    @POST("api-get-notification")
    Call<JsonObject> apigetnotification(@Body JsonObject object);

    @POST("api-get-notice")
    Call<JsonObject> apigetnotice(@Body JsonObject object);

    @POST("api-admin-bank-details")
    Call<JsonObject> apiadminbankdetails(@Body JsonObject object);

    /**
     * Parts are written in parameter order, so this request puts the file before app_key and
     * fund_request_id.
     */
    @Multipart
    @POST("api-fund-payment-slip-upload")
    Call<JsonObject> editfundpayment(

            @Part MultipartBody.Part file,

            @Part("app_key") RequestBody app_key,

            @Part("fund_request_id") RequestBody fund_request_id);

    @POST("api-get-user-payment-details")
    Call<JsonObject> apigetuserpaymentdetails(@Body JsonObject object);

    @POST("api-add-user-bank-details")
    Call<JsonObject> apiadduserbankdetails(@Body JsonObject object);

    @POST("api-add-user-upi-details")
    Call<JsonObject> apiadduserupidetails(@Body JsonObject object);

    @POST("api-how-to-play")
    Call<JsonObject> apihowtoplay(@Body JsonObject object);

    @POST("api-get-slider-images")
    Call<JsonObject> apigetsliderimages(@Body JsonObject object);

    @POST("api-change-password")
    Call<JsonObject> apichangepassword(@Body JsonObject object);

    @POST("api-add-money-via-upi")
    Call<JsonObject> apiaddmoneyviaupi(@Body JsonObject object);

    @POST("api-admin-bank-details_new")
    Call<JsonObject> apiadminbankdetailsnew(@Body JsonObject object);

    @POST("api-get-current-date")
    Call<JsonObject> apigetcurrentdate(@Body JsonObject object);

    @POST("api-check-user-for-transfer-amt")
    Call<JsonObject> apicheckuserfortransferamt(@Body JsonObject object);

    @POST("api-user-transfer-wallet-balance")
    Call<JsonObject> apiusertransferwalletbalance(@Body JsonObject object);

    @POST("api-wallet-transaction-history")
    Call<JsonObject> apiwallettransactionhistory(@Body JsonObject object);

    @POST("api-get-statement")
    Call<JsonObject> apigetstatement(@Body JsonObject object);

    @POST("api-user-payment-method-list")
    Call<JsonObject> apiuserpaymentmethodlist(@Body JsonObject object);

    @POST("api-last-fund-request-detail")
    Call<JsonObject> apilastfundrequestdetail(@Body JsonObject object);

    @POST("api-user-withdraw-fund-request")
    Call<JsonObject> apiuserwithdrawfundrequest(@Body JsonObject object);



    @POST("api-get-otp-status")
    Call<JsonObject> apiGetOtpStatus(@Body JsonObject object);


    @POST("api-user-withdraw-transaction-history")
    Call<JsonObject> apiuserwithdrawtransactionhistory(@Body JsonObject object);


    @POST("api-how-to-play1")
    Call<JsonObject> apihowtoplay1(@Body JsonObject object);

    @POST("api-submit-contact-us")
    Call<JsonObject> apisubmitcontactus(@Body JsonObject object);


    @POST("api-wining-history-data")
    Call<JsonObject> apiwininghistorydata(@Body JsonObject object);

    @POST("api-game-rates")
    Call<JsonObject> apigamerates(@Body JsonObject object);

    @POST("api-submit-bid")
    Call<JsonObject> apisubmitbid(@Body JsonObject object);

    @POST("api-bid-history-data")
    Call<JsonObject> apibidhistorydata(@Body JsonObject object);

    //Starline Api
    @POST("api-starline-game")
    Call<JsonObject> apistarlinegame(@Body JsonObject object);
    /**
     * The Starline endpoints mirror the main game ones (status, rates, bid submission, bid and
     * winning history) under separate paths.
     */
    @POST("api-check-starline-game-status")
    Call<JsonObject> apicheckstarlinegamestatus(@Body JsonObject object);
    @POST("api-starline-game-rates")
    Call<JsonObject> apistarlinegamerates(@Body JsonObject object);

    @POST("api-starline-submit-bid")
    Call<JsonObject> apistarlinesubmitbid(@Body JsonObject object);

    @POST("api-starline-bid-history-data")
    Call<JsonObject> apistarlinebidhistorydata(@Body JsonObject object);


    @POST("api-starline-wining-history-data")
    Call<JsonObject> apistarlinewininghistorydata(@Body JsonObject object);

    /**
     * Roulette winning history sits with the Starline group but uses its own path.
     */
    @POST("api-roulette-wining-history-data")
    Call<JsonObject> apiroulettewininghistorydata(@Body JsonObject object);
}
