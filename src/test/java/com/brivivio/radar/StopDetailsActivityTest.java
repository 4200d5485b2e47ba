/*
 * Runs StopDetailsActivity against a local HTTP server, which the translink.api.url system
 * property points the app at, and checks the departures list, taps, the 15 s refresh, error
 * messages and bookmarking. Each test starts TransLinkServer on a free port with stops.txt, and
 * the error test swaps in servers that give one fixed answer. Replies and Room writes arrive off
 * the main thread, so tests poll with TestSupport.await, laying the list out on each try so that
 * rows get bound.
 */
package com.brivivio.radar;

import static com.brivivio.radar.TestSupport.await;
import static com.brivivio.radar.TestSupport.awaitStored;
import static com.brivivio.radar.TestSupport.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;

import translink.TransLinkServer;

@RunWith(RobolectricTestRunner.class)
public class StopDetailsActivityTest {
    /**
     * Reassigned in errorsShowTheirOwnMessages, so stop() shuts down whichever server was started
     * last.
     */
    private HttpServer server;

    @Before
    public void startTransLink() throws Exception {
        server = TransLinkServer.start(0, Paths.get("stubs/translink/stops.txt"));
        pointAt(server);
    }

    @After
    public void stop() throws ReflectiveOperationException {
        server.stop(0);
        TestSupport.closeDatabase();
    }

    private static void pointAt(HttpServer server) {
        // Set before an activity starts, so its requests go to this server's port.
        System.setProperty("translink.api.url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/rttiapi/v1/");
    }

    /** A server that answers every request with this status and body. */
    private static HttpServer answering(int status, String body) throws Exception {
        // Port 0 lets the OS pick a free port on loopback; a backlog of 0 means the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length before the body, and close()
            // ends the exchange.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static StopDetails stop(int number) throws Exception {
        return TransLinkParser.parseStop(new JSONObject("{\"StopNo\":" + number + ",\"Name\":\"WB W BROADWAY FS ALMA ST\","
                + "\"BayNo\":\"N\",\"City\":\"VANCOUVER\",\"OnStreet\":\"W BROADWAY\",\"AtStreet\":\"ALMA ST\","
                + "\"Latitude\":49.2637,\"Longitude\":-123.1863,\"WheelchairAccess\":1,\"Routes\":\"009, 099\"}"));
    }

    private static StopDetailsActivity start(int number) throws Exception {
        return Robolectric.buildActivity(StopDetailsActivity.class,
                new Intent().putExtra("stop", stop(number))).setup().get();
    }

    /**
     * The adapter can hold items before the ListView has child rows, so both counts are checked
     * after each layout.
     */
    private static ListView awaitRows(StopDetailsActivity activity) {
        ListView list = activity.findViewById(R.id.list);
        await(() -> {
            layOut(list);
            return list.getAdapter().getCount() > 0 && list.getChildCount() > 0;
        });
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(ListView list, int position) {
        layOut(list);
        // performItemClick needs the row view at that position, so the list is laid out first; the
        // second layout rebinds the rows the click changed.
        list.performItemClick(list.getChildAt(position), position, position);
        layOut(list);
    }

    private static String awaitEmptyMessage(StopDetailsActivity activity, int message) {
        TextView empty = activity.findViewById(R.id.empty);
        await(() -> empty.getText().toString().equals(activity.getString(message)));
        return empty.getText().toString();
    }

    @Test
    public void departuresListEachRouteThenItsDeparturesAndATapTogglesMinutes() throws Exception {
        StopDetailsActivity activity = start(50913);
        assertEquals("Stop #50913", activity.getTitle().toString());
        assertEquals("W Broadway @ Alma St", activity.getSupportActionBar().getSubtitle().toString());
        assertEquals(activity.getString(R.string.stop_details_loading),
                ((TextView) activity.findViewById(R.id.empty)).getText().toString());

        ListView list = awaitRows(activity);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty).getVisibility());
        // 14 rows: route 99's header at 0 and its departures at 1 to 6, then route 009's header at
        // 7 and its departures at 8 to 13.
        assertEquals(14, list.getAdapter().getCount());
        View route = list.getChildAt(0);
        assertEquals("99", text(route, R.id.route_number));
        assertEquals("COMMERCIAL-BROADWAY/UBC (B-LINE)", text(route, R.id.route_name));
        View departure = list.getChildAt(1);
        assertEquals("UBC", text(departure, R.id.destination));
        assertEquals(activity.getString(R.string.departure_scheduled), text(departure, R.id.status));
        assertEquals(View.GONE, departure.findViewById(R.id.cancelled).getVisibility());
        assertNotEquals(R.id.dst_warning, departure.getId());
        String clock = text(departure, R.id.time);
        // The pattern allows a date after the time, e.g. "9:05pm 2026-03-09".
        assertTrue(clock, clock.matches("\\d{1,2}:\\d\\d[ap]m( \\d{4}-\\d\\d-\\d\\d)?"));

        // Tapping row 2 turns its time into minutes; tapping row 1 afterwards leaves row 1 with
        // its original clock text, and neither tap finishes the activity.
        click(list, 2);
        assertTrue(text(list.getChildAt(2), R.id.time).matches("\\d+ min"));
        click(list, 1);
        assertEquals(clock, text(list.getChildAt(1), R.id.time));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTapOnARouteReturnsTheStopAndRoute() throws Exception {
        StopDetailsActivity activity = start(50913);
        ListView list = awaitRows(activity);
        int secondRoute = 7;
        click(list, secondRoute);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(50913, result.getIntExtra("stopNumber", 0));
        // The route number comes back as listed, leading zeros included.
        assertEquals("009", result.getStringExtra("routeNumber"));
    }

    @Test
    public void itFetchesAgainEvery15sAndAFailureThenIsAToast() throws Exception {
        StopDetailsActivity activity = start(50913);
        ListView list = awaitRows(activity);
        // With the server down, idleFor runs the main looper 15 s ahead, so the scheduled refresh
        // fires and fails.
        server.stop(0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> activity.getString(R.string.filter_error_no_connection).equals(ShadowToast.getTextOfLatestToast()));
        // A failed refresh only toasts; the 14 rows already shown stay.
        assertEquals(14, list.getAdapter().getCount());
    }

    @Test
    public void errorsShowTheirOwnMessages() throws Exception {
        awaitEmptyMessage(start(1), R.string.stop_details_stop_not_found);
        awaitEmptyMessage(start(61935), R.string.stop_details_no_service);

        server.stop(0);
        // With nothing listening on the port the request cannot connect.
        awaitEmptyMessage(start(50913), R.string.filter_error_no_connection);

        // A 504 with an HTML body gives the upstream-timeout message, and a 400 with this JSON
        // error body gives the unknown-error one.
        server = answering(504, "<html>Gateway Timeout</html>");
        pointAt(server);
        awaitEmptyMessage(start(50913), R.string.stop_details_upstream_timeout);
        server.stop(0);

        server = answering(400, "{\"Code\":\"3001\",\"Message\":\"Invalid stop number.\"}");
        pointAt(server);
        awaitEmptyMessage(start(50913), R.string.stop_details_error_unknown);
    }

    @Test
    public void withoutAStopItToastsAndCloses() {
        // create() alone is enough: without a "stop" extra the activity toasts and finishes in
        // onCreate.
        StopDetailsActivity activity = Robolectric.buildActivity(StopDetailsActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.stop_details_invalid_intent_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarkingTheStopStoresItAndThenOpensTheEditor() throws Exception {
        StopDetailsActivity activity = start(50913);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(R.drawable.ic_menu_bookmark, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());

        shadowOf(activity).clickMenuItem(R.id.bookmark_stop);
        Bookmark stored = awaitStored(s -> s.size() == 1).get(0);
        assertEquals("50913", stored.getStopNumber());
        assertEquals("W Broadway @ Alma St", stored.getStopName());
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.snackbar_bookmark_created), snackbar.getText().toString());

        menu = new RoboMenu(activity);
        // The lambda needs an effectively final variable, hence the copy; each try rebuilds the
        // menu until the icon turns filled, since the stored state arrives asynchronously.
        RoboMenu filled = menu;
        await(() -> {
            filled.clear();
            activity.onCreateOptionsMenu(filled);
            return shadowOf(filled.getItem(0).getIcon()).getCreatedFromResId() == R.drawable.ic_menu_bookmark_filled;
        });
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditBookmarkActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(stored.getId(), ((Bookmark) edit.getParcelableExtra("bookmark")).getId());

        // On an already bookmarked stop the item opens the editor in edit mode and stores no
        // second row.
        shadowOf(activity).clickMenuItem(R.id.bookmark_stop);
        edit = shadowOf(activity).getNextStartedActivity();
        assertFalse(edit.getBooleanExtra("new", true));
        assertEquals(1, awaitStored(s -> true).size());
    }
}
