/*
 * Supplies map info-window contents. Markers tagged with a Sighting or a MapPoint get a custom
 * layout showing the marker's title and snippet, and a marker with any other tag, or none, gets
 * the map's default window.
 */
package com.brivivio.radar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class VehicleInfoWindowAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {
    private Context context;

    VehicleInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
        // Returning null keeps the default info window frame.
        return null;
    }

    @Override
    public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
        View infoWindow;
        Object tag = marker.getTag();
        boolean vehicle = false;

        if (tag instanceof Sighting) {
            vehicle = true;
        } else if (!(tag instanceof MapPoint)) {
            // Use default info window.
            return null;
        }

        // A new view is inflated on every call, with no parent.
        infoWindow = View.inflate(context, R.layout.info_window_radar, null);

        // Set the title and snippet strings.
        TextView title = infoWindow.findViewById(R.id.title);
        TextView snippet = infoWindow.findViewById(R.id.snippet);
        title.setText(marker.getTitle());
        snippet.setText(marker.getSnippet());

        // Sighting markers hide the disclosure view, while MapPoint markers keep it.
        if (vehicle) {
            infoWindow.findViewById(R.id.disclosure).setVisibility(View.GONE);
        }

        return infoWindow;
    }
}
