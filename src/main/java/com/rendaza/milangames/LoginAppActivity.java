/*
 * Checks that the mobile and password boxes are filled, then posts them with the app key to the
 * login endpoint behind a progress dialog. If the reply's status text is "true", the user's fields
 * are written to the shared prefs under the keys other screens read, such as "userid". The user id
 * is then linked to OneSignal, and Home replaces this screen. Any other status shows the server's
 * msg. Every problem is reported by a Snackbar on the root layout.
 */
package com.rendaza.milangames;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaza.milangames.Utility.ApiClient;
import com.rendaza.milangames.Utility.AppConstent;
import com.rendaza.milangames.Utility.GoogleProgressDialog;
import com.rendaza.milangames.Utility.NetworkCheck;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginAppActivity extends AppCompatActivity {

    EditText mobile_no, password;
    Button login;
    TextView sign_up;
    RelativeLayout relative_mlnistremtka_layout;
    GoogleProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_app_screen);

        mobile_no = findViewById(R.id.phone);
        password = findViewById(R.id.password);
        login = findViewById(R.id.btn_login);
        sign_up = findViewById(R.id.textView_signup);
        relative_mlnistremtka_layout = findViewById(R.id.relative_mlnistremtka_layout);

        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginAppActivity.this, SignInActivity.class));
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobile_no.getText().toString();
                String pass = password.getText().toString();
                // Only emptiness is checked, so a value made of spaces is sent to the server as it
                // is.
                if (mobile.isEmpty()) {
                    barview("Enter Mobile no");
                } else if (pass.isEmpty()) {
                    barview("Enter Password");
                } else {
                    JsonObject final_json = new JsonObject();
                    final_json.addProperty("app_key", AppConstent.APPKeyCode);
                    final_json.addProperty("mobile", mobile);
                    final_json.addProperty("password", pass);
                    login(final_json);
                }
            }
        });
    }

    private void login(JsonObject final_json) {
        // A new dialog is made for each attempt. It is shown before the network check, so the
        // offline path must dismiss it too.
        progressDialog = new GoogleProgressDialog(this);
        progressDialog.show();
        // With no connected network the request is not sent at all.
        if (!NetworkCheck.isConnected(this)) {
            progressDialog.dismiss();
            barview("Network not connected. Try again...!");
            return;
        }
        ApiClient.getClient().login(final_json).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                try {
                    // On a non-2xx reply body() is null, Gson writes "null", and the JSONObject
                    // constructor throws, ending in the catch with no message shown.
                    JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                    // Status is compared as text, so either a JSON true or the string "true"
                    // passes.
                    if (jsob.getString("status").equals("true")) {
                        SharedPreferences.Editor editor = getSharedPreferences("MilnGMMEsNSharePrfs", MODE_PRIVATE).edit();
                        editor.putString("mobile", jsob.getString("mobile"));
                        editor.putString("email", jsob.getString("email"));
                        editor.putString("userid", jsob.getString("user_id"));
                        editor.putString("user_name", jsob.getString("user_name"));
                        editor.putString("security_pin", jsob.getString("security_pin"));
                        // apply writes to disk later but updates the in-memory prefs at once, so
                        // Home already reads the new userid.
                        editor.apply();
                        OneSignal.login(jsob.getString("user_id"));
                        startActivity(new Intent(LoginAppActivity.this, Home.class));
                        // finish removes login from the back stack, so going back from Home does
                        // not return here.
                        finish();
                    } else {
                        barview(jsob.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                // The throwable's own message is shown, not a string resource.
                barview(t.getMessage());
            }
        });
    }

    public void barview(String enter_name) {
        Snackbar snackbar = Snackbar.make(relative_mlnistremtka_layout, enter_name, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.black_dark));
        snackbar.show();
    }
}
