package com.brivivio.radar;

import java.util.Date;

public class Sighting {

    private Direction direction;
    private String place;
    private String route;
    private double latitude;
    private double longitude;
    /**
     * Defaults to construction time, so a new sighting counts as fresh until another timestamp is
     * set.
     */
    private Date timestamp = new Date();
    /**
     * Protected so subclasses can read it; this class only has a setter.
     */
    protected String detail;

    /**
     * Measures the Sighting's age in seconds.
     *
     * @return age in seconds, or -1 if there is no timestamp.
     */
    private long getAgeSeconds() {
        if (timestamp == null)
            return -1;

        // Integer division truncates. An age of 119999 ms reads as 119 s, which is not yet old or
        // stale by the 120 s rule.
        return (new Date().getTime() - timestamp.getTime()) / 1000;
    }

    public String getPlace() {
        return place;
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * Returns a short summary describing the sighting's kind and place.
     *
     * @return a text summary of the kind and place
     */
    public String describe() {
        return getKind() + " " + getPlace();
    }

    public String getRoute() {
        return route;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getKind() {
        // No kind is defined at this level; this throws a NullPointerException
        throw null;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Determines if the sighting is likely to be outdated.
     *
     * @return true if the sighting's timestamp was more than 2 minutes ago, or is unavailable.
     */
    public boolean isStale() {
        // The comparison is strict: an age of exactly 120 s is not stale. A null timestamp yields
        // -1, which counts as stale.
        return getAgeSeconds() > 120 || getAgeSeconds() == -1;
    }

    /**
     * Determines if the sighting is more than a minute old.
     *
     * @return true if the sighting's timestamp was more than a minute ago, or is unavailable.
     */
    public boolean isOld() {
        return getAgeSeconds() > 60 || getAgeSeconds() == -1;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setRoute(String route) { this.route = route; }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
