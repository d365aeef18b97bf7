/*
 * Checks a one-time code before finishing sign-up, then registers the user and opens the home
 * screen. onCreate takes the sign-up details and the expected code from the launching intent,
 * shows a masked mobile number and wires two buttons. Submit compares the typed code with the Otp
 * field. On a match it sends the details through registration; on a mismatch it vibrates, shakes
 * the field and shows the resend link. Resend asks the server for a new code through resendOtp,
 * which replaces Otp and locks the link for 20 seconds. Both calls share the progressDialog field
 * and report errors through barview.
 */
package com.rendaza.milangames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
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

public class OtpActivity extends AppCompatActivity {

    EditText otp_pin;
    Button otpsubmit;
    TextView mob_no, resent_otp;
    RelativeLayout relative_mlnistremtka_layout;
    /**
     * Otp holds the code that the typed value must equal. It is first set from the intent and then
     * overwritten by each successful resend.
     */
    String Otp, OtpVerify, name, email, mobile, password, pin;
    GoogleProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_screen);

        resent_otp = findViewById(R.id.resent_otp);
        otp_pin = findViewById(R.id.otp);
        mob_no = findViewById(R.id.mob_no);
        otpsubmit = findViewById(R.id.otpsubmit);
        relative_mlnistremtka_layout = findViewById(R.id.relative_mlnistremtka_layout);

        Intent intent = getIntent();
        // Every value is read from getExtras(), so the activity must be started with a bundle that
        // holds all of these keys.
        name = intent.getExtras().getString("name");
        email = intent.getExtras().getString("email");
        mobile = intent.getExtras().getString("mobile");
        password = intent.getExtras().getString("pass");
        pin = intent.getExtras().getString("pin");
        Otp = intent.getExtras().getString("otp");

        // For a ten-digit number such as 9876543210, the two ranges become 0 to 2 and 8 to 10,
        // giving 98-XXX-XXX-10.
        String maskmobile = mobile.substring(mobile.length() - 10, 2) + "-XXX-XXX-" + mobile.substring(mobile.length() - 2, 10);

        mob_no.setText(maskmobile);

        otpsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OtpVerify = otp_pin.getText().toString();
                // Otp is on the left, so an empty field is simply a mismatch. The comparison is
                // exact, with no trimming of the typed text.
                if (Otp.equals(OtpVerify)) {

                    InputMethodManager imm = (InputMethodManager) OtpActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(relative_mlnistremtka_layout.getWindowToken(), 0);

                    // The resend link is hidden while registration runs. It reappears only after a
                    // later mismatch or a rejected resend.
                    resent_otp.setVisibility(View.GONE);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("app_key", AppConstent.APPKeyCode);
                    jsonObject.addProperty("name", name);
                    jsonObject.addProperty("email", email);
                    jsonObject.addProperty("mobile", mobile);
                    jsonObject.addProperty("password", password);
                    jsonObject.addProperty("security_pin", pin);

                    // The payload carries the password and security pin exactly as they arrived in
                    // the intent.
                    registration(jsonObject);
                } else {

                    InputMethodManager imm = (InputMethodManager) OtpActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(relative_mlnistremtka_layout.getWindowToken(), 0);

                    resent_otp.setVisibility(View.VISIBLE);

                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 500 milliseconds
                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));

                    Animation shake = AnimationUtils.loadAnimation(OtpActivity.this, R.anim.shake);
                    otp_pin.startAnimation(shake);
                    // Clearing the field means the whole code must be typed again after a
                    // mismatch.
                    otp_pin.setText("");
                    barview("OTP Not Matched");
                }


            }
        });

        resent_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("app_key", AppConstent.APPKeyCode);
                jsonObject.addProperty("mobile", mobile);
                resendOtp(jsonObject);
            }
        });
    }

    private void resendOtp(JsonObject jsonObject) {

        // Every branch below dismisses this dialog, including the no-network path, so none leaves
        // it showing.
        setProgressDialog();
        if (NetworkCheck.isConnected(this)) {
            Call<JsonObject> call = ApiClient.getClient().resendOtp(jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        // status is read as a string, so it matches whether the server sends the
                        // boolean true or the text "true".
                        if (jsonObject.getString("status").equals("true")) {
                            Otp = jsonObject.getString("otp");
                            // Counts down 20 seconds in one-second ticks. The link stays disabled
                            // and shows the seconds left, such as "15 Second to Resend", until
                            // onFinish enables it again.
                            new CountDownTimer(20000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    resent_otp.setEnabled(false);
                                    resent_otp.setText(millisUntilFinished / 1000 + " Second to Resend");
                                }

                                public void onFinish() {
                                    resent_otp.setEnabled(true);
                                    resent_otp.setText("RESEND OTP");
                                }
                            }.start();
                        } else if (jsonObject.getString("status").equals("false")) {
                            resent_otp.setVisibility(View.VISIBLE);
                            barview(jsonObject.getString("msg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        barview(getString(R.string.invalidReply));
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressDialog.dismiss();
                    barview(t.getMessage());
                }
            });
        } else {
            progressDialog.dismiss();
            barview("Network not connected. Try again...!");
        }
    }

    /**
     * Sends the sign-up details to the signIn endpoint. On success it saves the returned account
     * fields in the same preferences file that NotificationActivity reads "userid" from, then
     * opens Home.
     */
    private void registration(JsonObject jsonObject) {
        setProgressDialog();
        if (NetworkCheck.isConnected(this)) {
            Call<JsonObject> call = ApiClient.getClient().signIn(jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        if (jsonObject.getString("status").equals("true")) {
                            Intent intent = new Intent(OtpActivity.this, Home.class);
                            SharedPreferences sharedpreference = getSharedPreferences("MilnGMMEsNSharePrfs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreference.edit();
                            editor.putString("mobile", jsonObject.getString("mobile"));
                            editor.putString("email", jsonObject.getString("email"));
                            editor.putString("userid", jsonObject.getString("user_id"));
                            editor.putString("user_name", jsonObject.getString("user_name"));
                            editor.putString("security_pin", jsonObject.getString("security_pin"));
                            // A new registration always starts with notification_status set to
                            // "0".
                            editor.putString("notification_status", "0");
                            // apply writes to disk in the background, but the values are visible
                            // at once to later reads of this preferences file in the same process.
                            editor.apply();

                            // This activity is not finished, so it stays on the back stack beneath
                            // Home.
                            startActivity(intent);

                            // Link this device's OneSignal user to the registered user id
                            OneSignal.login(jsonObject.getString("user_id"));

                        } else {
                            // The server's msg text is shown unchanged.
                            barview(jsonObject.getString("msg"));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        barview(getString(R.string.invalidReply));
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressDialog.dismiss();
                    barview(t.getMessage());
                }
            });
        } else {
            progressDialog.dismiss();
            barview("Network not connected. Try again...!");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Creates and shows a new dialog on every call and overwrites progressDialog with it.
     */
    private void setProgressDialog() {
        progressDialog = new GoogleProgressDialog(OtpActivity.this);
        progressDialog.show();
    }

    /**
     * Shows the given text, whether a fixed message, server text or an exception message, as a
     * long snackbar on a dark background anchored to the root layout.
     */
    public void barview(String enter_name) {
        Snackbar snackbar = Snackbar.make(relative_mlnistremtka_layout, enter_name, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
        snackbar.show();
    }
}
