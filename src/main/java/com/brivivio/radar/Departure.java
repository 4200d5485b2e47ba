package com.brivivio.radar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One estimated departure of a route from a stop.
 */
public class Departure {

    /**
     * TransLink's schedule status, with the text a row shows for it.
     */
    enum Status {
        ON_TIME(R.string.departure_on_time),
        LATE(R.string.departure_late),
        EARLY(R.string.departure_early),
        SCHEDULED(R.string.departure_scheduled);

        final int label;

        Status(int label) {
            this.label = label;
        }
    }

    private final Stop stop;
    private String pattern;
    private String destination;
    private String departureTime;
    private int fallbackMinutes;
    private Status status = Status.ON_TIME;
    private boolean cancelled;
    private boolean cancelledStop;
    private boolean addedTrip;
    private boolean addedStop;
    private Date lastUpdate;

    public Departure(Stop stop) {
        this.stop = stop;
    }

    public String getDestination() {
        return destination;
    }

    /**
     * @return the leave time as TransLink writes it: "10:47pm", or "6:02am 2026-12-17" when it
     * isn't today
     */
    public String getDepartureTime() {
        return departureTime;
    }

    /**
     * Counts the whole minutes from now to the leave time. A leave time that can't be read gives
     * TransLink's own countdown.
     */
    public int getMinutes() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String[] parts = departureTime == null ? new String[0] : departureTime.trim().split(" ");
        if (parts.length == 0 || parts.length > 2) {
            return fallbackMinutes;
        }
        String day = parts.length == 2 ? parts[1] : today;
        try {
            Date leaveTime = new SimpleDateFormat("yyyy-MM-dd h:mma", Locale.US)
                    .parse(day + " " + parts[0]);
            return (int) ((leaveTime.getTime() - new Date().getTime()) / 60000);
        } catch (ParseException ex) {
            return fallbackMinutes;
        }
    }

    public Status getStatus() {
        return status;
    }

    /**
     * @return true if the trip, or its stop here, is cancelled
     */
    public boolean isCancelled() {
        return cancelled || cancelledStop;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public void setFallbackMinutes(int fallbackMinutes) {
        this.fallbackMinutes = fallbackMinutes;
    }

    /**
     * @param code "*" scheduled, "-" late, "+" early, anything else on time
     */
    public void setStatusFromCode(String code) {
        switch (code) {
            case "*":
                status = Status.SCHEDULED;
                break;
            case "-":
                status = Status.LATE;
                break;
            case "+":
                status = Status.EARLY;
                break;
            default:
                status = Status.ON_TIME;
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setCancelledStop(boolean cancelledStop) {
        this.cancelledStop = cancelledStop;
    }

    public void setAddedTrip(boolean addedTrip) {
        this.addedTrip = addedTrip;
    }

    public void setAddedStop(boolean addedStop) {
        this.addedStop = addedStop;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
