/*
 * Turns TransLink JSON into app objects: vehicles, stop details and per-route departure estimates,
 * and turns an error object into a thrown TransitException. Parsing vehicles or a single stop is
 * all-or-nothing and throws an incomplete-response error on any bad field. The list parsers for
 * stops and estimates log bad entries, skip them and return the rest. Stop street names pass
 * through formatStreetName, and route numbers through stripLeadingZeros.
 */
package com.brivivio.radar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public final class TransLinkParser {
    /**
     * SneakyThrows lets this throw the checked TransitException without declaring it. The method
     * never returns normally: it throws code 1 when Code or Message is missing, and otherwise the
     * service's own code.
     */
    @SneakyThrows
    public static void throwIfError(JSONObject errorJson) {
        if (!errorJson.has("Code") || !errorJson.has("Message")) { // json for error response
            throw TransitException.incompleteResponseError("Encountered incomplete error " +
                    "response.");
        }
        // Code arrives as a string; a non-numeric value makes parseInt throw NumberFormatException
        // instead of a TransitException.
        int code = Integer.parseInt(errorJson.getString("Code"));
        String message = errorJson.getString("Message");

        timber.log.Timber.d("TransLink Error (%d): %s", code, message);
        throw new TransitException(code, message);
    }

    /**
     * Rebuilds the text by copying the stretches between matches unchanged and putting each match
     * in upper or lower case. Matching ignores case, so "Ubc" matches the UBC pattern.
     */
    private static String capitalizeMatches(String words, String regex, Boolean upper) {
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(words);

        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (matcher.find()) {
            builder.append(words.substring(i, matcher.start()));

            String match = matcher.group(0);
            builder.append(upper ? match.toUpperCase() : match.toLowerCase());

            i = matcher.end();
        }
        builder.append(words.substring(i));

        return builder.toString();
    }

    public static boolean isStopCode(String query) {
        // Accepts N or R followed by one or two digits, one to three digits, or exactly five
        // digits: "N12", "99" and "50123" match, but "1234" does not.
        return Pattern.matches("^([NR]\\d{1,2}|\\d{1,3}|\\d{5})$", query);
    }

    public static String stripLeadingZeros(String input) {
        // The lookahead keeps a final zero: "007" becomes "7", but "000" becomes "0", not an empty
        // string.
        return input.replaceFirst("^0+(?!$)", "");
    }

    public static String formatStreetName(String name) {
        // capitalizeFully lowercases each word split on spaces or hyphens and capitalises its
        // first letter, so "SFU-BURNABY" becomes "Sfu-Burnaby"; the next step then restores the
        // code, giving "SFU-Burnaby".
        name = org.apache.commons.text.WordUtils.capitalizeFully(name, ' ', '-');

        name = capitalizeMatches(name, "\\b(NE|NW|SE|SW|UBC|SFU|BCIT|VCC)\\b", true);
        // Lowercases an ordinal suffix right after a digit, so "41St" becomes "41st".
        name = capitalizeMatches(name, "\\d(ST|ND|RD|TH)", false);

        return name;
    }

    @SuppressWarnings("MagicNumber")
    public static ArrayList<BusVehicle> parseVehicles(JSONArray data)
            throws TransitException {
        ArrayList<BusVehicle> vehicles = new ArrayList<>();
        JSONObject busInfo;
        Date currentTime = new Date();

        // The recorded time has no date, so today's date is prefixed.
        String currentDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentTime);
        // hh together with a marks a 12-hour clock; parsing uses the device's default time zone.
        SimpleDateFormat timeParser = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);

        // Create the Bus objects.
        for (int i = 0; i < data.length(); i++) {
            try {
                busInfo = data.getJSONObject(i);
                BusVehicle newBus = new BusVehicle();

                // Each getString, getInt or getDouble here throws on a missing key, and the outer
                // catch turns that into an error for the whole array.
                newBus.setVehicleNumber(busInfo.getString("VehicleNo"));
                newBus.setLatitude(busInfo.getDouble("Latitude"));
                newBus.setLongitude(busInfo.getDouble("Longitude"));

                // Any direction text other than the four listed, including lowercase forms,
                // becomes UNKNOWN.
                switch (busInfo.getString("Direction")) {
                    case "WEST":
                        newBus.setDirection(Direction.WEST);
                        break;
                    case "EAST":
                        newBus.setDirection(Direction.EAST);
                        break;
                    case "NORTH":
                        newBus.setDirection(Direction.NORTH);
                        break;
                    case "SOUTH":
                        newBus.setDirection(Direction.SOUTH);
                        break;
                    default:
                        newBus.setDirection(Direction.UNKNOWN);
                }

                newBus.setRouteNumber(busInfo.getString("RouteNo"));
                newBus.setDestination(busInfo.getString("Destination"));
                newBus.setTripId(busInfo.getInt("TripId"));
                newBus.setPattern(busInfo.getString("Pattern"));

                // TransLink offers a timestamp, but we do not know the date.
                // We assume that it was last updated some time today, not before.
                try {
                    Date updateTime = timeParser.parse(currentDay + " " + busInfo.getString(
                            "RecordedTime"));

                    // More than 12 hours in the future means it was recorded yesterday.
                    if (updateTime.getTime()-currentTime.getTime() > 43200000) {
                        updateTime = new Date(updateTime.getTime() - 86400000);
                    }

                    newBus.setTimestamp(updateTime);
                } catch (ParseException ex) {
                    timber.log.Timber.d("Cannot parse bus updated date; falling back to null.");
                    newBus.setTimestamp(null);
                }

                vehicles.add(newBus);
            } catch (Exception ex) {
                // An error aborts it all.
                timber.log.Timber.e("Unable to decode bus: %s", ex.getMessage());
                // Vehicles parsed so far are discarded, and the error carries code 1 with the
                // underlying message.
                throw TransitException.incompleteResponseError(ex.getMessage());
            }
        }

        return vehicles;
    }

    public static StopDetails parseStop(JSONObject data) throws TransitException {
        try {
            StopDetails stopDetails = new StopDetails();

            stopDetails.setStopNumber(data.getInt("StopNo"));
            stopDetails.setTitle(data.getString("Name"));
            stopDetails.setLatitude(data.getDouble("Latitude"));
            stopDetails.setLongitude(data.getDouble("Longitude"));
            stopDetails.setBayNumber(data.getString("BayNo"));

            stopDetails.setCity(data.getString("City"));
            stopDetails.setStreet(formatStreetName(data.getString("OnStreet")));
            stopDetails.setCrossStreet(formatStreetName(data.getString("AtStreet")));

            // Only the value 1 counts as accessible; any other number gives false.
            stopDetails.setAccessible(data.getInt("WheelchairAccess") == 1);

            // Routes are a comma-separated list.
            String routesRaw = data.getString("Routes").trim();
            String[] routes;
            // This check is needed because splitting an empty string yields one empty element, not
            // an empty array.
            if (routesRaw.equals("")) {
                routes = new String[0];
            } else {
                routes = routesRaw.split(",");
            }

            for (int i = 0; i < routes.length; i++) {
                // Example: "099, 010" splits into "099" and " 010", which become "99" and "10".
                routes[i] = stripLeadingZeros(routes[i].trim());
            }

            stopDetails.setRoutes(routes);
            return stopDetails;
        } catch (Exception ex) {
            timber.log.Timber.e("Unable to decode stop: %s", ex.getMessage());
            throw TransitException.incompleteResponseError(ex.getMessage());
        }
    }

    /**
     * Returns null instead of throwing when any field of the route or of any of its schedules is
     * missing or malformed, so one bad departure drops the whole route.
     */
    private static Stop parseStopEstimate(JSONObject data) {
        Stop stop = null;
        try {
            stop = new Stop();
            stop.setNumber(data.getString("RouteNo"));
            stop.setName(data.getString("RouteName"));

            ArrayList<Departure> departures = new ArrayList<>();
            JSONArray schedules = data.getJSONArray("Schedules");
            for (int d = 0; d < schedules.length(); d++) {
                JSONObject scheduleData = schedules.getJSONObject(d);
                Departure departure = new Departure(stop);
                departure.setPattern(scheduleData.getString("Pattern"));
                departure.setDestination(scheduleData.getString("Destination"));
                departure.setDepartureTime(scheduleData.getString("ExpectedLeaveTime"));
                departure.setFallbackMinutes(scheduleData.getInt("ExpectedCountdown"));
                departure.setStatusFromCode(scheduleData.getString("ScheduleStatus"));
                departure.setCancelled(scheduleData.getBoolean("CancelledTrip"));
                departure.setCancelledStop(scheduleData.getBoolean("CancelledStop"));
                departure.setAddedTrip(scheduleData.getBoolean("AddedTrip"));
                departure.setAddedStop(scheduleData.getBoolean("AddedStop"));

                // The pattern has no date fields, so the parsed Date falls on 1 January 1970 and
                // only its time of day is meaningful.
                SimpleDateFormat parser = new SimpleDateFormat("hh:mm:ss a", Locale.US);
                departure.setLastUpdate(parser.parse(scheduleData.getString("LastUpdate")));

                departures.add(departure);
            }
            stop.setDepartures(departures);
        } catch (Exception ex) {
            timber.log.Timber.e("Unable to decode stop estimate: %s", ex.getMessage());
            stop = null;
        }

        return stop;
    }

    /**
     * Routes that fail to parse are logged and left out, so the result may be shorter than the
     * input, or empty.
     */
    public static ArrayList<Stop> parseStopEstimates(JSONArray data) {
        ArrayList<Stop> stops = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject stopData = data.getJSONObject(i);
                Stop stop = parseStopEstimate(stopData);

                if (stop != null) {
                    stops.add(stop);
                }
            } catch (Exception ex) {
                timber.log.Timber.e("Unable to decode stop estimates: %s", ex.getMessage());
            }
        }

        return stops;
    }

    public static ArrayList<StopDetails> parseStops(JSONArray data) {
        ArrayList<StopDetails> stops = new ArrayList<>();
        JSONObject stopInfo;

        for (int i = 0; i < data.length(); i++) {
            try {
                // Create a Stop object for the new bus stop using the JSON data.
                stopInfo = data.getJSONObject(i);
                StopDetails newStop = parseStop(stopInfo);

                // parseStop throws rather than returning null, so its failures arrive at the
                // catch; stops that parse but fail isValid are dropped without a log.
                if (newStop != null && newStop.isValid()) {
                    stops.add(newStop);
                }
            } catch (Exception ex) {
                timber.log.Timber.e("Unable to decode stops: %s", ex.getMessage());
            }
        }

        return stops;
    }
}
