package com.brivivio.radar;

/**
 * A vehicle seen on the map. Its route number is the marker's label, its destination is the
 * sighting's place and its vehicle number is the sighting's route.
 */
public class Vehicle extends RadarSighting {

    /**
     * The route number as TransLink writes it, leading zeros included ("099").
     */
    protected String number;

    public void setRouteNumber(String routeNumber) {
        this.number = routeNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        setRoute(vehicleNumber);
    }

    public void setDestination(String destination) {
        setPlace(destination);
    }
}
