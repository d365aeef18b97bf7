/*
 * Loads up to PAGE_LIMIT messages for the stored user id, shows them as plain text rows, and sends
 * typed messages to the server. Both calls go through Reply. Reply turns a non-2xx reply or a
 * failed call into a red Snackbar, and runs onStatusTrue only when the body's "status" is true.
 * The messages list is shared with the ArrayAdapter, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.rendaza.milangames;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaza.milangames.Utility.APPApi;
import com.rendaza.milangames.Utility.ApiClient;
import com.rendaza.milangames.Utility.AppConstent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's chat with the operator: the latest page of messages and a box to send one.
 */
public class ChatActivity extends BaseActivity {

    /**
     * Page size of the first load. Only page 1 is ever requested, so no more than this many
     * earlier messages are shown.
     */
    private static final int PAGE_LIMIT = 50;

    ListView listchat;
    EditText edtmessage;
    /**
     * Backing list of the ArrayAdapter. The adapter reads it by reference, so adding here and then
     * calling notifyDataSetChanged updates the rows.
     */
    ArrayList<String> messages = new ArrayList<>();
    ArrayAdapter<String> adapter;
    private APPApi appApi;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Null when no user has logged in; the value is then passed on as it is in both requests.
        userId = getSharedPreferences("MilnGMMEsNSharePrfs", MODE_PRIVATE).getString("userid", null);
        appApi = ApiClient.getClient();
        listchat = findViewById(R.id.listchat);
        edtmessage = findViewById(R.id.edtmessage);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
        listchat.setAdapter(adapter);
        findViewById(R.id.btnsend).setOnClickListener(v -> sendMessage());
        loadMessages();
    }

    private void loadMessages() {
        appApi.getMessages(AppConstent.APPKeyCode, userId, 1, PAGE_LIMIT).enqueue(new Reply() {
            @Override
            void onStatusTrue(JSONObject jsob) throws JSONException {
                JSONArray array = jsob.getJSONArray("messages");
                for (int i = 0; i < array.length(); i++) {
                    messages.add(array.getJSONObject(i).getString("message"));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void sendMessage() {
        // Trimmed, so a message made only of spaces is never sent.
        String text = edtmessage.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty("app_key", AppConstent.APPKeyCode);
        request.addProperty("user_id", userId);
        request.addProperty("message", text);
        appApi.sendMessage(request).enqueue(new Reply() {
            @Override
            void onStatusTrue(JSONObject jsob) throws JSONException {
                // The new row shows the text the server echoes back in data.message, not the typed
                // text. The box is cleared only after that succeeds, so on any error the typed
                // text stays for another try.
                messages.add(jsob.getJSONObject("data").getString("message"));
                adapter.notifyDataSetChanged();
                edtmessage.setText("");
            }
        });
    }

    /**
     * Shows the Snackbar of a server error or a failed call, and hands on a reply whose status is true.
     */
    private abstract class Reply implements Callback<JsonObject> {

        abstract void onStatusTrue(JSONObject jsob) throws JSONException;

        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            if (!response.isSuccessful()) {
                // Only a 500 gets the internal-server text; any other non-2xx code, for example
                // 403, shows the not-found text.
                barview(response.code() == 500 ? R.string.internalserver : R.string.error404);
                return;
            }
            try {
                JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                // A false status is dropped with no message, and a missing key ends in the
                // JSONException catch below.
                if (jsob.getBoolean("status")) {
                    onStatusTrue(jsob);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            barview(R.string.serverError);
        }
    }

    private void barview(int message) {
        Snackbar snackbar = Snackbar.make(listchat, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.red_dark));
        snackbar.show();
    }
}
