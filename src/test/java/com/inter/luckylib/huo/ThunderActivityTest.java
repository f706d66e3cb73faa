/*
 * Tests the forecast screen against a local HTTP server that answers on the port and path of the
 * weather_url resource. The server returns readings dated 0, 1, 2 and 4 days from now, with one
 * wind bearing for each. startAndWait builds the activity and then polls until the pager has an
 * adapter, because the adapter only appears after the fetch returns. The readings are grouped by
 * calendar day: today, tomorrow, and a third page that holds everything later. The server is
 * stopped after each test so the next test can bind the same port.
 */
package com.inter.luckylib.huo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.inter.luckylib.R;
import com.inter.luckylib.surfactivity.FragmentListPagerAdapter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ThunderActivityTest {
    /**
     * Stays null in the failed-fetch test, which is why stopServer checks it.
     */
    private HttpServer server;
    private ActivityController<ThunderActivity> controller;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 releases the port at once, so the next test can bind it again.
            server.stop(0);
        }
    }

    @Test
    public void servedForecastShowsTodayTomorrowAndLaterPages() throws Exception {
        serveForecast();

        ViewPager pager = startAndWait();
        FragmentListPagerAdapter adapter = (FragmentListPagerAdapter) pager.getAdapter();
        // The readings 2 and 4 days ahead share the third page, so there are three pages, not
        // four.
        assertEquals(3, adapter.getCount());
        assertEquals("Tomorrow", adapter.getPageTitle(1));
        String[] firstRows = {"rain East →", "clear South ↓", "snow North ↑"};
        // Page three holds two rows, snow and then fog. On each page only the first row's text is
        // compared.
        int[] rowCounts = {1, 1, 2};
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            // Idling after the page switch lets the fragment's list lay out its rows. Without it,
            // findViewHolderForAdapterPosition could return null.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = (RecyclerView) adapter.getItem(page).getView().findViewById(R.id.recyclerView);
            assertEquals(rowCounts[page], list.getAdapter().getItemCount());
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            // Each bearing maps to a name and an arrow: 90 gives East →, 180 gives South ↓, 0
            // gives North ↑.
            assertEquals(firstRows[page], text(row, R.id.itemDescription) + " " + text(row, R.id.itemWind));
        }
    }

    @Test
    public void turningTheScreenAfterTheForecastKeepsTheActivityAndItsRows() throws Exception {
        serveForecast();
        ViewPager pager = startAndWait();
        ThunderActivity activity = controller.get();
        Configuration shown = activity.getResources().getConfiguration();
        Configuration turned = new Configuration(shown);
        // The new configuration flips the orientation and swaps the width and height, which is
        // what a real rotation reports.
        turned.orientation = shown.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = shown.screenHeightDp;
        turned.screenHeightDp = shown.screenWidthDp;
        controller.configurationChange(turned);
        shadowOf(Looper.getMainLooper()).idle();

        // If the controller still holds the same instance, the change was not handled by
        // recreating the activity.
        assertSame(activity, controller.get());
        assertFalse(activity.isFinishing());
        RecyclerView list = (RecyclerView) ((FragmentListPagerAdapter) pager.getAdapter()).getItem(0)
                .getView().findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("rain", text(list.findViewHolderForAdapterPosition(0), R.id.itemDescription));
    }

    @Test
    public void failedFetchLeavesScreenUpWithNoRows() throws Exception {
        // Nothing listens on the setting's port, so the connection is refused.
        ViewPager pager = startAndWait();
        FragmentListPagerAdapter adapter = (FragmentListPagerAdapter) pager.getAdapter();
        RecyclerView list = (RecyclerView) adapter.getItem(0).getView().findViewById(R.id.recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(((ThunderActivity) pager.getContext()).isFinishing());
    }

    private void serveForecast() throws Exception {
        // The sunset time and the fog reading are included, but the fog reading is only seen
        // through the row count on page three.
        final byte[] body = ("{\"city\":{\"sunset\":1700000000},\"list\":[" + reading(0, 90, "rain")
                + "," + reading(1, 180, "clear") + "," + reading(2, 0, "snow") + "," + reading(4, 270, "fog")
                + "]}").getBytes("UTF-8");
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.weather_url));
        // The URL must name an explicit port. Otherwise getPort returns -1 and InetSocketAddress
        // throws.
        server = HttpServer.create(new InetSocketAddress(url.getPort()), 0);
        // Only requests to the URL's path get the forecast back.
        server.createContext(url.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The declared length equals the body's byte count, so the client reads exactly
                // the JSON.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    // One list[] entry dated daysAhead calendar days from now.
    private static String reading(int daysAhead, int windDegree, String description) {
        // Keeping the current time of day and shifting only the day keeps each reading on the
        // intended calendar day relative to the activity's "today".
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, daysAhead);
        return String.format(Locale.US, "{\"dt\":%d,\"main\":{\"temp\":12.5,\"pressure\":1012,\"humidity\":80},"
                + "\"weather\":[{\"description\":\"%s\",\"icon\":\"10d\"}],\"wind\":{\"deg\":%d},"
                + "\"visibility\":10000,\"clouds\":{\"all\":40}}",
                date.getTimeInMillis() / 1000, description, windDegree);
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    private ViewPager startAndWait() throws InterruptedException {
        controller = Robolectric.buildActivity(ThunderActivity.class).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewPager);
        // Polls at most 100 times, 50 ms apart, so about 5 s in all. The sleep lets the fetch
        // progress off the main thread, and the idle runs the result it posted. If the adapter is
        // still null after that, the caller fails on it.
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return pager;
    }
}
