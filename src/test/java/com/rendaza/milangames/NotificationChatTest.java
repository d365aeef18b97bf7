/*
 * Robolectric tests of the notification list, the support chat and the routing of
 * push-notification clicks. Notifications and chat messages come from the server started in
 * TestSupport. To drive the error snackbars, tests change its JSON, stop it, or point
 * AppConstent.baseUrl at another local HttpServer. Chat messages live only in that server's
 * memory, so two ChatActivity instances in one test see the same messages, but no test sees
 * another's.
 */
package com.rendaza.milangames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.net.InetSocketAddress;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.onesignal.OneSignal;
import com.sun.net.httpserver.HttpServer;
import com.rendaza.milangames.Utility.AppConstent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class NotificationChatTest extends TestSupport {

    @Before
    public void login() {
        loggedIn("1", "9876543210");
    }

    /**
     * Sleeps in real time so a network call on another thread can finish, then runs whatever it
     * posted to the main looper. It is used where the expected outcome is that nothing changes,
     * which waitFor cannot wait for.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationsLoadNextPageAtEnd() {
        NotificationActivity activity = open(NotificationActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The first page holds 20 items. The 25 awaited below means the data holds five more for
        // page 2.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        JsonArray all = server.data().getAsJsonArray("notifications");
        // A string in place of the array makes the server's notification handler throw, which
        // handle answers with status 500. Scrolling to the end must then show the internal-server
        // message instead of a second page.
        server.data().addProperty("notifications", "unreadable");
        list.scrollToPosition(19);
        assertEquals(context().getString(R.string.internalserver), snackbar(activity));
        // After restoring the array, scrolling away and back must retry the same page, so one
        // failed load must not stop later paging.
        server.data().add("notifications", all);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void notificationsEmptyErrorsAndBack() throws Exception {
        server.data().add("notifications", new JsonArray());
        NotificationActivity empty = open(NotificationActivity.class, null);
        waitFor(() -> empty.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        empty.findViewById(R.id.backbutton).performClick();
        assertTrue(empty.isFinishing());

        // A second server on a free port answers 404 with no body to every path. Repointing
        // baseUrl sends the next activity's request there.
        HttpServer notFound = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notFound.createContext("/", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        notFound.start();
        AppConstent.baseUrl = "http://127.0.0.1:" + notFound.getAddress().getPort() + "/";
        NotificationActivity missing = open(NotificationActivity.class, null);
        assertEquals(missing.getString(R.string.error404), snackbar(missing));
        notFound.stop(0);

        // baseUrl still points at the stopped 404 server and the main server is down as well, so
        // the connection fails and the generic server error is shown. The next test's startBackend
        // resets baseUrl.
        server.stop();
        NotificationActivity down = open(NotificationActivity.class, null);
        assertEquals(down.getString(R.string.serverError), snackbar(down));
    }

    @Test
    public void chatSendsAndListsMessages() throws Exception {
        ChatActivity chat = open(ChatActivity.class, null);
        ListView list = chat.findViewById(R.id.listchat);
        EditText box = chat.findViewById(R.id.edtmessage);
        settle();
        // The chat starts empty because each test gets a new server with no stored messages.
        assertEquals(0, list.getAdapter().getCount());
        box.setText("Hello operator");
        chat.findViewById(R.id.btnsend).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Hello operator", list.getAdapter().getItem(0));

        // A second ChatActivity must fetch the sent message back from the server, not from the
        // first activity's list.
        ChatActivity again = open(ChatActivity.class, null);
        ListView listAgain = again.findViewById(R.id.listchat);
        waitFor(() -> listAgain.getAdapter().getCount() == 1);
        assertEquals("Hello operator", listAgain.getAdapter().getItem(0));

        server.stop();
        ((EditText) again.findViewById(R.id.edtmessage)).setText("  ");
        // A blank message must be rejected before any request is made. With the server down, a
        // request would have shown a snackbar.
        again.findViewById(R.id.btnsend).performClick();
        settle();
        assertFalse(snackbarShowing(again));
        ((EditText) again.findViewById(R.id.edtmessage)).setText("x");
        again.findViewById(R.id.btnsend).performClick();
        assertEquals(again.getString(R.string.serverError), snackbar(again));
    }

    @Test
    public void pushTapOpensScreenByType() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each pair is a type_id and the activity it must open. An unknown or missing type falls
        // back to Home.
        String[][] cases = {{"1", ChatActivity.class.getName()}, {"2", NotificationActivity.class.getName()},
                {"3", Home.class.getName()}, {"9", Home.class.getName()}, {null, Home.class.getName()}};
        for (String[] c : cases) {
            JSONObject data = new JSONObject().put("other", "x");
            if (c[0] != null) {
                data.put("type_id", c[0]);
            }
            OneSignal.getNotifications().deliverClick(data);
            Intent intent = app.getNextStartedActivity();
            assertEquals(c[1], intent.getComponent().getClassName());
            // Clearing stops the next case from reading an activity started by an earlier one.
            app.clearNextStartedActivities();
        }
        // A click with no data must start nothing.
        OneSignal.getNotifications().deliverClick(null);
        assertNull(app.getNextStartedActivity());
    }
}
