/*
 * Lets the user top up wallet points by choosing an amount and paying through whichever gateway
 * the server marks as active. onCreate loads the user, wires the amount buttons and the submit
 * button, and starts requests for contact details, payment settings and the last fund request;
 * those replies fill the fields that the payment paths read later. Submit checks the amount
 * against min_amt and max_amt, then branches on paymentoption to a UPI chooser, a custom-tab page,
 * a native SDK session or an in-app web page. Results come back through onActivityResult for the
 * UPI intent, through the PaymentCallback methods for the SDK, and through onNewIntent for deep
 * links; a successful UPI or SDK payment is reported to the server by apiaddmoneyviaupi.
 */
package com.rendaza.milangames;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaza.milangames.Utility.APPApi;
import com.rendaza.milangames.Utility.ApiClient;
import com.rendaza.milangames.Utility.AppConstent;
import com.rendaza.milangames.Utility.ProgressRequestBody;
import com.rendaza.milangames.Utility.Utility;

import in.ekqr.lib.PaymentCallback;
import in.ekqr.lib.PaymentConfig;
import in.ekqr.lib.PaymentResult;
import in.ekqr.lib.PaymentSdk;
import in.ekqr.lib.PgError;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the PaymentCallback for the SDK session started in the bank branch, and as
 * ProgressRequestBody.UploadCallbacks, which only drive uploadProgressDialog.
 */
public class PointAddActivity extends AppCompatActivity implements ProgressRequestBody.UploadCallbacks, PaymentCallback {
    EditText edtpoint;
    LinearLayout mlnistremtkabacklayout;
    ImageView mlnistremtkabackpagebtn;
    TextView tvrequeststatus, tvrequestnumber, tvrequestamount, tvrequestday,
            tvtitleamount, mlnistremtkatvrequestview;
    AppCompatButton btnsubmit, btnnexts,btnupload;
    RelativeLayout rldetails, rl;
    SharedPreferences prefs;
    String userid, mobile, email, ac_holder_name, account_number, ifsc_code, fund_request_id,
            request_amount, request_number, mobile_1, whatsapp_no, request_status, insert_date;
    APPApi appApi;
    ProgressDialog uploadProgressDialog;
    File file;
    ProgressDialog pDialog;
    /**
     * Both limits stay 0 until apilastfundrequestdetail parses its reply, so before then any
     * amount other than 0 fails the range check on submit.
     */
    int min_amt = 0;
    int max_amt = 0;
    String user_name, wallet_balance;

    /**
     * Payee address for the UPI intent, taken from the bank-details reply; it stays null until
     * that reply arrives.
     */
    String upi_payment_id;
    String My_Random_Refrence_number, transactionId;
    /**
     * Request code passed to startActivityForResult in payUsingUpi and checked again in
     * onActivityResult before a UPI success is accepted.
     */
    final int UPI_PAYMENT = 5458;
    int methodchoose = 0;
    String txnref = "";
    String str = "";
    /**
     * Starts as "upi" and is replaced by the server's active_getway value in apiadminbankdetails;
     * submit compares it against fixed strings, and any unmatched value falls through to
     * paybytrustope.
     */
    String paymentoption="upi";
    /**
     * isApiCalled and lastApiCallTime together make onSuccess ignore a second SDK success that
     * arrives within 30 seconds of the first.
     */
    private boolean isApiCalled = false;
    private long lastApiCallTime = 0;

    /**
     * Opens the chat link only when the messaging app's package is installed; getPackageInfo
     * throws NameNotFoundException otherwise, and that path shows a toast instead of starting the
     * intent.
     */
    public void whatappcall(String whatsapp_no) {
        String url = "https://api.whatsapp.com/send?phone=" + whatsapp_no;
        try {
            PackageManager pm_whatsapp = getPackageManager();
            // The return value is not used; the call exists to throw when the package is absent.
            pm_whatsapp.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * If CALL_PHONE is not yet granted, this tap only requests it with code 999 and returns;
     * nothing in this class places the call once the grant arrives, so the user has to tap again.
     */
    public void callsend(String mobilesend) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + mobilesend));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ActivityCompat.checkSelfPermission(PointAddActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PointAddActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 999);
        } else {
            startActivity(callIntent);
        }
    }

    /**
     * Views and dialogs are set up before the network calls are enqueued, because the callbacks of
     * those calls write to these views and dismiss pDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_app_point);
        edtpoint = findViewById(R.id.edtpoint);
        mlnistremtkabacklayout = findViewById(R.id.mlnistremtkabacklayout);
        tvrequeststatus = findViewById(R.id.tvrequeststatus);
        tvtitleamount = findViewById(R.id.tvtitleamount);
        rl = findViewById(R.id.rl);
        mlnistremtkabackpagebtn = findViewById(R.id.mlnistremtkabackpagebtn);
        btnsubmit = findViewById(R.id.btnnext);
        btnnexts = findViewById(R.id.btnnexts);
        Button btn100 = findViewById(R.id.btn100);
        Button btn500 = findViewById(R.id.btn500);
        Button btn1000 = findViewById(R.id.btn1000);
        Button btn2000 = findViewById(R.id.btn2000);
        tvrequestnumber = findViewById(R.id.tvrequestnumber);
        tvrequestamount = findViewById(R.id.tvrequestamount);
        tvrequestday = findViewById(R.id.tvrequestday);
        rldetails = findViewById(R.id.rldetails);
        btnupload = findViewById(R.id.btnupload);
        mlnistremtkatvrequestview = findViewById(R.id.mlnistremtkatvrequestview);

        // Used only by the upload callbacks; tapping outside does not close it, so it stays up
        // until onFinish dismisses it.
        uploadProgressDialog = new ProgressDialog(this);
        uploadProgressDialog.setCanceledOnTouchOutside(false);
        // Created and hidden at once; apiadminbankdetails and apilastfundrequestdetail show it
        // again later.
        pDialog = Utility.progressDialog(this);
        pDialog.dismiss();

        appApi = ApiClient.getClient();
        // userid, mobile and email come from the prefs written at login; each is null if missing,
        // and null is then sent as user_id in every request.
        prefs = getSharedPreferences("MilnGMMEsNSharePrfs", MODE_PRIVATE);
        userid = prefs.getString("userid", null);
        mobile = prefs.getString("mobile", null);
        email = prefs.getString("mail", null);

        edtpoint.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtpoint, InputMethodManager.SHOW_IMPLICIT);
        // Fills mobile_1 and whatsapp_no; until the reply arrives, the two contact cards below
        // pass null.
        apigetcontactdetails();
        CardView rlmobile = findViewById(R.id.rlmobile1);
        // Reads mobile_1 when tapped, not at setup, so it uses whatever apigetcontactdetails has
        // stored by then.
        rlmobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PointAddActivity.this.callsend(mobile_1);
            }
        });
        CardView rlwhatap = findViewById(R.id.rlwhatapp);
        rlwhatap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whatappcall(whatsapp_no);
            }
        });

        // Each preset button writes a fixed amount and puts the cursor at the end, so typing
        // afterwards adds digits after the preset.
        btn500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtpoint.setText("500");
                edtpoint.setSelection(edtpoint.getText().length());
            }
        });

        btn1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtpoint.setText("1000");
                edtpoint.setSelection(edtpoint.getText().length());
            }
        });
        btn100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtpoint.setText("100");
                edtpoint.setSelection(edtpoint.getText().length());
            }
        });
        btn2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtpoint.setText("2000");
                edtpoint.setSelection(edtpoint.getText().length());
            }
        });
        // Submit flow: empty input shows a prompt; an amount inside [min_amt, max_amt] goes to the
        // gateway named by paymentoption; any other amount shows the allowed range. Example: with
        // min 100 and max 5000, "50" gets the range message and "500" goes on.
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // This check has to come before the parse in the next condition, because
                // Integer.parseInt on an empty string throws.
                if (edtpoint.getText().toString().isEmpty()) {
                    pDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, "Please enter your point", Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                    snackbar.show();
                } else if (Integer.parseInt(edtpoint.getText().toString()) >= min_amt && Integer.parseInt(edtpoint.getText().toString()) <= max_amt) {

                    // "upi" lets the user pick between the web page and a UPI app, two other
                    // values open a server page in a custom tab, and "bank" starts an SDK session
                    // from a background thread.
                    if (paymentoption.equals("upi")) {
                        showPaymentBottomSheet();
                    } else if (paymentoption.equals("razorpay")) {
                        razorpaypayment(userid, edtpoint.getText().toString());
                    } else if (paymentoption.equals("payu")) {
                        payuPayment(userid, edtpoint.getText().toString());
                    }else if (paymentoption.equals("bank")) {
                        // Runs on a separate thread because HttpURLConnection must not block the
                        // main thread; every UI change inside goes through runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HttpURLConnection conn = null;
                                try {
                                    String key = "YOUR_EKQR_API_KEY";

                                    // Draws a 10-digit client transaction id: the span is
                                    // 9999999999 − 1000000000 + 1 = 9000000000, and nextDouble is
                                    // in [0, 1), so 0.5 gives 1000000000 + 4500000000 = 5500000000
                                    // and the result never leaves [1000000000, 9999999999].
                                    Random rand = new Random();
                                    long min = 1000000000L;
                                    long max = 9999999999L;
                                    long randomNumber = min + (long)(rand.nextDouble() * (max - min + 1));

                                    String clientTxnId = String.valueOf(randomNumber);

                                    // Order body for the gateway; amount is the raw text of
                                    // edtpoint, and customer_name depends on apigetprofile having
                                    // set user_name first.
                                    JSONObject postData = new JSONObject();
                                    postData.put("key", key);
                                    postData.put("client_txn_id", clientTxnId);
                                    postData.put("amount", edtpoint.getText().toString());
                                    postData.put("p_info", "wallet");
                                    postData.put("customer_name", user_name);
                                    postData.put("customer_email", "customer@app.com");
                                    postData.put("customer_mobile", mobile);
                                    postData.put("redirect_url", "https://www.google.com");
                                    postData.put("udf1", "");
                                    postData.put("udf2", "");
                                    postData.put("udf3", "");

                                    // Call API
                                    URL url = new URL(AppConstent.ekqrOrderUrl);
                                    // Posts the JSON to AppConstent.ekqrOrderUrl;
                                    // setDoOutput(true) is needed before getOutputStream can be
                                    // used for a request body.
                                    conn = (HttpURLConnection) url.openConnection();
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Content-Type", "application/json");
                                    conn.setDoOutput(true);

                                    // try-with-resources closes the stream, which ends the request
                                    // body before the response is read below.
                                    try (OutputStream os = conn.getOutputStream()) {
                                        byte[] input = postData.toString().getBytes();
                                        os.write(input, 0, input.length);
                                    }

                                    // Read response
                                    try (BufferedReader br = new BufferedReader(
                                            new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                                        StringBuilder response = new StringBuilder();
                                        String responseLine;
                                        while ((responseLine = br.readLine()) != null) {
                                            response.append(responseLine.trim());
                                        }

                                        // Parse JSON
                                        JSONObject result = new JSONObject(response.toString());
                                        // The reply must carry a boolean status; when true,
                                        // data.session_id is the only value handed to the SDK,
                                        // with this activity set as the callback that gets
                                        // onSuccess, onFailure or onCancel.
                                        if (result.getBoolean("status")) {
                                            JSONObject data = result.getJSONObject("data");
                                            String session_id = data.getString("session_id");

                                            // Initialize SDK
                                            PaymentSdk.init(new PaymentConfig.Builder(PointAddActivity.this)
                                                    .sessionId(session_id)
                                                    .callback(PointAddActivity.this)
                                                    .build());

                                            // Launch SDK UI
                                            PaymentSdk.startPayment(PointAddActivity.this);

                                        } else {
                                            // A false status shows the server's msg text on the
                                            // main thread.
                                            String msg = result.getString("msg");
                                            runOnUiThread(() -> toast(msg));
                                        }
                                    } catch (Exception e) {
                                        // Any failure while reading or parsing the reply,
                                        // including a missing status, data or session_id field,
                                        // ends here with the invalid-reply toast.
                                        e.printStackTrace();
                                        runOnUiThread(() -> toast(getString(R.string.invalidReply)));
                                    }
                                } catch (Exception e) {
                                    // Failures while building the body, connecting or writing land
                                    // here, shown as the server-error toast; the finally block
                                    // below disconnects on both paths.
                                    e.printStackTrace();
                                    runOnUiThread(() -> toast(getString(R.string.serverError)));
                                } finally {
                                    if (conn != null) {
                                        conn.disconnect();
                                    }
                                }
                            }
                        }).start();

                    }else {
                        // Any paymentoption not matched above, for example one the server adds
                        // later, opens the in-app payment page.
                        paybytrustope();
                    }
                } else {
                    // The message quotes the current limits, so before the limits load it reads
                    // "minimum point 0 and Maximum point 0".
                    Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, "minimum point " + min_amt + " and Maximum point " + max_amt, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                    snackbar.show();
                }
            }
        });
        // Opens a fixed payment page in an external browser and does not depend on the amount
        // entered.
        btnnexts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://pay-portal.example/gatway/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        mlnistremtkabackpagebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Shows the admin bank account loaded by apiadminbankdetails in a borderless dialog;
        // fields that have not loaded yet show as empty.
        mlnistremtkatvrequestview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Dialog dialog = new Dialog(PointAddActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = inflater.inflate(R.layout.dialogbackdtails, null, false);
                Window window = dialog.getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);

                // The transparent window background set just above lets this rounded drawable show
                // as the dialog's shape.
                v.setBackground(getResources().getDrawable(R.drawable.roundalert));

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(v);
                TextView tv = dialog.findViewById(R.id.tv);
                TextView tvifscode = dialog.findViewById(R.id.tvifscode);
                TextView tvaccountnumber = dialog.findViewById(R.id.tvaccountnumber);
                TextView tvacholdername = dialog.findViewById(R.id.tvacholdername);

                SpannableStringBuilder str = new SpannableStringBuilder("Your deposit request is pending and you need to deposit money in the given bank account. Do not forget to enter Request Number as Payment Reference while processing the deposit.\nAfter depositing money, upload a screenshot of transaction.");
                // The bold range covers characters 89 to 176 of the literal text just above, so
                // any edit to that text has to move these offsets too, or the wrong words turn
                // bold; an end offset past the text's length would throw.
                str.setSpan(new StyleSpan(Typeface.BOLD), 89, 177, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(str);
                tvacholdername.setText(ac_holder_name);
                tvaccountnumber.setText(account_number);
                tvifscode.setText(ifsc_code);
                dialog.show();

            }
        });

        // Both requests show the same pDialog, and whichever replies first dismisses it, so the
        // spinner can close while the other request is still running.
        apiadminbankdetails();
        apilastfundrequestdetail();
    }

    /**
     * Offers a choice between the in-app web payment and a UPI app; setCancelable(false) means
     * only the three buttons can close the sheet.
     */
    private void showPaymentBottomSheet() {

        BottomSheetDialog bottomSheet =
                new BottomSheetDialog(this, R.style.BottomSheetStyle);

        View view = LayoutInflater.from(this)
                .inflate(R.layout.bottom_sheet_payment, null);

        bottomSheet.setContentView(view);
        bottomSheet.setCancelable(false);

        /*BUTTON 1 CLICK*/
        view.findViewById(R.id.btnTrustope).setOnClickListener(v -> {
            bottomSheet.dismiss();
            paybytrustope();
        });

        /*BUTTON 2 CLICK*/
        view.findViewById(R.id.btnUpi).setOnClickListener(v -> {
            bottomSheet.dismiss();
            // payUsingUpi runs off the main thread, so its no-app toast is posted back with
            // runOnUiThread.
            new Thread(() -> payUsingUpi()).start();
        });

        /*CANCEL BUTTON*/
        view.findViewById(R.id.btnCancel).setOnClickListener(v ->
                bottomSheet.dismiss());

        bottomSheet.show();
    }


    /**
     * Reloads the profile on every resume, so the balance shown is current after returning from a
     * payment app, custom tab or web page.
     */
    @Override
    protected void onResume() {
        apigetprofile();
        super.onResume();
    }


    /**
     * If the activity was opened by a deep link, that link is handled instead of starting a new
     * payment; otherwise the user id and amount are URL-encoded into the gateway page and opened
     * in a custom tab.
     */
    private void razorpaypayment(String userid, String amount) {
        // getIntent() still returns the launching intent here, so once the activity has been
        // opened by a link, this branch runs on every later submit.
        if (getIntent().getData() != null) {
            handleDeepLink(getIntent());
        } else {
            String url = "https://admin-portal.example/MADMIN/RazorpayPayment?redirect_app=true" +
                    "&userid=" + Uri.encode(userid) +
                    "&amount=" + Uri.encode(amount);
            openCustomTab(url);
        }
    }

    /**
     * Follows the same path as razorpaypayment, differing only in the page it opens.
     */
    private void payuPayment(String userid, String amount) {
        if (getIntent().getData() != null) {
            handleDeepLink(getIntent());
        } else {
            String url = "https://admin-portal.example/MADMIN/PayuPayment?redirect_app=true" +
                    "&userid=" + Uri.encode(userid) +
                    "&amount=" + Uri.encode(amount);
            openCustomTab(url);
        }
    }

    /**
     * Opens the page in a custom tab; the flow comes back to the app through a deep link, which
     * onNewIntent passes to handleDeepLink.
     */
    private void openCustomTab(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    /**
     * Builds the payment page URL with a fresh 10-digit order id, drawn as in the bank branch, and
     * opens it in WebPayactivity; wrapping the body in runOnUiThread lets callers on any thread
     * use it.
     */
    private void paybytrustope() {

        runOnUiThread(() -> {
            try {
                // Generate unique order ID

                Random rand = new Random();
                long min = 1000000000L;
                long max = 9999999999L;
                // Same range as the bank branch: always 10 digits, between 1000000000 and
                // 9999999999.
                long randomNumber = min + (long)(rand.nextDouble() * (max - min + 1));
                String clientTxnId = String.valueOf(randomNumber);

                // Construct URL with parameters
                String paymentUrl = "https://admin-portal.example/MADMIN/pay?" +
                        "userID=" + userid +
                        "&mobile=" + mobile +
                        "&amount=" + edtpoint.getText().toString() +
                        "&orderId=" + clientTxnId;

                // Launch activity
                Intent upiIntent = new Intent(this, WebPayactivity.class);
                upiIntent.putExtra("url", paymentUrl);
                startActivity(upiIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Receives the return deep link when an existing instance of this activity is brought forward
     * instead of a new one being created.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent);
    }

    private void handleDeepLink(Intent intent) {
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();

            if ("myapp".equals(data.getScheme()) && "close".equals(data.getHost())) {
                finishAffinity();
            }
        }
    }

    /**
     * Builds a UPI pay URI from the server's payee details and the entered amount, then lets the
     * user pick an app; the reply comes back to onActivityResult under UPI_PAYMENT.
     */
    private void payUsingUpi() {

        // When the bank-details reply has not supplied a holder name, the app name is used as both
        // the payee name and in the note.
        if (ac_holder_name == null || ac_holder_name.isEmpty()) {
            ac_holder_name = getResources().getString(R.string.app_name);
        }
        // New 10-character value for the tr parameter on every attempt, also stored in the field.
        My_Random_Refrence_number = getRandomString(10);
        String addmount = edtpoint.getText().toString().trim();

        Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
        upiPayIntent.setData(getUpiPaymentUri(ac_holder_name, upi_payment_id, "Paying to " + ac_holder_name, addmount, My_Random_Refrence_number));

        // The chooser is resolved before launch, so a device without a UPI handler gets a toast
        // rather than an ActivityNotFoundException.
        Intent chooser = Intent.createChooser(upiPayIntent, "Pay with");
        if (chooser.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(chooser, UPI_PAYMENT, null);
        } else {
            runOnUiThread(() -> Toast.makeText(PointAddActivity.this, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Picks each character independently from 62 letters and digits, so length 10 gives strings
     * like "aZ3k9QxB0m"; length 0 gives an empty string.
     */
    private String getRandomString(int length) {
        String allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder randomString = new StringBuilder();
        Random random = new Random();

        for (int i = 0; i < length; i++) {
            int index = random.nextInt(allowedChars.length());
            randomString.append(allowedChars.charAt(index));
        }

        return randomString.toString();
    }

    private Uri getUpiPaymentUri(String name, String upiId, String transactionNote, String amount, String Reference_id) {
        return new Uri.Builder().scheme("upi").authority("pay").appendQueryParameter("pa", upiId).appendQueryParameter("pn", name)
                .appendQueryParameter("mc", "").appendQueryParameter("tr", Reference_id).appendQueryParameter("tn", transactionNote)
                .appendQueryParameter("am", amount).appendQueryParameter("cu", "INR").build();
    }

    /**
     * Fetches the profile to fill user_name and wallet_balance and show them in the header;
     * user_name is later sent as customer_name in the bank branch.
     */
    private void apigetprofile() {
        JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        internalObject.addProperty("user_id", userid);
        Call<JsonObject> call1 = appApi.apigetprofile(internalObject);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        // The Gson JsonObject is turned back into text so org.json can read it;
                        // every reply in this class is handled this way.
                        JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                        if (jsob.getString("status").equals("true")) {
                            JSONArray jsonArray = jsob.getJSONArray("profile");
                            // Each element overwrites the fields and views, so when the array
                            // holds several profiles the last one is what remains.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jobj = jsonArray.getJSONObject(j);
                                user_name = jobj.getString("user_name");
                                wallet_balance = jobj.getString("wallet_balance");
                                TextView userdetails = findViewById(R.id.userdetails);
                                userdetails.setText(user_name + "\n" + mobile);
                                TextView walletBalance = findViewById(R.id.walletBalance);
                                // Parses the balance as a float and formats it for the default
                                // locale, e.g. "12500.5" becomes "12,500.5" in an English locale;
                                // a non-numeric balance throws NumberFormatException, which the
                                // JSONException catch does not handle.
                                String point = NumberFormat.getInstance().format(Float.parseFloat(wallet_balance));
                                walletBalance.setText("\u20B9 " + point + "\n" + "Current Balance");

                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, jsob.getString("msg"), Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                            snackbar.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any non-2xx code other than 500 shows the not-found message.
                    if (response.code() == 500) {
                        Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.internalserver, Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.error404, Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                        snackbar.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.serverError, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                snackbar.show();
            }
        });
    }

    /**
     * Loads the support phone and chat numbers that the two contact cards read when tapped.
     */
    public void apigetcontactdetails() {
        JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        internalObject.addProperty("user_id", userid);
        Call<JsonObject> call1 = appApi.apigetcontactdetails(internalObject);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                        // status is compared as the text "true", so a reply where it is anything
                        // else, including a missing msg field, falls into the else branch or the
                        // JSON catch.
                        if (jsob.getString("status").equals("true")) {
                            pDialog.dismiss();
                            whatsapp_no = jsob.getString("whatsapp_no");
                            mobile_1 = jsob.getString("mobile_1");

                        } else {
                            Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, jsob.getString("msg"), Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                            snackbar.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (response.code() == 500) {
                        Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.internalserver, Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.error404, Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                        snackbar.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.serverError, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                snackbar.show();
            }
        });
    }

    /**
     * Short toast helper used by the bank branch's background thread, always through
     * runOnUiThread.
     */
    private void toast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }


    /**
     * getCurrentFocus() must return a view here; the submit handler calls this first, while
     * edtpoint normally holds focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Handles the reply of the UPI chooser: no data, an empty response extra, a success, a failure
     * or anything else each end with their own snackbar, and only a success under UPI_PAYMENT is
     * reported to the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Some UPI apps return no intent at all when the user backs out; this is treated as a
        // failed payment.
        if (data == null) {
            Log.e("UPI", "No response from payment gateway");
            showSnackbar("Payment Failed: No response received!", Color.RED);
            return;
        }

        String response = data.getStringExtra("response");
        Log.d("UPI", "Response: " + response);

        // The response extra is a query-style string such as "txnId=..&Status=SUCCESS&txnRef=..",
        // read by extractStatus.
        if (response != null && !response.isEmpty()) {
            // Check if transaction status exists in response
            String resultStatus = extractStatus(response);

            // The request-code check applies only to the success branch; a "failure" status from
            // any request code still shows the failure snackbar.
            if ("success".equalsIgnoreCase(resultStatus) && requestCode == UPI_PAYMENT) {

                Pair<String, String> result = extractTxnIdAndRef(data);

                String transactionId = result.first;
                String transactionRef = result.second;

                Log.i("UPI", "txnId = " + transactionId);
                Log.i("UPI", "txnRef/UTR = " + transactionRef);


                apiaddmoneyviaupi(transactionId, transactionRef, "upi");
                showSnackbar("Payment Done Successfully", Color.GREEN);

            } else if ("failure".equalsIgnoreCase(resultStatus) || "failed".equalsIgnoreCase(resultStatus)) {
                // Both "failure" and "failed" spellings count as failures, compared
                // case-insensitively.
                Log.w("UPI", "Transaction Failed");
                showSnackbar("Payment Failed: Try Again!", Color.RED);
            } else {
                // Any other status, including "Unknown Status" when no Status pair was found, is
                // reported as a user cancellation.
                Log.w("UPI", "Unexpected response: " + resultStatus);
                showSnackbar("Payment Cancelled By User", Color.GRAY);
            }
        } else {
            Log.e("UPI", "Empty response from payment gateway");
            showSnackbar("Payment Failed: No transaction data!", Color.RED);
        }
    }

    /**
     * Extracts "Status=" value from the response string.
     * Example: "txnId=123&Status=SUCCESS&txnRef=..."
     */
    private String extractStatus(String response) {
        // Example: "txnId=1&Status=SUCCESS" splits to "txnId=1" and "Status=SUCCESS", and the
        // second returns "SUCCESS".
        String[] params = response.split("&");
        for (String param : params) {
            String[] keyValue = param.split("=");
            // A pair whose value holds another '=' splits into more than two parts and is skipped,
            // as is a pair with an empty value.
            if (keyValue.length == 2 && "Status".equalsIgnoreCase(keyValue[0])) {
                return keyValue[1];
            }
        }
        // Sentinel that matches none of the success or failure strings in onActivityResult, so it
        // leads to the cancelled message.
        return "Unknown Status";
    }

    /**
     * Displays a Snackbar with the given message and background color.
     */
    private void showSnackbar(String message, int color) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        // The cast assumes the content root is a FrameLayout; switching the gravity to TOP moves
        // the snackbar from the bottom to the top centre.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(params);
        snackbar.setBackgroundTint(color);
        snackbar.show();
    }


    /**
     * Returns true only when an active network exists and reports itself connected,
     * connecting-or-connected and available; a missing ConnectivityManager gives false.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // All three checks must pass, so a network that is still connecting does not count
            // because isConnected is false.
            return netInfo != null && netInfo.isConnected() && netInfo.isConnectedOrConnecting() && netInfo.isAvailable();
        }
        return false;
    }

    /**
     * Reports a finished payment to the server with the amount currently in edtpoint; type is
     * "upi" from the UPI intent path and "upigetway" from the SDK path.
     */
    private void apiaddmoneyviaupi(final String txnId, final String txnref, final String type) {
        pDialog.dismiss();
        JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        internalObject.addProperty("user_id", userid);
        // The amount is read at reply time, not at payment time, so editing the field before the
        // payment returns changes what is sent.
        internalObject.addProperty("amount", edtpoint.getText().toString().trim());
        internalObject.addProperty("txn_id", txnId);
        internalObject.addProperty("txn_ref", txnref);
        internalObject.addProperty("payer_gateway", type);
        Log.e("internalObject", "internalObject " + internalObject);
        Call<JsonObject> call1 = appApi.apiaddmoneyviaupi(internalObject);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {

                    try {
                        JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                        String status = jsob.getString("status");
                        if (status.equals("true")) {
                            pDialog.dismiss();
                        } else {
                            pDialog.dismiss();
                            showSnackbar(jsob.getString("msg"), Color.RED);
                        }
                    } catch (JSONException e) {
                        pDialog.dismiss();
                        e.printStackTrace();
                    }
                } else {
                    if (response.code() == 500) {
                        pDialog.dismiss();
                        Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.internalserver, Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                        snackbar.show();
                    } else {
                        pDialog.dismiss();
                        Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.error404, Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                        snackbar.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.serverError, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                snackbar.show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Loads the admin bank account, the UPI payee id and the active gateway name; until this reply
     * arrives paymentoption keeps its default "upi".
     */
    private void apiadminbankdetails() {
        pDialog.show();
        JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        internalObject.addProperty("user_id", userid);
        Call<JsonObject> call1 = appApi.apiadminbankdetailsnew(internalObject);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pDialog.dismiss();
                // A 2xx reply with an empty body is treated like a server error.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject object = new JSONObject(new Gson().toJson(response.body()));
                        // Unlike the other replies, status is read as a boolean here; getBoolean
                        // also accepts the strings "true" and "false".
                        boolean status = object.getBoolean("status");
                        Log.e("paymentstatus", "onResponse: " + object);
                        if (status) {
                            JSONObject jobj = object.getJSONObject("bank_details");
                            ac_holder_name = jobj.getString("ac_holder_name");
                            account_number = jobj.getString("account_number");
                            ifsc_code = jobj.getString("ifsc_code");
                            upi_payment_id = jobj.getString("upi_payment_id");
                            // Changes which branch the submit button takes from now on.
                            paymentoption = jobj.getString("active_getway");
                        } else {
                            Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, object.getString("msg"), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.black_dark));
                            snackbar.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.internalserver, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.black_dark));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pDialog.dismiss();
                Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.serverError, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.black_dark));
                snackbar.show();

            }
        });
    }

    /**
     * Loads the amount limits and the user's last fund request; the request panel is shown only
     * when status is "true".
     */
    private void apilastfundrequestdetail() {
        pDialog.show();
        JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        internalObject.addProperty("user_id", userid);
        Call<JsonObject> call1 = appApi.apilastfundrequestdetail(internalObject);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                        String status = jsob.getString("status");
                        Log.e("paymentstatus", "onResponse: " + response.body());
                        // The limits are parsed before status is checked, so they are set even
                        // when status is false; a missing or non-numeric value throws and leaves
                        // both limits at 0.
                        min_amt = Integer.parseInt(jsob.getString("min_amt"));
                        max_amt = Integer.parseInt(jsob.getString("max_amt"));
                        if (status.equals("true")) {
                            pDialog.dismiss();
                            // With several requests in the array, each overwrites the same views,
                            // so the last one is what stays on screen.
                            JSONArray jsonArray = jsob.getJSONArray("last_req_detail");
                            rldetails.setVisibility(View.VISIBLE);
                            btnupload.setVisibility(View.VISIBLE);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jobj = jsonArray.getJSONObject(j);
                                fund_request_id = jobj.getString("fund_request_id");
                                request_amount = jobj.getString("request_amount");
                                request_number = jobj.getString("request_number");
                                request_status = jobj.getString("request_status");
                                insert_date = jobj.getString("insert_date");

                                tvrequestnumber.setText(request_number);
                                tvrequestamount.setText(request_amount + " Points");
                                tvrequestday.setText(insert_date);

                                // Status codes: "0" is pending and also reveals the amount entry
                                // and submit views, "1" is rejected, and any other value is shown
                                // as approved.
                                if (request_status.equals("0")) {
                                    tvrequeststatus.setText("Pending");
                                    rl.setVisibility(View.VISIBLE);
                                    tvtitleamount.setVisibility(View.VISIBLE);
                                    btnsubmit.setVisibility(View.VISIBLE);
                                } else if (request_status.equals("1")) {
                                    tvrequeststatus.setText("Rejected");
                                } else {
                                    tvrequeststatus.setText("Approved");
                                }

                            }
                        } else {
                            pDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, jsob.getString("msg"), Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                            snackbar.show();
                        }

                    } catch (JSONException e) {
                        pDialog.dismiss();
                        e.printStackTrace();
                    }
                } else {
                    if (response.code() == 500) {
                        pDialog.dismiss();
                        Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.internalserver, Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                        snackbar.show();
                    } else {
                        pDialog.dismiss();
                        Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.error404, Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                        snackbar.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.serverError, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                snackbar.show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Receives 0 to 100 from the upload body and moves the horizontal bar.
     */
    @Override
    public void onProgressUpdate(int percentage) {
        uploadProgressDialog.setProgress(percentage);
    }

    @Override
    public void onError() {

    }

    /**
     * Forces the bar to full before closing the dialog.
     */
    @Override
    public void onFinish() {
        uploadProgressDialog.setProgress(100);
        uploadProgressDialog.dismiss();
    }

    /**
     * The style has to be set before show(), so the dialog opens as a horizontal bar starting at
     * 0.
     */
    @Override
    public void uploadStart() {
        uploadProgressDialog.setMessage("Uploading....");
        uploadProgressDialog.setProgress(0);
        uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadProgressDialog.show();
        Toast.makeText(this, "Upload started", Toast.LENGTH_SHORT).show();
    }


    /**
     * Called by the payment SDK when a session ends in success; reports the payment once and
     * ignores repeats within 30 seconds.
     */
    @Override
    public void onSuccess(PaymentResult result) {
        long currentTime = System.currentTimeMillis();

        // 30 second ke andar dubara call nahi hogi
        if (isApiCalled && (currentTime - lastApiCallTime) < 30000) {
            // Example: first success at 0 s proceeds; a second at 10 s has isApiCalled true and a
            // gap of 10000 < 30000, so it is skipped; by 31 s the flag has been reset and another
            // success proceeds.
            Log.d("onSuccess", "Duplicate API call skipped");
            return;
        }

        // Flag and timestamp are set before the request goes out, so a repeat arriving while the
        // request is still pending is also skipped.
        isApiCalled = true;
        lastApiCallTime = currentTime;

        Log.d("onSuccess", "success call");

        // The SDK gives one id, so it is sent both as txn_id and as txn_ref.
        apiaddmoneyviaupi(result.transactionId,
                result.transactionId,
                "upigetway");

        Toast.makeText(this, "Success -> " + result.transactionId, Toast.LENGTH_SHORT).show();

        // 30 sec baad reset flag
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Clears the flag 30 seconds after this success, on the main looper, so a later real
            // payment is reported again.
            isApiCalled = false;
        }, 30000);
    }

    /**
     * SDK failure only logs the error and shows a toast; nothing is sent to the server.
     */
    @Override
    public void onFailure(PgError error) {
        Log.d("onFaulure", error.toString());
        Toast.makeText(this, "Failure", Toast.LENGTH_SHORT).show();
    }

    /**
     * SDK cancel only logs and shows a toast.
     */
    @Override
    public void onCancel() {
        Log.d("onCancel", "cancelled");
        Toast.makeText(this, "Cancel", Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns "a=1&b=2" into {a=1, b=2}; null gives an empty map, a repeated key keeps its last
     * value, and pairs that are not exactly key=value are dropped.
     */
    private Map<String, String> parseUpiResponse(String response) {
        Map<String, String> map = new HashMap<>();

        // Guards against a missing response extra, which extractTxnIdAndRef passes straight in.
        if (response == null) return map;

        String[] params = response.split("&");

        for (String param : params) {
            // A value containing '=' splits into more than two parts and that pair is lost.
            String[] kv = param.split("=");
            if (kv.length == 2) {
                map.put(kv[0], kv[1]);
            }
        }

        return map;
    }
    /**
     * Works out the transaction id and bank reference from the UPI reply. txnId comes from txnId
     * or else txnRef; the reference is tried in order as a 12-digit ApprovalRefNo, then bleTxId,
     * then any 12-digit value, then txnId. Example: {txnId=T1, ApprovalRefNo=123456789012} gives
     * (T1, 123456789012).
     */
    private Pair<String, String> extractTxnIdAndRef(Intent data) {

        String response = data.getStringExtra("response");
        Map<String, String> map = parseUpiResponse(response);

        // Merge intent extras as well
        Bundle extras = data.getExtras();
        // Extras are merged in only for keys the response string did not already supply, so a
        // value parsed from the response wins over an extra with the same name.
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object val = extras.get(key);
                if (val != null && !map.containsKey(key)) {
                    map.put(key, val.toString());
                }
            }
        }

        String txnRef = null;

        // txnId / txnRef
        String txnId = map.get("txnId");
        // Either key may carry the id depending on the app; when both are missing, txnId stays
        // null.
        if (txnId == null || txnId.isEmpty()) {
            txnId = map.get("txnRef");
        }

        // PRIORITY: ApprovalRefNo
        String approval = map.get("ApprovalRefNo");
        // An ApprovalRefNo that is not exactly 12 digits, e.g. "12345", is ignored here and the
        // next fallback is tried.
        if (isValidUtr(approval)) {
            txnRef = approval;
        }

        // Fallback: bleTxId
        if (txnRef == null) {
            // bleTxId is taken as it is, without the 12-digit check.
            String bleTxId = map.get("bleTxId");
            if (bleTxId != null && !bleTxId.isEmpty()) {
                txnRef = bleTxId;
            }
        }

        // Last fallback: ANY 12-digit number
        if (txnRef == null) {
            // HashMap gives no iteration order, so when several values are 12 digits, which one is
            // chosen is not fixed.
            for (String value : map.values()) {
                if (isValidUtr(value)) {
                    txnRef = value;
                    break;
                }
            }
        }

        // FINAL FALLBACK: use txnId
        if (txnRef == null) {
            // The reference equals the id when nothing better was found, and both can be null.
            txnRef = txnId;
        }

        return new Pair<>(txnId, txnRef);
    }


    /**
     * Java's \d matches ASCII digits only, so "123456789012" passes while 11 or 13 digits, or any
     * spaces, fail.
     */
    private boolean isValidUtr(String value) {
        return value != null && value.matches("\\d{12}");
    }

}
