package com.brivivio.radar;

import java.util.ArrayList;

/**
 * A route's departure estimates at a stop.
 */
public class Stop {
    private String number;
    private String name;
    private ArrayList<Departure> departures = new ArrayList<>();

    /**
     * @return the route number as TransLink writes it ("099")
     */
    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Departure> getDepartures() {
        return departures;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDepartures(ArrayList<Departure> departures) {
        this.departures = departures;
    }
}
