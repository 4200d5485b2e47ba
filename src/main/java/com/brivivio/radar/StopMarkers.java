package com.brivivio.radar;

import com.google.android.gms.maps.model.LatLng;

/**
 * Static helpers that build map markers for stops.
 */
public class StopMarkers {

    /**
     * @param state The marker's state.
     *
     * @return The alpha value for a marker.
     */
    public static float alphaFor(MarkerState state) {
        // Only DIMMED is faded, to 35%. Every other state is fully opaque.
        return state == MarkerState.DIMMED ? 0.35f : 1.0f;
    }

    /**
     * @param state The marker's state.
     *
     * @return The icon to use for a marker.
     */
    public static com.google.android.gms.maps.model.BitmapDescriptor markerIcon(MarkerState state) {
        // Only SELECTED uses marker_stop. Every other state, DIMMED included, uses the deselected
        // drawable.
        int resid = state == MarkerState.SELECTED ? R.drawable.marker_stop : R.drawable.marker_stop_deselected;
        return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(resid);
    }

    /**
     * Creates the marker options for a StopDetails.
     *
     * @param stop The StopDetails to place.
     * @param state The marker's state.
     *
     * @return Options describing the marker.
     */
    public static com.google.android.gms.maps.model.MarkerOptions createMarker(StopDetails stop, MarkerState state) {
        com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();

        options.position(
            new LatLng(stop.getLatitude(), stop.getLongitude()));

        options.title(stop.getLocationDescription());
        // For stop 50001 this reads "Stop #50001 — " followed by its routes text.
        options.snippet("Stop #" + stop.getStopNumber() + " \u2014 " + stop.getRoutesText());

        options.icon(markerIcon(state));
        options.alpha(alphaFor(state));
        // Anchor the marker near the bottom of the pin graphic
        options.anchor(0.222f, 0.95f);
        return options;
    }
}
