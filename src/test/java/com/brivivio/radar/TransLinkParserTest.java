/*
 * Tests TransLinkParser on fixed TransLink JSON: vehicles, stops, stop estimates, error objects,
 * stop-code checks and street-name formatting. The BUS, STOP and ESTIMATE templates are filled
 * with String.format and wrapped in JSON arrays, so each test calls the parser's static methods
 * with objects shaped like parsed responses. Vehicle tests build RecordedTime from a real Date
 * through recordedAt, because the feed gives only a clock time and the parser has to choose its
 * day. One test changes the default time zone, and restoreZone puts it back after every test so
 * later tests see the original zone.
 */
package com.brivivio.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TransLinkParserTest {
    /**
     * Direction and RecordedTime fill the two %s slots; VehicleNo "7116" and RouteNo "099" are the
     * values the getRoute and describe checks read.
     */
    static final String BUS = "{\"VehicleNo\":\"7116\",\"TripId\":9836592,\"RouteNo\":\"099\",\"Direction\":\"%s\","
            + "\"Destination\":\"UBC\",\"Pattern\":\"W1\",\"Latitude\":49.2626,\"Longitude\":-123.1689,"
            + "\"RecordedTime\":\"%s\"}";
    /**
     * StopNo is the only %d slot, so the same template gives both the valid stop 50913 and the
     * stop numbered 0.
     */
    static final String STOP = "{\"StopNo\":%d,\"Name\":\"WB W BROADWAY FS ALMA ST\",\"BayNo\":\"N\","
            + "\"City\":\"VANCOUVER\",\"OnStreet\":\"W BROADWAY\",\"AtStreet\":\"ALMA ST\",\"Latitude\":49.2637,"
            + "\"Longitude\":-123.1863,\"WheelchairAccess\":1,\"Routes\":\"009, 099\"}";
    /**
     * ScheduleStatus "-" and CancelledStop true are the fields behind the LATE and isCancelled
     * checks.
     */
    static final String ESTIMATE = "{\"RouteNo\":\"099\",\"RouteName\":\"COMMERCIAL-BROADWAY/UBC (B-LINE)\","
            + "\"Direction\":\"WEST\",\"Schedules\":[{\"Pattern\":\"W1\",\"Destination\":\"UBC\","
            + "\"ExpectedLeaveTime\":\"10:47pm\",\"ExpectedCountdown\":5,\"ScheduleStatus\":\"-\","
            + "\"CancelledTrip\":false,\"CancelledStop\":true,\"AddedTrip\":false,\"AddedStop\":false,"
            + "\"LastUpdate\":\"10:29:22 pm\"}]}";

    /**
     * JUnit builds a new instance for each test, so this holds the zone from before that test
     * changed anything.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Uses the JVM default zone and drops the date and milliseconds, so 22:29:22.400 becomes
     * "10:29:22 pm", the form the feed uses.
     */
    static String recordedAt(Date time) {
        return new SimpleDateFormat("hh:mm:ss a", Locale.US).format(time).toLowerCase(Locale.US);
    }

    /** A bus recorded at the given time, parsed as the app parses TransLink's buses. */
    static BusVehicle bus(String direction, Date recorded) throws Exception {
        // parseVehicles takes an array, so the single bus is wrapped in one and read back as entry
        // 0.
        return TransLinkParser.parseVehicles(new JSONArray(
                "[" + String.format(BUS, direction, recordedAt(recorded)) + "]")).get(0);
    }

    @Test
    public void vehiclesCarryTheirPositionRouteDestinationAndTodaysRecordedTime() throws Exception {
        Date minuteAgo = new Date(System.currentTimeMillis() - 60000);
        BusVehicle bus = bus("WEST", minuteAgo);
        // describe drops the route's leading zero, so "099" plus destination "UBC" gives "99 UBC".
        assertEquals("99 UBC", bus.describe());
        // getRoute returns the VehicleNo field, not RouteNo.
        assertEquals("7116", bus.getRoute());
        assertEquals(Direction.WEST, bus.getDirection());
        assertEquals(9836592, bus.getTripId());
        assertEquals(49.2626, bus.getLatitude(), 1e-9);
        assertEquals(-123.1689, bus.getLongitude(), 1e-9);
        // The 1000 ms tolerance covers the milliseconds lost when recordedAt formats to whole
        // seconds.
        assertEquals(minuteAgo.getTime(), bus.getTimestamp().getTime(), 1000);
        // A direction outside the enum becomes UNKNOWN instead of failing the parse.
        assertEquals(Direction.UNKNOWN, bus("TO DEPOT", minuteAgo).getDirection());
    }

    @Test
    public void aRecordedTimeOver12HoursAheadWasYesterday() throws Exception {
        // A zone where it is now between 1 and 2 in the morning, so 13 hours on is still today.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Aims for local hour 1: offset is 1 minus the UTC hour, and 24 is added when that falls
        // below -11. UTC 20:00 gives -19, corrected to +5, so local time is 01:00; UTC 05:00 gives
        // -4.
        int offset = 1 - utcHour < -11 ? 25 - utcHour : 1 - utcHour;
        // Formats as GMT+05:00 or GMT-04:00; recordedAt and the parser both read this default
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset)));
        long now = System.currentTimeMillis();

        // Now plus 13 hours is about 2 pm today, more than 12 hours ahead, so the parser moves it
        // back a day: now + 13h - 24h = now - 11h.
        Date recorded = bus("EAST", new Date(now + 13 * 3600000L)).getTimestamp();
        assertEquals(now - 11 * 3600000L, recorded.getTime(), 1000);
        // Eleven hours ahead is under the 12-hour limit, so it stays today.
        recorded = bus("EAST", new Date(now + 11 * 3600000L)).getTimestamp();
        assertEquals(now + 11 * 3600000L, recorded.getTime(), 1000);
    }

    @Test
    public void oneBadVehicleAbortsWithAnIncompleteResponse() throws Exception {
        // The second vehicle has only a VehicleNo, so every other field it needs is missing.
        JSONArray buses = new JSONArray("[" + String.format(BUS, "WEST", "10:28:42 pm") + ",{\"VehicleNo\":\"1\"}]");
        try {
            TransLinkParser.parseVehicles(buses);
            fail();
        } catch (TransitException e) {
            // Code 1 marks an incomplete response, the same code an error object without a Code
            // gets below.
            assertEquals(1, e.getCode());
        }
    }

    @Test
    public void stopsGetFormattedStreetsAndRoutesAndBadOrInvalidOnesAreDropped() throws Exception {
        StopDetails stop = TransLinkParser.parseStop(new JSONObject(String.format(STOP, 50913)));
        assertEquals(50913, stop.getStopNumber());
        // Street names go through formatStreetName and are joined with " @ "; the routes "009,
        // 099" lose their leading zeros.
        assertEquals("W Broadway @ Alma St", stop.getLocationDescription());
        assertEquals("9, 99", stop.getRoutesText());

        // {"StopNo":1} lacks the other fields and stop 0 is not a valid number; parseStops drops
        // both instead of throwing, unlike parseVehicles.
        JSONArray stops = new JSONArray("[" + String.format(STOP, 50913) + ",{\"StopNo\":1},"
                + String.format(STOP, 0) + "]");
        List<StopDetails> parsed = TransLinkParser.parseStops(stops);
        assertEquals(1, parsed.size());
        assertEquals(50913, parsed.get(0).getStopNumber());
    }

    @Test
    public void estimatesGiveRoutesWithDeparturesAndSkipBadEntries() throws Exception {
        ArrayList<Stop> stops = TransLinkParser.parseStopEstimates(new JSONArray(
                "[" + ESTIMATE + ",{\"RouteNo\":\"014\"},7]"));
        assertEquals(1, stops.size());
        Stop route = stops.get(0);
        assertEquals("099", route.getNumber());
        assertEquals("COMMERCIAL-BROADWAY/UBC (B-LINE)", route.getName());
        Departure departure = route.getDepartures().get(0);
        assertEquals("UBC", departure.getDestination());
        assertEquals("10:47pm", departure.getDepartureTime());
        // "-" reads as LATE, and isCancelled is true from CancelledStop alone, since CancelledTrip
        // is false.
        assertEquals(Departure.Status.LATE, departure.getStatus());
        assertTrue(departure.isCancelled());
    }

    @Test
    public void errorsCarryTransLinksCodeOrAreIncomplete() {
        try {
            // The Code arrives as the string "3002" and comes out as the int 3002.
            TransLinkParser.throwIfError(new JSONObject("{\"Code\":\"3002\",\"Message\":\"Stop number not found\"}"));
            fail();
        } catch (Exception e) {
            assertEquals(3002, ((TransitException) e).getCode());
            assertEquals("Stop number not found", e.getMessage());
        }
        try {
            TransLinkParser.throwIfError(new JSONObject("{\"Message\":\"Stop number not found\"}"));
            fail();
        } catch (Exception e) {
            assertEquals(1, ((TransitException) e).getCode());
        }
    }

    @Test
    public void stopCodesAndLeadingZeros() {
        for (String code : new String[]{"N15", "R4", "99", "051", "51234"}) {
            assertTrue(code, TransLinkParser.isStopCode(code));
        }
        // By these cases, an uppercase letter with one or two digits, or a number of two, three or
        // five digits, is a stop code; four or six digits, a lowercase letter, a letter with three
        // digits and the empty string are not.
        for (String code : new String[]{"n15", "1234", "R123", "123456", ""}) {
            assertFalse(code, TransLinkParser.isStopCode(code));
        }
        assertEquals("7", TransLinkParser.stripLeadingZeros("007"));
        // An all-zero number keeps a single "0" rather than becoming empty.
        assertEquals("0", TransLinkParser.stripLeadingZeros("000"));
    }

    @Test
    public void streetNamesAreCapitalizedWithTheirAbbreviationsAndOrdinals() {
        // Ordinal suffixes go lowercase after the digits, while direction letters like W and NE
        // stay uppercase.
        assertEquals("W 41st Ave", TransLinkParser.formatStreetName("W 41ST AVE"));
        // UBC comes out uppercase whatever case it arrives in, and the other words get only their
        // first letter capitalized.
        assertEquals("UBC Exchange Bay 7", TransLinkParser.formatStreetName("Ubc EXCHANGE BAY 7"));
        assertEquals("Commercial-Broadway Stn", TransLinkParser.formatStreetName("COMMERCIAL-BROADWAY STN"));
        assertEquals("NE 3rd St", TransLinkParser.formatStreetName("NE 3RD ST"));
    }
}
