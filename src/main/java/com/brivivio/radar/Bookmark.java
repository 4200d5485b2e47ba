package com.brivivio.radar;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A container for user-defined bookmarks that can be made in routes and stops.
 *
 * Routes and stops may be bookmarked independently, and they can also be combined to determine which stop (only) along
 * a route should be highlighted on the map.
 */
@Entity(tableName = "bookmarks")
public class Bookmark implements Parcelable {

    /**
     * Zero means not yet stored. The insert statement binds 0 as NULL instead of writing an
     * explicit key of 0.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    /**
     * Lists sort ascending by this. Inserts through the repository take the current maximum plus
     * one.
     */
    private int sortOrder;
    private String customName;
    private String routeNumber;
    private String stopNumber;
    private String stopName;

    // Parcelable stuff
    public static final Creator<Bookmark> CREATOR = new Creator<Bookmark>() {
        @Override
        public Bookmark createFromParcel(Parcel in) {
            return new Bookmark(in);
        }

        @Override
        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };

    public Bookmark() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together.
     */
    private Bookmark(Parcel in) {
        id = in.readInt();
        sortOrder = in.readInt();
        customName = in.readString();
        routeNumber = in.readString();
        stopNumber = in.readString();
        stopName = in.readString();
    }

    /**
     * Formats the route number for display, if available.
     * @return the formatted route number
     */
    private String formatRoute() {
        return String.format("Route %s", routeNumber);
    }

    /**
     * Formats the stop number for display, if available.
     * @return the formatted stop number
     */
    private String formatStop() {
        return String.format("Stop #%s", stopNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCustomName() {
        return customName;
    }

    /**
     * Returns the generated title for the bookmark. This includes the route number and stop name,
     * if available, or the stop number as a fallback.
     * @return the title
     */
    public String getTitle() {
        // Failover stop name to stop number (include # prefix)
        String stop = stopName != null ? stopName : formatStop();

        // For example, route "9" with stop "12" and no stop name gives "Route 9 @ Stop #12".
        if (hasRoute() && hasStop()) {
            // Format combination of route and stop
            return String.format("%s @ %s", formatRoute(), stop);

        } else if (hasRoute()) {
            // Route title only
            return formatRoute();

        } else {
            // Stop name only / stop number fallback
            return stop;
        }
    }

    /**
     * Returns the generated subtitle for the bookmark. When the title already holds all the data,
     * this is identical to the title. Otherwise, the combination of route and stop number is returned.
     * @return the subtitle
     */
    public String getSubtitle() {
        // With only a route this equals the title, so the list row hides the subtitle.
        if (hasRoute() && hasStop()) {
            // Format combination of route and stop number
            return String.format("%s / %s", formatRoute(), formatStop());

        } else if (hasRoute()) {
            // Route subtitle only
            return formatRoute();

        } else {
            // Stop number subtitle only
            return formatStop();
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the name that should be displayed to represent the bookmark.
     * The custom name is returned if provided. Otherwise, the generated title
     * is returned instead.
     *
     * @return the bookmark's custom name, or its generated title
     */
    public String getDisplayName() {
        // The setter turns blank names into null, so a whitespace-only custom name falls back to
        // the title.
        return customName == null
                ? getTitle()
                : customName;
    }

    public String getRouteNumber() {
        return routeNumber;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getStopName() {
        return stopName;
    }

    public String getStopNumber() {
        return stopNumber;
    }

    /**
     * Determines if the bookmark includes a route.
     * @return true if a route number is set
     */
    public boolean hasRoute() {
        return routeNumber != null;
    }

    /**
     * Determines if the bookmark includes a stop.
     * @return true if a stop number is set
     */
    public boolean hasStop() {
        // A stop name without a stop number does not count as a stop.
        return stopNumber != null;
    }

    /**
     * Trims the input and stores null for a blank result, so an empty name is never kept.
     */
    public void setCustomName(String customName) {
        if (customName != null) {
            customName = customName.trim();

            if (customName.isEmpty()) {
                customName = null;
            }
        }

        this.customName = customName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRouteNumber(String routeNumber) {
        this.routeNumber = routeNumber;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public void setStopNumber(String stopNumber) {
        this.stopNumber = stopNumber;
    }

    /**
     * The field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(sortOrder);
        dest.writeString(customName);
        dest.writeString(routeNumber);
        dest.writeString(stopNumber);
        dest.writeString(stopName);
    }
}
