/*
 * Starts the dashboard call as soon as the screen is created, with a please-wait dialog already
 * showing. Each entry of the reply's "result" array becomes a HomeModel in list. The list is then
 * handed to a HomeMainAdapter, together with the reply's betting_status and the same dialog. Every
 * way out of the call dismisses the dialog first. HTTP errors, a false status and failed calls
 * each end in a red Snackbar.
 */
package com.rendaza.milangames;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaza.milangames.Adapter.HomeMainAdapter;
import com.rendaza.milangames.Model.HomeModel;
import com.rendaza.milangames.Utility.ApiClient;
import com.rendaza.milangames.Utility.AppConstent;
import com.rendaza.milangames.Utility.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The market list of the dashboard reply, with the ways to the add-points and notification screens.
 */
public class Home extends BaseActivity {

    RecyclerView recyclerView;
    /**
     * Filled only from the dashboard reply, by appending; it is never cleared here.
     */
    ArrayList<HomeModel> list = new ArrayList<>();
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btnaddpoint).setOnClickListener(v -> startActivity(new Intent(this, PointAddActivity.class)));
        findViewById(R.id.btnnotification).setOnClickListener(v -> startActivity(new Intent(this, NotificationActivity.class)));
        // Utility.progressDialog returns the dialog already showing, so the call below runs behind
        // it.
        pDialog = Utility.progressDialog(this);
        apigetdashboarddata();
    }

    private void apigetdashboarddata() {
        JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        // The user id saved at login, or null when prefs hold none.
        internalObject.addProperty("user_id", getSharedPreferences("MilnGMMEsNSharePrfs", MODE_PRIVATE).getString("userid", null));
        ApiClient.getClient().apigetdashboarddata(internalObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed before any parsing, so a JSON error below still leaves the screen
                // usable.
                pDialog.dismiss();
                if (!response.isSuccessful()) {
                    barview(response.code() == 500 ? getString(R.string.internalserver) : getString(R.string.error404));
                    return;
                }
                try {
                    JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                    if (!jsob.getBoolean("status")) {
                        // On a false status the server's own msg text is shown, and the list stays
                        // empty.
                        barview(jsob.getString("msg"));
                        return;
                    }
                    JSONArray array = jsob.getJSONArray("result");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        HomeModel model = new HomeModel();
                        model.setGame_id(obj.getString("game_id"));
                        model.setGame_name(obj.getString("game_name"));
                        model.setGame_name_hindi(obj.getString("game_name_hindi"));
                        model.setOpen_time(obj.getString("open_time"));
                        model.setClose_time(obj.getString("close_time"));
                        model.setMsg_status(obj.getString("msg_status"));
                        // A JSON null result is stored as "", the same as the HomeModel default,
                        // so a market with no result holds an empty string.
                        model.setOpen_result(obj.isNull("open_result") ? "" : obj.getString("open_result"));
                        model.setClose_result(obj.isNull("close_result") ? "" : obj.getString("close_result"));
                        model.setWeb_chart_url(obj.getString("web_chart_url"));
                        list.add(model);
                    }
                    // Reached only after every item has parsed: one bad item throws into the
                    // catch, and no adapter is set at all. The same dialog is passed on to the
                    // adapter.
                    recyclerView.setAdapter(new HomeMainAdapter(Home.this, list, jsob.getString("betting_status"), pDialog));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pDialog.dismiss();
                barview(getString(R.string.serverError));
            }
        });
    }

    private void barview(String message) {
        Snackbar snackbar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.red_dark));
        snackbar.show();
    }
}
