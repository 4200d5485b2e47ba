/*
 * Keeps one shared map circle drawn around a stop and restyles it by trip status. A caller builds
 * options with createCircleOptions, adds them to the map and hands the resulting Circle to
 * setCircle. Later setStatus calls recolour that circle in place, and clear removes it and resets
 * the status to SCHEDULED.
 */
package com.brivivio.radar;

import android.content.res.Resources;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

public class StopHaloOverlay {
    private static StopHaloOverlay instance = null;

    /**
     * Read once when the class loads, from the system display metrics; dash lengths, gaps and
     * stroke width are all scaled by it.
     */
    private static final float density = Resources.getSystem().getDisplayMetrics().density;

    private TripStatus status = TripStatus.SCHEDULED;
    private com.google.android.gms.maps.model.Circle circle;

    private StopHaloOverlay() {}

    public static synchronized StopHaloOverlay getInstance() {
        if (instance == null) {
            instance = new StopHaloOverlay();
        }
        return instance;
    }

    private String colorHex() {
        switch (status) {
            case SCHEDULED: return "#FF7F00";
            case LOADING: return "#035C8A";
            case DONE: return "#000000";
        }
        // ERROR, which has no case of its own, falls through to this colour.
        return "#FF0000";
    }

    private int strokeColor() {
        // Keeps the colour's RGB and replaces its alpha byte with 0x0D, so the stroke is fainter
        // than the fill, which uses 0x4D.
        return Color.parseColor(colorHex()) & 0x00FFFFFF | 0x0D000000;
    }

    private int fillColor() {
        return Color.parseColor(colorHex()) & 0x00FFFFFF | 0x4D000000;
    }

    private List<com.google.android.gms.maps.model.PatternItem> buildStrokePatterns() {
        switch (status) {
          case LOADING:
            return Arrays.asList(new com.google.android.gms.maps.model.Dash(10 * density),
                                 new com.google.android.gms.maps.model.Gap(10 * density));
          case SCHEDULED:
            return Arrays.asList(new com.google.android.gms.maps.model.Dash(3 * density),
                                 new com.google.android.gms.maps.model.Gap(5 * density));
          // DONE and ERROR get null, which draws a solid stroke.
          default:
            return null;
        }
    }

    private void applyStyle() {
        if (circle == null) {
            return;
        }
        circle.setStrokeColor(strokeColor());
        circle.setFillColor(fillColor());
        circle.setStrokePattern(buildStrokePatterns());
    }

    public com.google.android.gms.maps.model.CircleOptions createCircleOptions(LatLng location) {
        // The radius is in metres, so the halo spans 600 m around the given location.
        return new com.google.android.gms.maps.model.CircleOptions()
          .center(location)
          .radius(600)
          .strokeColor(strokeColor())
          .fillColor(fillColor())
          .strokeWidth(2f * density)
          .strokePattern(buildStrokePatterns());
    }

    public boolean isShown() {
        return circle != null;
    }

    public void clear() {
        // With no circle, the status is left as set, so a status given before setCircle still
        // shapes createCircleOptions.
        if (circle == null) {
            return;
        }
        circle.remove();
        status = TripStatus.SCHEDULED;
        circle = null;
    }

    public void setCircle(com.google.android.gms.maps.model.Circle halo) {
        this.circle = halo;
    }

    public void setStatus(TripStatus status) {
        this.status = status;
        applyStyle();
    }
}
