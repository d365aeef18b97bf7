/*
 * Robolectric tests of the Home screen's market list and its buttons. Each test stores a logged-in
 * user, may change the JSON in server.data() before opening Home, and then lays out the
 * RecyclerView so that every row is bound. Taps are checked through the next intent the activity
 * started. nextStarted consumes these one at a time, so each click is followed by exactly one
 * read.
 */
package com.rendaza.milangames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    @Before
    public void login() {
        // JUnit 4 runs TestSupport's startBackend before this subclass method, so the server is up
        // and the base URL is set before any activity opens.
        loggedIn("1", "9876543210");
    }

    /**
     * Returns the bound item view at a position. RecyclerView only creates view holders during
     * layout, so without the explicit measure and layout, findViewHolderForAdapterPosition would
     * return null and the last line would throw.
     */
    private static View row(Home home, int position) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The list fills asynchronously from the dashboard reply. The count of 5 must match the
        // markets in the server data, or waitFor times out after 10 seconds.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // An exact height of 20000 px leaves room for every row at once, so positions 0 to 4 are
        // all laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void listShowsMarketsWithStatusAndResult() {
        // Rows 0 to 3 cover a closed market, a running one, and two that have only part of the
        // result or none of it; missing digits are shown as asterisks.
        Home home = open(Home.class, null);
        View closed = row(home, 0);
        assertEquals("KALYAN MORNING", text(closed, R.id.txttitle).getText().toString());
        assertEquals("10:00 AM", text(closed, R.id.opentime).getText().toString());
        assertEquals("11:00 AM", text(closed, R.id.closetime).getText().toString());
        assertEquals("MARKET CLOSE", text(closed, R.id.txtmktstts).getText().toString());
        // The status colour is compared with the resolved colour resource: red for closed, green
        // for running.
        assertEquals(home.getColor(R.color.homered), text(closed, R.id.txtmktstts).getCurrentTextColor());
        assertEquals("123-68-350", text(closed, R.id.tvstar).getText().toString());
        View running = row(home, 1);
        assertEquals("MARKET RUNNING", text(running, R.id.txtmktstts).getText().toString());
        assertEquals(home.getColor(R.color.greenhome), text(running, R.id.txtmktstts).getCurrentTextColor());
        assertEquals("234-9*-***", text(running, R.id.tvstar).getText().toString());
        assertEquals("***-*4-455", text(row(home, 2), R.id.tvstar).getText().toString());
        assertEquals("***-**-***", text(row(home, 3), R.id.tvstar).getText().toString());
    }

    @Test
    public void tapRunningMarketOpensDashboardClosedVibrates() {
        Home home = open(Home.class, null);
        Intent intent = null;
        // Both the row background and the play image of the running market must start Dashboard
        // with the same extras. intent keeps the last one for the next step.
        for (int id : new int[] {R.id.linerback, R.id.btnplimg}) {
            row(home, 1).findViewById(id).performClick();
            intent = nextStarted(home);
            assertEquals(Dashboard.class.getName(), intent.getComponent().getClassName());
            assertEquals("2", intent.getStringExtra("id"));
            assertEquals("MILAN DAY", intent.getStringExtra("title"));
        }
        Dashboard dashboard = open(Dashboard.class, intent);
        // Dashboard's content view must have a TextView as its first child, showing the title
        // extra.
        assertEquals("MILAN DAY", ((TextView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        // Tapping a closed market starts nothing; instead the vibrator shadow records a 500 ms
        // vibration.
        row(home, 0).performClick();
        assertNull(nextStarted(home));
        Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void bettingClosedHidesStatusAndIgnoresTaps() {
        // addProperty replaces the flag in the live data. It must be set before open, because the
        // dashboard request is made when Home starts.
        server.data().addProperty("betting_status", "0");
        Home home = open(Home.class, null);
        View running = row(home, 1);
        // The status text and play button are hidden but still present, so clicks on them are
        // still dispatched and must start nothing.
        assertEquals(View.INVISIBLE, running.findViewById(R.id.txtmktstts).getVisibility());
        assertEquals(View.INVISIBLE, running.findViewById(R.id.btnplimg).getVisibility());
        running.performClick();
        running.findViewById(R.id.btnplimg).performClick();
        running.findViewById(R.id.imgchart).performClick();
        assertNull(nextStarted(home));
    }

    @Test
    public void chartOpensWebViewWithChartUrl() {
        Home home = open(Home.class, null);
        // The chart URL travels in the extra named "id", and WebViewActivity's content root is a
        // WebView that loads it.
        row(home, 1).findViewById(R.id.imgchart).performClick();
        Intent intent = nextStarted(home);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/charts/milan-day", intent.getStringExtra("id"));
        WebViewActivity web = open(WebViewActivity.class, intent);
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/charts/milan-day", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void buttonsOpenPointsAndNotifications() {
        Home home = open(Home.class, null);
        home.findViewById(R.id.btnaddpoint).performClick();
        assertEquals(PointAddActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.btnnotification).performClick();
        assertEquals(NotificationActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }
}
