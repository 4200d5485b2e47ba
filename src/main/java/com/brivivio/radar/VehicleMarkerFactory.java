package com.brivivio.radar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;

/**
 * Builds a map marker for one Sighting: a square bitmap holding a filled shape that points in the
 * direction of travel, with the vehicle's label drawn on top.
 */
public class VehicleMarkerFactory {
    /**
     * Dash and gap lengths are raw pixels and are not scaled by density. The effect is applied
     * only to the outlines of old vehicles.
     */
    private static final DashPathEffect dashEffect = new DashPathEffect(new float[]{7.825f,
            7.825f}, 3);

    protected Sighting vehicle;

    public VehicleMarkerFactory(Sighting vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Scales the colour's existing alpha instead of replacing it. For example, alpha 0xEE (238)
     * times 0.6 rounds to 143.
     */
    private static int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green
                (color), Color.blue(color));
    }

    /**
     * A null timestamp with route "scheduled" returns the fixed text with no route suffix. Every
     * other case ends with " [route]".
     */
    private String buildInfoText() {
        String infoText = "";

        if (vehicle.getTimestamp() == null) {
            if (vehicle.getRoute() != null && vehicle.getRoute().equals("scheduled")) {
                return "Estimated location from schedule";
            } else {
                infoText += "Unverified update";
            }
        } else {
            // Shows only the time of day, in the default locale's medium style.
            DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
            infoText += "Updated " + df.format(vehicle.getTimestamp());
        }

        infoText += " [" + vehicle.getRoute() + "]";

        return infoText;
    }

    /**
     * Subclasses can override this to recolour the fill. The default is a slightly translucent
     * grey.
     */
    protected int markerBaseColor() { return Color.parseColor("#EE555555"); }

    /**
     * Sizes are in dp and are multiplied by display density. At density 2 the bitmap is 100×100 px
     * and the radius is 36 px.
     */
    public com.google.android.gms.maps.model.MarkerOptions createIcon() {
        // Graphics scaling factor of the current device.
        float scale = Resources.getSystem().getDisplayMetrics().density;

        // All units before scaling should consider the baseline DPI to be 1.0.
        float iconSize = scale * 50;        // Bitmap width and height.
        float iconRadius = scale * 18;      // Circle radius
        float iconStroke = scale * 1f;      // Circle outline width
        float fontSize = scale * 16;        // Text size

        // Configure canvas and create a bitmap to store the custom marker.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(iconSize), Math.round(iconSize),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        // Vehicle styling.
        int strokeColor = Color.parseColor("#4D4D4D");
        int baseColor = markerBaseColor();
        int fontColor = Color.parseColor("#FFFFFF");

        // Stale and old are checked separately. A stale vehicle is faded, an old one is dashed,
        // and a vehicle can be both.
        if (vehicle.isStale()) {
            // Alpha applied to faded markers.
            strokeColor = withAlpha(strokeColor, 0.6f);
            baseColor = withAlpha(baseColor, 0.6f);
            // The text keeps a little more opacity than the fill and stroke.
            fontColor = withAlpha(fontColor, 0.70000005f);
        }

        // Prepare the stylesheet for the custom shape.
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(iconStroke);

        // Outdated vehicles get a dashed border.
        if (vehicle.isOld()) {
            strokePaint.setPathEffect(dashEffect);
        }
        fillPaint.setColor(baseColor);

        // Create a path for the circular or compass-like shape, depending on direction.
        PointF arcStart = new PointF();
        float start = 0;
        Direction direction = vehicle.getDirection();
        // A null direction throws NullPointerException here. UNKNOWN matches no case, so start and
        // arcStart stay unused.
        switch (direction) {
            case NORTH:
                arcStart.set(iconSize / 2, 0);
                start = 315f;
                break;

            case EAST:
                arcStart.set(iconSize, iconSize / 2);
                start = 45f;
                break;

            case SOUTH:
                arcStart.set(iconSize / 2, iconSize);
                start = 135f;
                break;

            case WEST:
                arcStart.set(0, iconSize / 2);
                start = 225f;
                break;
        }

        if (direction == Direction.UNKNOWN) {
            // Create a circular shape for unknown direction.
            canvas.drawCircle(iconSize / 2, iconSize / 2, iconRadius, fillPaint);
            canvas.drawCircle(iconSize / 2, iconSize / 2, iconRadius, strokePaint);
        } else {
            // Create a custom shape oriented in the direction of the vehicle's travel.
            Path path = new Path();
            RectF oval = new RectF(iconSize / 2 - iconRadius, iconSize / 2 - iconRadius,
                    iconSize / 2
                            + iconRadius, iconSize /
                    2 + iconRadius);
            // Angles run clockwise from 3 o'clock. For NORTH the arc runs from 315° to 225°,
            // leaving the top quarter open. The line to the top edge midpoint and the close then
            // form the pointed tip, 25dp from the centre against an 18dp radius.
            path.addArc(oval, start, 270f);
            path.lineTo(arcStart.x, arcStart.y);
            path.close();
            // The fill is drawn before the stroke so the outline stays on top.
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }

        // Render text for the route number on top of the marker.
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(
                Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setLetterSpacing(-0.05f);
        textPaint.setColor(fontColor);
        // For BusVehicle this is the route number with leading zeros stripped.
        String routeText = vehicle.getKind();
        Rect bounds = new Rect();
        textPaint.getTextBounds(routeText, 0, routeText.length(), bounds);
        // Centres the measured glyph box. With a 50 px bitmap and 12 px text height, the baseline
        // sits at y = 31.
        float textX = (iconSize - bounds.width()) / 2;
        float textY = (iconSize + bounds.height()) / 2;
        canvas.drawText(routeText, textX, textY, textPaint);

        com.google.android.gms.maps.model.MarkerOptions marker = new com.google.android.gms.maps.model.MarkerOptions();

        marker.position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()));
        marker.anchor(0.5f, 0.5f);       // Set that middle of the bitmap is the anchor point.
        marker.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
        marker.title(vehicle.describe());
        marker.snippet(buildInfoText());

        return marker;
    }
}
