/*
 * Base class for the Robolectric tests. Before each test it starts a BackendServer on a free port
 * and writes its URLs into AppConstent's static fields. After each test it stops the server and
 * drains the main looper. Helpers store a user in the preferences, open activities, read started
 * intents, and poll the main looper for conditions and Snackbars. Polling is needed because the
 * app's HTTP replies arrive on other threads and only take effect once their posted callbacks run.
 */
package com.rendaza.milangames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.rendaza.milangames.Utility.AppConstent;
import com.rendaza.milangames.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in for each test and points the app at it. */
public abstract class TestSupport {

    protected BackendServer server;

    @Before
    public void startBackend() {
        // Port 0 lets the OS choose a port. The URLs are set again for every test, so a test that
        // points baseUrl elsewhere doesn't affect the next one.
        server = BackendServer.start(0);
        AppConstent.baseUrl = server.baseUrl();
        AppConstent.ekqrOrderUrl = server.baseUrl() + "api/v2/create_order";
    }

    @After
    public void stopBackend() {
        server.stop();
        // Running 4 seconds of looper time lets pending callbacks and Snackbar timeouts finish
        // before the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void loggedIn(String userId, String mobile) {
        // commit writes synchronously, so the values are in place before the activity that reads
        // them is created.
        context().getSharedPreferences("MilnGMMEsNSharePrfs", Context.MODE_PRIVATE).edit()
                .putString("userid", userId).putString("mobile", mobile).commit();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is 10 seconds of wall-clock time, polling every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits for a Snackbar in the activity and returns its text, then lets it time out: Material
     * holds a Snackbar queued behind a showing one only weakly, so it could be lost.
     */
    protected static String snackbar(Activity activity) {
        waitFor(() -> snackbarShowing(activity));
        String text = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return text;
    }

    protected static boolean snackbarShowing(Activity activity) {
        // Idles first, so a Snackbar posted by a finished callback is attached before the search.
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text) != null;
    }

    private static TextView find(View view, int id) {
        // Searches the view tree depth-first and returns the first match. A match that is not a
        // TextView throws ClassCastException.
        if (view.getId() == id) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
