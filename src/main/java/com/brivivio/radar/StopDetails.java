package com.brivivio.radar;

import android.os.Parcel;

/**
 * A TransLink bus stop: its number, streets and routes, at a point on the map.
 */
public class StopDetails extends MapPoint {
    private int stopNumber;
    private String bayNumber;
    private String city;
    private String street;
    private String crossStreet;
    private boolean accessible;
    private String[] routes = new String[0];

    public StopDetails() {
    }

    /**
     * Reads MapPoint's fields, then this class's in the order writeToParcel writes them.
     */
    protected StopDetails(Parcel parcel) {
        super(parcel);
        stopNumber = parcel.readInt();
        bayNumber = parcel.readString();
        city = parcel.readString();
        street = parcel.readString();
        crossStreet = parcel.readString();
        accessible = parcel.readInt() == 1;
        routes = parcel.createStringArray();
    }

    public int getStopNumber() {
        return stopNumber;
    }

    /**
     * @return the street and the cross street ("W Broadway @ Alma St"), or the street alone
     */
    public String getLocationDescription() {
        if (street != null && crossStreet != null) {
            return street + " @ " + crossStreet;
        }
        return street;
    }

    /**
     * @return the routes that serve the stop, comma-separated ("9, 99")
     */
    public String getRoutesText() {
        return String.join(", ", routes);
    }

    /**
     * A stop is valid when it has a number and a position.
     */
    public boolean isValid() {
        return stopNumber > 0 && getLatitude() != 0 && getLongitude() != 0;
    }

    public void setStopNumber(int stopNumber) {
        this.stopNumber = stopNumber;
    }

    public void setBayNumber(String bayNumber) {
        this.bayNumber = bayNumber;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCrossStreet(String crossStreet) {
        this.crossStreet = crossStreet;
    }

    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
    }

    public void setRoutes(String[] routes) {
        this.routes = routes;
    }

    public static final Creator<StopDetails> CREATOR = new Creator<StopDetails>() {
        @Override
        public StopDetails createFromParcel(Parcel in) {
            return new StopDetails(in);
        }

        @Override
        public StopDetails[] newArray(int size) {
            return new StopDetails[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(stopNumber);
        dest.writeString(bayNumber);
        dest.writeString(city);
        dest.writeString(street);
        dest.writeString(crossStreet);
        dest.writeInt(accessible ? 1 : 0);
        dest.writeStringArray(routes);
    }
}
