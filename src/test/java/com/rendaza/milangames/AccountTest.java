/*
 * Drives the account screens under Robolectric: splash routing, login, sign-up with and without
 * the OTP step, the WhatsApp row, and the OTP screen. Each test opens a screen, types into its
 * fields and clicks. It then checks the Snackbar text, the next started intent and the shared
 * prefs. Replies come from the inherited server field. Tests that change server.data() rely on
 * each later screen reading it afresh.
 */
package com.rendaza.milangames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {

    /**
     * The same prefs file the app screens write, so tests can check what login and sign-up stored.
     */
    private static SharedPreferences prefs() {
        return context().getSharedPreferences("MilnGMMEsNSharePrfs", Context.MODE_PRIVATE);
    }

    /**
     * Writes straight into the view found by id; the TextView cast lets it serve EditText fields
     * too.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Clicks the view, then returns whatever snackbar(a) reads from the activity.
     */
    private static String bar(Activity a, int id) {
        a.findViewById(id).performClick();
        return snackbar(a);
    }

    /**
     * Waits until an activity start has been recorded, because screens start the next one from an
     * async network callback, then returns it through nextStarted.
     */
    private static Intent started(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return nextStarted(a);
    }

    @Test
    public void splashStoresDefaultsThenOpensLoginOrHome() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity splash = open(SplashActivity.class, launch);
        // On first launch the splash writes the default player_id and countdown values.
        assertEquals("payerid123123", prefs().getString("player_id", null));
        assertEquals("0", prefs().getString("countdown", null));
        // Nothing starts before the delay; idling the main looper for three seconds then runs the
        // delayed start.
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = nextStarted(splash);
        assertEquals(LoginAppActivity.class.getName(), next.getComponent().getClassName());
        // The "val" extra is expected with exactly this spelling.
        assertEquals("spalsh", next.getStringExtra("val"));

        // With a login stored, a second launch keeps the saved player_id but resets countdown to
        // "0", goes to Home, and finishes the splash.
        loggedIn("1", "9876543210");
        prefs().edit().putString("player_id", "p9").putString("countdown", "7").commit();
        splash = open(SplashActivity.class, launch);
        assertEquals("p9", prefs().getString("player_id", null));
        assertEquals("0", prefs().getString("countdown", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Home.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginSavesUserAndOpensHome() {
        LoginAppActivity a = open(LoginAppActivity.class, new Intent());
        a.findViewById(R.id.textView_signup).performClick();
        // The sign-up link opens SignInActivity without any field being filled.
        assertEquals(SignInActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        type(a, R.id.phone, "9876543210");
        type(a, R.id.password, "secret");
        a.findViewById(R.id.btn_login).performClick();
        // The stored values below are the ones the server replies with for this mobile and
        // password, which LoginAppActivity copies into prefs.
        assertEquals(Home.class.getName(), started(a).getComponent().getClassName());
        assertEquals("9876543210", prefs().getString("mobile", null));
        assertEquals("demo@example.com", prefs().getString("email", null));
        assertEquals("1", prefs().getString("userid", null));
        assertEquals("Demo Player", prefs().getString("user_name", null));
        assertEquals("1234", prefs().getString("security_pin", null));
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginRejectsEmptyFieldsAndWrongPassword() {
        LoginAppActivity a = open(LoginAppActivity.class, new Intent());
        // Empty checks run in order, mobile then password. Neither opens a dialog, because the
        // progress dialog is only made once both fields are filled.
        assertEquals("Enter Mobile no", bar(a, R.id.btn_login));
        type(a, R.id.phone, "9876543210");
        assertEquals("Enter Password", bar(a, R.id.btn_login));
        assertNull(ShadowDialog.getLatestDialog());

        type(a, R.id.password, "wrong");
        a.findViewById(R.id.btn_login).performClick();
        // A wrong password gets the server's msg, starts nothing, and leaves userid unset.
        assertEquals("Invalid mobile number or password", snackbar(a));
        assertNull(nextStarted(a));
        assertNull(prefs().getString("userid", null));
    }

    private SignInActivity signUp() {
        SignInActivity a = open(SignInActivity.class, new Intent());
        // Robolectric's ShadowActivity answers getCurrentFocus() from its own field; a device gives the focused name field
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
        // Sign-up is ready once otpStatus is loaded and the WhatsApp number row has been filled
        // from the server.
        waitFor(() -> a.otpStatus != null
                && "919876500001".equals(((TextView) a.findViewById(R.id.textwhatsnbr)).getText().toString()));
        return a;
    }

    @Test
    public void signUpChecksFieldsAndRegisteredMobile() {
        SignInActivity a = signUp();
        assertEquals("Enter Name", bar(a, R.id.btn_register));
        type(a, R.id.name, "Ravi");
        type(a, R.id.phone, "98765");
        // A five-digit mobile fails the validity check before the password is looked at.
        assertEquals("Not Valid", bar(a, R.id.btn_register));
        type(a, R.id.phone, "9876543210");
        assertEquals("Enter Password", bar(a, R.id.btn_register));
        assertNull(ShadowDialog.getLatestDialog());

        type(a, R.id.password, "pw1");
        a.findViewById(R.id.btn_register).performClick();
        // A mobile the server already knows is refused with the server's message, and nothing
        // starts.
        assertEquals("Mobile number already registered", snackbar(a));
        assertNull(nextStarted(a));
    }

    @Test
    public void signUpWithOtpOnOpensOtpScreenAndWithOtpOffRegisters() {
        SignInActivity a = signUp();
        type(a, R.id.name, "Ravi");
        type(a, R.id.phone, "9123456780");
        type(a, R.id.password, "pw1");
        a.findViewById(R.id.btn_register).performClick();
        Intent otp = started(a);
        assertEquals(OtpActivity.class.getName(), otp.getComponent().getClassName());
        // With OTP on, the screen makes a four-digit code and passes it, with the typed details,
        // to OtpActivity; no user is stored yet.
        assertTrue(otp.getStringExtra("otp").matches("\\d{4}"));
        assertEquals("Ravi", otp.getStringExtra("name"));
        assertEquals("9123456780", otp.getStringExtra("mobile"));
        assertEquals("pw1", otp.getStringExtra("pass"));
        assertNull(prefs().getString("userid", null));

        // With otp_status set to 0 in the server data, the OTP screen is skipped: the account is
        // registered at once, and the reply's userid and the mobile are saved.
        server.data().addProperty("otp_status", 0);
        SignInActivity b = signUp();
        type(b, R.id.name, "Ravi");
        type(b, R.id.phone, "9123456780");
        type(b, R.id.password, "pw1");
        b.findViewById(R.id.btn_register).performClick();
        assertEquals(Home.class.getName(), started(b).getComponent().getClassName());
        assertEquals("2", prefs().getString("userid", null));
        assertEquals("9123456780", prefs().getString("mobile", null));

        // the OTP setting is not known (its call failed): the code is asked for
        server.data().remove("otp_status");
        // Opened directly, with focus set on the name field by hand, because signUp's wait needs
        // an otpStatus that never loads here.
        SignInActivity c = open(SignInActivity.class, new Intent());
        shadowOf(c).setCurrentFocus(c.findViewById(R.id.name));
        type(c, R.id.name, "Asha");
        type(c, R.id.phone, "9123456781");
        type(c, R.id.password, "pw2");
        c.findViewById(R.id.btn_register).performClick();
        assertEquals(OtpActivity.class.getName(), started(c).getComponent().getClassName());
    }

    @Test
    public void signUpWhatsappRowNeedsWhatsapp() {
        SignInActivity a = signUp();
        // Without the WhatsApp package a toast is shown and nothing starts. Once the package is
        // installed, the row opens an ACTION_VIEW whose send link carries the number.
        a.findViewById(R.id.whatsapprt).performClick();
        assertEquals("Whatsapp app not installed in your phone", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(a));

        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        shadowOf(context().getPackageManager()).installPackage(info);
        a.findViewById(R.id.whatsapprt).performClick();
        Intent view = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=919876500001", view.getDataString());
    }

    @Test
    public void otpChecksCodeResendsAndRegisters() {
        Intent in = new Intent().putExtra("name", "Ravi").putExtra("email", "r@x.in").putExtra("mobile", "9123456780")
                .putExtra("pass", "pw1").putExtra("pin", "1234").putExtra("otp", "0000");
        OtpActivity a = open(OtpActivity.class, in);
        // The mobile is shown masked, keeping only the country code and the last two digits.
        assertEquals("91-XXX-XXX-80", ((TextView) a.findViewById(R.id.mob_no)).getText().toString());

        type(a, R.id.otp, "1111");
        // A wrong code shows the message, clears the box, and vibrates for 500 ms.
        assertEquals("OTP Not Matched", bar(a, R.id.otpsubmit));
        assertEquals("", ((TextView) a.findViewById(R.id.otp)).getText().toString());
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertNull(nextStarted(a));

        TextView resend = a.findViewById(R.id.resent_otp);
        resend.performClick();
        // The resend is confirmed once the button text turns into the countdown. The resend
        // replaces the code, so the old "0000" no longer matches.
        waitFor(() -> resend.getText().toString().endsWith(" Second to Resend"));
        assertNotEquals("0000", a.Otp);
        // Typing the new code registers the user and opens Home, with the server's userid and the
        // typed name stored.
        type(a, R.id.otp, a.Otp);
        a.findViewById(R.id.otpsubmit).performClick();
        assertEquals(Home.class.getName(), started(a).getComponent().getClassName());
        assertEquals("2", prefs().getString("userid", null));
        assertEquals("Ravi", prefs().getString("user_name", null));
    }
}
