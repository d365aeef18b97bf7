/*
 * Shows the signed-in user's notifications in a scrolling list, fetched from the server one page
 * at a time. onCreate reads the stored user id, hands the shared notificationList to the adapter
 * and asks for page 1. A scroll listener then requests each further page when the list reaches its
 * bottom. apiGetNotification posts the request, and its callback appends parsed items to that same
 * list, updates totalPages and toggles the empty-state text. currentPage, totalPages and isLoading
 * are shared between the listener and the callbacks, so only one request runs at a time and no
 * page past the last is asked for.
 */
package com.rendaza.milangames;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaza.milangames.Adapter.NotificationAdapter;
import com.rendaza.milangames.Model.NotificationModel;
import com.rendaza.milangames.Utility.APPApi;
import com.rendaza.milangames.Utility.ApiClient;
import com.rendaza.milangames.Utility.AppConstent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends BaseActivity {

    RecyclerView recyclerView;
    TextView tvEmpty;
    NotificationAdapter adapter;
    RelativeLayout progressbar3;
    /**
     * Created once and given to the adapter. Pages are appended to it rather than replacing it, so
     * the adapter always holds every loaded page in order.
     */
    List<NotificationModel> notificationList = new ArrayList<>();

    /**
     * currentPage is the last page requested. totalPages starts at 1, so no second page is
     * requested until the first response reports the real count.
     */
    int currentPage = 1;
    int totalPages = 1;
    /**
     * Set while a request is in flight, so repeated scroll events at the bottom of the list cannot
     * start duplicate requests.
     */
    boolean isLoading = false;

    private APPApi appApi;
    private SharedPreferences prefs;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        prefs = getSharedPreferences("MilnGMMEsNSharePrfs", MODE_PRIVATE);

        // This is null when no user id has been stored, and it is then sent as-is in every
        // request.
        userId = prefs.getString("userid", null);

        appApi = ApiClient.getClient();
        recyclerView = findViewById(R.id.recyclerView);
        tvEmpty = findViewById(R.id.tvEmpty);
        progressbar3 = findViewById(R.id.progressbar3);

        findViewById(R.id.backbutton).setOnClickListener(v -> finish());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotificationAdapter(this, notificationList);
        recyclerView.setAdapter(adapter);

        // Load the next page once the list is scrolled to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // canScrollVertically(1) is false once the last row is visible. Example: if page 1
                // reports total_pages 3, reaching the end requests page 2, then page 3, and after
                // that nothing more.
                if (!rv.canScrollVertically(1) && !isLoading && currentPage < totalPages) {
                    currentPage++;
                    apiGetNotification(currentPage);
                }
            }
        });

        apiGetNotification(currentPage);
    }

    private void apiGetNotification(int page) {
        // Set before the call is enqueued, so the scroll listener stays blocked until one of the
        // callbacks clears it.
        isLoading=true;
        progressbar3.setVisibility(View.VISIBLE);
        JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        internalObject.addProperty("user_id", userId);
        internalObject.addProperty("page", String.valueOf(page));
        // Each page holds twenty items. The page number and the limit are both sent as strings.
        internalObject.addProperty("limit", "20");

        System.out.println("++++++1 "+userId);
        System.out.println("++++++2 "+page);
        Call<JsonObject> call = appApi.apGetNotification(internalObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressbar3.setVisibility(View.GONE);
                isLoading = false;
                if (response.isSuccessful()) {
                    try {
                        // The Gson tree is turned back into text and parsed with org.json to use
                        // its typed getters. A missing key throws JSONException and skips the rest
                        // of this page.
                        JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                        System.out.println("+++++++res "+new Gson().toJson(jsob));
                        if (jsob.getBoolean("status")) {
                            // Refreshed on every successful page, so the scroll listener always
                            // compares against the server's latest count.
                            totalPages = jsob.getInt("total_pages");

                            JSONArray array = jsob.getJSONArray("notification");

                            for (int i = 0; i < array.length(); i++) {

                                JSONObject obj = array.getJSONObject(i);
                                NotificationModel model = new NotificationModel();
                                model.setNotificationId(obj.getString("notification_id"));
                                model.setNoticeTitle(obj.getString("notice_title"));
                                model.setNotificationContent(obj.getString("notification_content_text"));
                                // A JSON null becomes a Java null here, rather than the text
                                // "null" that getString would return for it.
                                model.setNotificationImage(obj.isNull("notification_image") ? null : obj.getString("notification_image"));
                                model.setInsertDate(obj.getString("insert_date"));
                                model.setIsSeen(obj.getString("is_seen"));
                                notificationList.add(model);
                            }

                            adapter.notifyDataSetChanged();
                            // The empty-state text appears only while no page has produced any
                            // item.
                            tvEmpty.setVisibility(notificationList.isEmpty() ? View.VISIBLE : View.GONE);

                        } else {
                            tvEmpty.setVisibility(notificationList.isEmpty() ? View.VISIBLE : View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressbar3.setVisibility(View.GONE);
                    }

                } else {
                    // Rolls the counter back so that the same page is requested again on the next
                    // scroll to the end.
                    currentPage = page - 1;
                    // HTTP 500 gets its own message. Every other error code shows the error404
                    // text.
                    int msgRes = (response.code() == 500) ? R.string.internalserver : R.string.error404;
                    Snackbar snackbar = Snackbar.make(recyclerView, msgRes, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.red_dark));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressbar3.setVisibility(View.GONE);
                isLoading = false;
                currentPage = page - 1;
                Snackbar snackbar = Snackbar.make(recyclerView, R.string.serverError, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.red_dark));
                snackbar.show();
            }
        });
    }
}
