package com.brivivio.radar;

import android.graphics.Color;

/**
 * A marker that colors itself yellow or blue based on the current direction.
 */
public class DirectionColoredSighting extends VehicleMarkerFactory {

    public DirectionColoredSighting(RadarSighting sighting) {
        super(sighting);
    }

    @Override
    public int markerBaseColor() {
        // The color follows the sighting's own direction. Any other value keeps the base color.
        switch (vehicle.getDirection()) {
            case NORTH:
            case WEST:
                return Color.parseColor("#EEF8CB1E");
            case SOUTH:
            case EAST:
                return Color.parseColor("#EE235BAA");
            default:
                return super.markerBaseColor();
        }
    }
}
