/*
 * Holds a latitude, longitude and title that Android can pass between components as a Parcel.
 * writeToParcel writes the three fields in order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two must change together.
 */
package com.brivivio.radar;

import android.os.Parcel;
import android.os.Parcelable;

public class MapPoint implements Parcelable {

    private double latitude;
    private double longitude;
    private String title;

    public MapPoint () {
    }

    /**
     * Reads must follow the order of writeToParcel (latitude, longitude, then title), or values
     * land in the wrong fields.
     */
    protected MapPoint (Parcel parcel) {
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        title = parcel.readString();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static final Creator<MapPoint> CREATOR = new Creator<MapPoint>() {
        @Override
        public MapPoint createFromParcel(Parcel in) {
            return new MapPoint(in);
        }

        @Override
        public MapPoint[] newArray(int size) {
            return new MapPoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(title);
    }
}
