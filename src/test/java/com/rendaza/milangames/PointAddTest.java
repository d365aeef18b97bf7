/*
 * Robolectric tests of the point-adding screen: the profile, the last request and bank details,
 * the amount checks, and each payment gateway. start() builds the activity through a controller,
 * so tests can later pause, resume or deliver a new intent. It then waits until fields filled from
 * separate server replies are set. Credits are checked two ways: through the wallet balance in the
 * live server data, and through the request bodies the app logs under one tag, which show what was
 * sent and how often. The gateway used is chosen by bank_details in the server data, which a test
 * changes before start().
 */
package com.rendaza.milangames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.ekqr.lib.PaymentSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PointAddTest extends TestSupport {

    /**
     * Logs in first, so every call, including each loop pass of a test, opens a fresh activity for
     * user 1.
     */
    private ActivityController<PointAddActivity> start() {
        loggedIn("1", "9876543210");
        ActivityController<PointAddActivity> c = Robolectric.buildActivity(PointAddActivity.class,
                new Intent(context(), PointAddActivity.class)).setup();
        PointAddActivity a = c.get();
        // Robolectric leaves the current focus null unless it is set, so the point field is given
        // focus here.
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.edtpoint));
        // The wallet, account holder, contact mobile and maximum amount come from different
        // requests. Waiting for these package fields before any click ensures the amount check and
        // the bank dialog have their data.
        waitFor(() -> a.wallet_balance != null && a.ac_holder_name != null && a.mobile_1 != null && a.max_amt > 0);
        return c;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Throws ClassCastException if the latest dialog is not a bottom sheet, so call it only right
     * after a click that opens one.
     */
    private static void sheetClick(int id) {
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(id).performClick();
    }

    /**
     * Reads the first user in the server data, which these tests take to be user 1. Balances start
     * at 1250 and rise by each credited amount.
     */
    private long wallet() {
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("wallet_balance").getAsLong();
    }

    /** The bodies sent to api-add-money-via-upi, as the app logs them. */
    private static List<ShadowLog.LogItem> credits() {
        return ShadowLog.getLogsForTag("internalObject");
    }

    private static JsonObject lastCredit() {
        // Parses the newest logged body from its first brace, skipping any text before the JSON.
        // It throws if nothing has been logged yet.
        String msg = credits().get(credits().size() - 1).msg;
        return JsonParser.parseString(msg.substring(msg.indexOf('{'))).getAsJsonObject();
    }

    private static IntentForResult payByUpiApp(PointAddActivity a) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.upi.app";
        app.activityInfo.name = "Pay";
        // Registers an app for the chooser intent so the payment has a handler. Without it, the
        // UPI button only shows the no-app toast, as the sheet test checks.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), app);
        click(a, R.id.btnnext);
        sheetClick(R.id.btnUpi);
        // peek leaves the started intent in place, so the get below can return and consume it.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void showsProfileLastRequestAndBankDetails() {
        PointAddActivity a = start().get();
        assertEquals("Demo Player\n9876543210", text(a, R.id.userdetails));
        // The balance is shown with a rupee sign and thousands grouping: 1250 appears as 1,250.
        assertEquals("\u20B9 1,250\nCurrent Balance", text(a, R.id.walletBalance));
        assertEquals("REQ1001", text(a, R.id.tvrequestnumber));
        assertEquals("500 Points", text(a, R.id.tvrequestamount));
        assertEquals("15 Dec 2026", text(a, R.id.tvrequestday));
        assertEquals("Pending", text(a, R.id.tvrequeststatus));

        // The request row opens a dialog holding the admin bank details.
        click(a, R.id.mlnistremtkatvrequestview);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Milan Games", ((TextView) d.findViewById(R.id.tvacholdername)).getText().toString());
        assertEquals("123456789012", ((TextView) d.findViewById(R.id.tvaccountnumber)).getText().toString());
        assertEquals("SBIN0001234", ((TextView) d.findViewById(R.id.tvifscode)).getText().toString());
    }

    @Test
    public void amountButtonsFillPointAndAmountIsChecked() {
        PointAddActivity a = start().get();
        EditText point = a.findViewById(R.id.edtpoint);
        int[] buttons = {R.id.btn100, R.id.btn500, R.id.btn1000, R.id.btn2000};
        String[] values = {"100", "500", "1000", "2000"};
        for (int i = 0; i < buttons.length; i++) {
            click(a, buttons[i]);
            assertEquals(values[i], point.getText().toString());
        }

        // An empty point and one below the minimum give separate messages. The bounds of 100 and
        // 50000 come from the last-request reply.
        point.setText("");
        click(a, R.id.btnnext);
        assertEquals("Please enter your point", snackbar(a));
        point.setText("50");
        click(a, R.id.btnnext);
        assertEquals("minimum point 100 and Maximum point 50000", snackbar(a));
        // After a rejected amount, neither the payment sheet nor any activity may appear.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertNull(nextStarted(a));
    }

    @Test
    public void upiSheetOpensPayPageCancelsOrSaysNoUpiApp() {
        PointAddActivity a = start().get();
        click(a, R.id.btn500);
        click(a, R.id.btnnext);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The btnTrustope option closes the sheet and opens WebPayactivity. Its URL carries the
        // user, the mobile, the amount and a ten-digit orderId.
        sheetClick(R.id.btnTrustope);
        assertFalse(sheet.isShowing());
        Intent pay = nextStarted(a);
        assertEquals(WebPayactivity.class.getName(), pay.getComponent().getClassName());
        Uri url = Uri.parse(pay.getStringExtra("url"));
        assertEquals("1", url.getQueryParameter("userID"));
        assertEquals("9876543210", url.getQueryParameter("mobile"));
        assertEquals("500", url.getQueryParameter("amount"));
        assertTrue(url.getQueryParameter("orderId").matches("\\d{10}"));
        WebView page = (WebView) ((ViewGroup) open(WebPayactivity.class, pay).findViewById(android.R.id.content)).getChildAt(0);
        // The pay page must have JavaScript enabled and load exactly the URL from the extra.
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals(url.toString(), shadowOf(page).getLastLoadedUrl());

        click(a, R.id.btnnext);
        sheet = ShadowDialog.getLatestDialog();
        sheetClick(R.id.btnCancel);
        assertFalse(sheet.isShowing());
        assertNull(nextStarted(a));

        // No chooser handler is registered in this test, so the UPI option only shows the toast
        // and starts nothing.
        click(a, R.id.btnnext);
        sheetClick(R.id.btnUpi);
        waitFor(() -> "No UPI app found, please install one to continue".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(a));
    }

    @Test
    public void upiAppAnswerCreditsOnlyOnSuccess() {
        ActivityController<PointAddActivity> c = start();
        PointAddActivity a = c.get();
        click(a, R.id.btn500);
        IntentForResult upi = payByUpiApp(a);
        assertEquals(Intent.ACTION_CHOOSER, upi.intent.getAction());
        // The chooser wraps the payment intent as EXTRA_INTENT. Its upi URI carries the payee
        // address in pa and the amount in am.
        Uri uri = upi.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getData();
        assertTrue(uri.toString().startsWith("upi://pay?"));
        assertEquals("milan@upi", uri.getQueryParameter("pa"));
        assertEquals("500", uri.getQueryParameter("am"));

        // A reply with no data, one with Status=FAILURE and one with Status=SUBMITTED each show
        // their own message and log no credit.
        shadowOf(a).callOnActivityResult(upi.requestCode, Activity.RESULT_OK, null);
        assertEquals("Payment Failed: No response received!", snackbar(a));
        shadowOf(a).callOnActivityResult(upi.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=T1&Status=FAILURE"));
        assertEquals("Payment Failed: Try Again!", snackbar(a));
        shadowOf(a).callOnActivityResult(upi.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=T1&Status=SUBMITTED"));
        assertEquals("Payment Cancelled By User", snackbar(a));
        assertTrue(credits().isEmpty());

        // receiveResult matches the result to the started intent's request code, as a real reply
        // would. 1250 plus 500 gives the 1750 awaited.
        shadowOf(a).receiveResult(upi.intent, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=T1&Status=SUCCESS&ApprovalRefNo=123456789012"));
        assertEquals("Payment Done Successfully", snackbar(a));
        waitFor(() -> wallet() == 1750);
        // The shown balance only changes after pause and resume, so the screen reloads the profile
        // when it resumes.
        c.pause().resume();
        waitFor(() -> "\u20B9 1,750\nCurrent Balance".equals(text(a, R.id.walletBalance)));
        // Exactly one body was logged, so the three failed replies sent nothing.
        assertEquals(1, credits().size());
    }

    @Test
    public void upiReferencePrefersApprovalThenBleTxIdThenAnyUtrThenTxnId() {
        PointAddActivity a = start().get();
        click(a, R.id.btn100);
        int code = payByUpiApp(a).requestCode;
        // Columns: the UPI reply, the UTR extra, the expected txn_id and the expected txn_ref.
        // txn_ref takes ApprovalRefNo when it has 12 digits, else bleTxId, else the UTR extra,
        // else the transaction id. The last row shows that txnRef replaces txnId and that the
        // status matches regardless of case.
        String[][] cases = {
                {"txnId=T1&Status=SUCCESS&ApprovalRefNo=123456789012&bleTxId=B1", null, "T1", "123456789012"},
                {"txnId=T1&Status=SUCCESS&ApprovalRefNo=12345&bleTxId=B1", null, "T1", "B1"},
                {"txnId=T1&Status=SUCCESS&ApprovalRefNo=12345", "987654321098", "T1", "987654321098"},
                {"txnRef=R1&Status=Success", null, "R1", "R1"}};
        for (String[] k : cases) {
            // One request code serves all four replies. Each body is logged during the call, so
            // lastCredit can read it without waiting.
            shadowOf(a).callOnActivityResult(code, Activity.RESULT_OK,
                    new Intent().putExtra("response", k[0]).putExtra("UTR", k[1]));
            JsonObject sent = lastCredit();
            assertEquals(k[2], sent.get("txn_id").getAsString());
            assertEquals(k[3], sent.get("txn_ref").getAsString());
            assertEquals("upi", sent.get("payer_gateway").getAsString());
        }
    }

    @Test
    public void otherGatewaysOpenTheirPaymentPages() {
        // Each row gives a value of active_getway and the path its page must open. A null path
        // means that gateway opens WebPayactivity instead of a browser tab.
        String[][] gateways = {{"razorpay", "/MADMIN/RazorpayPayment"}, {"payu", "/MADMIN/PayuPayment"}, {"trustope", null}};
        for (String[] g : gateways) {
            // Set before start(), so the new activity's bank-details request sees it.
            server.data().getAsJsonObject("bank_details").addProperty("active_getway", g[0]);
            PointAddActivity a = start().get();
            click(a, R.id.btn1000);
            click(a, R.id.btnnext);
            Intent i = nextStarted(a);
            if (g[1] == null) {
                assertEquals(WebPayactivity.class.getName(), i.getComponent().getClassName());
                continue;
            }
            // The two browser gateways open a Custom Tab: an ACTION_VIEW intent with a session
            // extra, carrying the user id and amount as query parameters.
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertTrue(i.hasExtra(CustomTabsIntent.EXTRA_SESSION));
            assertEquals(g[1], i.getData().getPath());
            assertEquals("1", i.getData().getQueryParameter("userid"));
            assertEquals("1000", i.getData().getQueryParameter("amount"));
        }
    }

    @Test
    public void bankGatewayCreditsOnlyAReportedPaymentAndOnce() {
        server.data().getAsJsonObject("bank_details").addProperty("active_getway", "bank");
        ActivityController<PointAddActivity> c = start();
        PointAddActivity a = c.get();
        click(a, R.id.btn2000);
        // With the bank gateway, the click hands over to PaymentSdk. The Cancel toast appears and
        // nothing is credited until a payment is reported.
        click(a, R.id.btnnext);
        waitFor(() -> "Cancel".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(credits().isEmpty());

        // A reported payment credits 2000 on top of 1250, giving 3250, with the reported id as
        // txn_ref.
        PaymentSdk.reportPaymentForTest("TXN9");
        waitFor(() -> wallet() == 3250);
        assertEquals("TXN9", lastCredit().get("txn_ref").getAsString());
        c.pause().resume();
        waitFor(() -> "\u20B9 3,250\nCurrent Balance".equals(text(a, R.id.walletBalance)));

        // Reporting the same id again must send no second credit, so the log still holds one body
        // and the balance stays at 3250.
        PaymentSdk.reportPaymentForTest("TXN9");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, credits().size());
        assertEquals(3250, wallet());

        // Advances the main looper clock by 31 seconds before the next report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // With the user's id changed, the server's credit handler can no longer find the user, and
        // its message must reach the snackbar.
        server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("user_id", "closed");
        PaymentSdk.reportPaymentForTest("TXN10");
        assertEquals("User not found", snackbar(a));
    }

    @Test
    public void callAndWhatsappCardsAndCloseLink() {
        ActivityController<PointAddActivity> c = start();
        PointAddActivity a = c.get();
        // Without the CALL_PHONE permission, the call card only requests it and must not start a
        // call.
        click(a, R.id.rlmobile1);
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertNotEquals(Intent.ACTION_CALL, nextStarted(a).getAction());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(a, R.id.rlmobile1);
        // Once the permission is granted, the same card dials the contact mobile with ACTION_CALL.
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876500002", call.getDataString());

        // The chat card first checks that the messaging package is installed: without it a toast
        // appears, and with it a send link for the contact number opens.
        click(a, R.id.rlwhatapp);
        assertEquals("Whatsapp app not installed in your phone", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(a.getPackageManager()).installPackage(whatsapp);
        click(a, R.id.rlwhatapp);
        assertEquals("https://api.whatsapp.com/send?phone=919876500001", nextStarted(a).getDataString());

        // A new intent carrying the close URI must finish the activity.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://close")));
        assertTrue(a.isFinishing());
    }
}
