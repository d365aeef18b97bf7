/*
 * Collects the details for a new account, checks them on the device, and registers the user with
 * the server in two network steps. On start it sends two independent asynchronous requests. One
 * loads an OTP switch into otpStatus, and the other loads a WhatsApp contact number for the
 * footer. Pressing register first sends the mobile number to the check endpoint in mobileCheck. On
 * success, the otpStatus loaded earlier decides whether the user goes to OtpActivity with the
 * server's OTP or is registered directly through registration. A successful registration saves the
 * profile in the preference file that SplashActivity reads.
 */
package com.rendaza.milangames;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaza.milangames.Utility.APPApi;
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

public class SignInActivity extends AppCompatActivity {

    /**
     * Form inputs. pin is bound to the confirm_password view, so whatever the layout shows in that
     * field is what pin reads.
     */
    EditText mobile_no,name,email,pin, password;
    Button next;
    TextView sign_in, textwhatsnbr;
    RelativeLayout relative_mlnistremtka_layout, whatsapprt;
    /**
     * Snapshots of the form taken when register is pressed, or copied from the launching Intent.
     * The mobileCheck callbacks read these later, so they must be filled before mobileCheck runs.
     * whatsappNumber stays null until apigetcontactdetails succeeds.
     */
    String mobile, sname,semail,pass,spin,otp, whatsappNumber;
    APPApi appApi;
    /**
     * Null until apigetotpStatus gets an answer. mobileCheck treats null the same as 1, so a
     * register tap that lands before the status arrives always goes through the OTP screen.
     */
    Integer otpStatus;
    /**
     * Replaced on every setProgressDialog call; each callback dismisses whichever dialog the field
     * holds at that moment.
     */
    GoogleProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_app_screen);

        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        mobile_no = findViewById(R.id.phone);
        pin = findViewById(R.id.confirm_password);

        next = findViewById(R.id.btn_register);
        relative_mlnistremtka_layout = findViewById(R.id.relative_mlnistremtka_layout);
        password = findViewById(R.id.password);
        sign_in = findViewById(R.id.textView_login);
        whatsapprt = findViewById(R.id.whatsapprt);
        textwhatsnbr = findViewById(R.id.textwhatsnbr);
        // Both requests below are sent without waiting and without a progress dialog. Their
        // results fill otpStatus and whatsappNumber whenever the server answers.
        appApi = ApiClient.getClient();
        apigetotpStatus();
        apigetcontactdetails();

        whatsapprt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until the contact number has loaded and is non-empty.
                if (whatsappNumber != null && !whatsappNumber.equals("")){
                    whatappcall(whatsappNumber);
                }
            }
        });

        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInActivity.this, LoginAppActivity.class);
                startActivity(intent);
                // Finishing here means pressing back on the login screen does not return to this
                // form.
                finish();
            }
        });



        // When a screen sends the user back here with a non-empty mobile extra, the form is
        // refilled from the name, email, password and pin extras. A missing or empty mobile leaves
        // the form blank.
        mobile=getIntent().getStringExtra("mobile");
        if (mobile==null || mobile.equals("")){

        }else{
            sname =getIntent().getStringExtra("name");
            semail =getIntent().getStringExtra("email");
            pass =getIntent().getStringExtra("password");
            spin =getIntent().getStringExtra("pin");

            name.setText(sname);
            email.setText(semail);
           pin.setText(spin);
            password.setText(pass);
            mobile_no.setText(mobile);
        }

        // Puts focus on the name field and asks for the soft keyboard so typing can start at once.
        // With SHOW_IMPLICIT the system may decline to show it.
        name.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)     getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(name, InputMethodManager.SHOW_IMPLICIT);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                sname = name.getText().toString();
                semail = email.getText().toString();
               spin = pin.getText().toString();
                mobile=mobile_no.getText().toString();
                pass = password.getText().toString();

                // The checks run in order and stop at the first failure, showing one snackbar
                // message. Email is never checked, and mobile only needs at least 10 characters.
                // For example, "98765" shows "Not Valid", while any 10-character string passes
                // because digits are not checked.
                if (sname.isEmpty()) {
                    barview("Enter Name");
                } else if (mobile.isEmpty()) {
                    barview("Enter Mobile no");
                }  else if (mobile.length()<10) {
                    barview("Not Valid");
                }  else if (pass.isEmpty()) {
                    barview("Enter Password");
                }else {

                    name.setError(null);
                    email.setError(null);
                    mobile_no.setError(null);
                   password.setError(null);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(relative_mlnistremtka_layout.getWindowToken(), 0);

                    // Only the app key and the mobile number go to the check. The other values
                    // wait in the activity fields until the mobileCheck reply decides the next
                    // step.
                    final JsonObject final_json = new JsonObject();
                    final_json.addProperty("app_key", AppConstent.APPKeyCode);
                    final_json.addProperty("mobile", mobile);
                    mobileCheck(final_json);

                }
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Shows a long snackbar on the root layout with the dark background. Every validation and
     * server message on this screen goes through here.
     */
    public void barview(String enter_name) {
        Snackbar snackbar = Snackbar.make(relative_mlnistremtka_layout, enter_name, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
        snackbar.show();
    }

    /**
     * Posts the full registration body to signIn. The dialog is shown before the connectivity
     * check so that every branch can dismiss it.
     */
    private void registration(JsonObject final_json) {
        setProgressDialog();
        if (NetworkCheck.isConnected(SignInActivity.this)) {
            Call<JsonObject> call = ApiClient.getClient().signIn(final_json);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    progressDialog.dismiss();
                    JSONObject jsob;
                    try {
                        // The body is converted through Gson into org.json so getString can be
                        // used. A null body becomes the text "null", which the JSONObject
                        // constructor rejects. That case, like any missing key, ends in the
                        // invalid-reply message.
                        jsob = new JSONObject(new Gson().toJson(response.body()));
                        if (jsob.getString("status").equals("true")) {
                            Intent intent = new Intent(SignInActivity.this, Home.class);
                            // These keys are written to the file SplashActivity reads, and the
                            // presence of userid is what lets it skip login later.
                            // notification_status always starts at "0".
                            SharedPreferences.Editor editor = getSharedPreferences("MilnGMMEsNSharePrfs", MODE_PRIVATE).edit();
                            editor.putString("mobile", jsob.getString("mobile"));
                            editor.putString("email",jsob.getString("email"));
                            editor.putString("userid", jsob.getString("user_id"));
                            editor.putString("user_name",jsob.getString("user_name"));
                            editor.putString("security_pin", jsob.getString("security_pin"));
                            editor.putString("notification_status","0");
                            editor.apply();
                            startActivity(intent);
                            // The server's user_id is passed to OneSignal.login after Home has
                            // been started.
                            OneSignal.login(jsob.getString("user_id"));

                        }else {
                            barview(jsob.getString("msg"));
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
     * Sends the app key and mobile to checkMobile. On status "true" it reads otp and branches on
     * otpStatus, and on status "false" it shows the server's msg. Any other status value produces
     * no message at all.
     */
    private void mobileCheck(JsonObject final_json){

        setProgressDialog();
        if (NetworkCheck.isConnected(SignInActivity.this)) {
            Call<JsonObject> call = ApiClient.getClient().checkMobile(final_json);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    progressDialog.dismiss();
                    JSONObject jsob;
                    try {
                        // The same null-body and missing-key handling as in registration applies
                        // here; both end in the invalid-reply snackbar.
                        jsob = new JSONObject(new Gson().toJson(response.body()));
                        Log.e("object", "    " + jsob.getString("status"));

                        if (jsob.getString("status").equals("true")) {

                            otp = jsob.getString("otp");
                            // For null or 1, all form values are handed to OtpActivity and this
                            // screen closes. Any other value, for example 0, builds the
                            // registration body here and skips the OTP screen.
                            if (otpStatus == null || otpStatus == 1) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(relative_mlnistremtka_layout.getWindowToken(), 0);


                                Intent intent = new Intent(SignInActivity.this,OtpActivity.class);
                                intent.putExtra("otp",otp);
                                intent.putExtra("name",sname);
                                intent.putExtra("email",semail);
                                intent.putExtra("mobile",mobile);
                                intent.putExtra("pass",pass);
                                // The pin extra here and security_pin below are always the fixed
                                // string "1234", whatever was typed into pin.
                                intent.putExtra("pin","1234");
                                startActivity(intent);
                                finish();
                            } else{

                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(relative_mlnistremtka_layout.getWindowToken(), 0);
                                // This local has the same name as the method parameter and shadows
                                // it inside this branch.
                                final JsonObject final_json = new JsonObject();
                                final_json.addProperty("app_key", AppConstent.APPKeyCode);
                                final_json.addProperty("name",sname);
                                final_json.addProperty("email",semail);
                                final_json.addProperty("mobile", mobile);
                                final_json.addProperty("password",pass);
                                final_json.addProperty("security_pin","1234");
                                registration(final_json);
                            }

                        } else if (jsob.getString("status").equals("false")) {
                            barview(jsob.getString("msg"));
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
     * Creates and shows a new dialog on each call and stores it in progressDialog for the
     * callbacks to dismiss.
     */
    private void setProgressDialog() {
        progressDialog = new GoogleProgressDialog(this);
        progressDialog.show();
    }

    /**
     * Requests contact details with user_id "0". On status "true", whatsapp_no is stored for the
     * tap handler and shown in the footer. Otherwise the server's msg appears in red. HTTP 500 and
     * other non-2xx codes show fixed string resources, a transport failure shows serverError, and
     * JSON errors are only printed.
     */
    public void apigetcontactdetails(){


        JsonObject final_json = new JsonObject();
        final_json.addProperty("app_key", AppConstent.APPKeyCode);
        final_json.addProperty("user_id","0");

        Call<JsonObject> call1 = appApi.apigetcontactdetails(final_json);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()){
                    JSONObject  jsob = null;
                    try {

                        jsob = new JSONObject(new Gson().toJson(response.body()));

                        if (jsob.getString("status").equals("true")){

                            whatsappNumber=jsob.getString("whatsapp_no");
                            textwhatsnbr.setText(whatsappNumber);

                        }else{

                            Snackbar snackbar = Snackbar.make(relative_mlnistremtka_layout, jsob.getString("msg"), Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                            snackbar.show();


                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if (response.code() == 500) {
                    Snackbar snackbar = Snackbar.make(relative_mlnistremtka_layout, R.string.internalserver, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(relative_mlnistremtka_layout, R.string.error404, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar snackbar = Snackbar.make(relative_mlnistremtka_layout, R.string.serverError, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                snackbar.show();
            }
        });



    }

    /**
     * Unlike the other requests, status is read with getBoolean rather than compared as a string.
     * otp_status is stored only when status is true. A false status shows msg. A non-2xx code, an
     * empty body or a JSON error leaves otpStatus null without any message.
     */
    private void apigetotpStatus() {


        final JsonObject final_json = new JsonObject();
        final_json.addProperty("app_key", AppConstent.APPKeyCode);

        Call<JsonObject> call1 = appApi.apiGetOtpStatus(final_json);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JSONObject jsob = null;
                    try {
                        jsob = new JSONObject(new Gson().toJson(response.body()));
                        Boolean status = jsob.getBoolean("status");
                        if (status) {
                            otpStatus = jsob.getInt("otp_status");
                        } else {
                            Snackbar snackbar = Snackbar.make(relative_mlnistremtka_layout, jsob.getString("msg"), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.black_dark));
                            snackbar.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar snackbar = Snackbar.make(relative_mlnistremtka_layout, R.string.serverError, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.black_dark));
                snackbar.show();
            }
        });
    }

    /**
     * Appends the number unchanged to the WhatsApp send URL and opens it with ACTION_VIEW. The
     * getPackageInfo lookup acts as the install check: if com.whatsapp is absent it throws
     * NameNotFoundException, which shows a toast instead and starts no intent.
     */
    public void whatappcall(String whatsapp_no){

        String url = "https://api.whatsapp.com/send?phone="+ whatsapp_no;
        try {
            PackageManager pm = getPackageManager();
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}
