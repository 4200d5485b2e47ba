package com.brivivio.radar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The routes that TransLink renamed when RapidBus began, on 6 January 2020, Vancouver time.
 */
public class RouteColors {
    private static final Map<String, String> RAPID_BUS_ROUTES = new HashMap<>();

    static {
        RAPID_BUS_ROUTES.put("95", "R5");
        RAPID_BUS_ROUTES.put("96", "R1");
        RAPID_BUS_ROUTES.put("43", "R4");
    }

    /**
     * @return true once RapidBus has launched
     */
    public static boolean isPastCutoff() {
        Calendar launch = new GregorianCalendar(TimeZone.getTimeZone("America/Vancouver"));
        launch.clear();
        launch.set(2020, Calendar.JANUARY, 6);
        return !new Date().before(launch.getTime());
    }

    /**
     * @param route a route number, possibly with leading zeros ("095")
     * @return true if RapidBus renamed the route
     */
    public static boolean containsRoute(String route) {
        return getRapidBusRoute(route) != null;
    }

    /**
     * @param route a route number, possibly with leading zeros ("095")
     * @return the route's RapidBus name, or null if it wasn't renamed
     */
    public static String getRapidBusRoute(String route) {
        return RAPID_BUS_ROUTES.get(TransLinkParser.stripLeadingZeros(route));
    }
}
