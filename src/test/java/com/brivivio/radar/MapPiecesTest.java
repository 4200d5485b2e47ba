/*
 * Checks the pieces drawn on the map: vehicle markers from VehicleMarkerFactory and
 * DirectionColoredSighting, stop markers in each MarkerState, the StopHaloOverlay circle restyled
 * by TripStatus, the vehicle info-window adapter and SearchField's route filters. Icons are
 * rendered with native graphics and their bitmaps unwrapped, so tests read real pixels, addressed
 * in dp and scaled by the system density. MapsStandIn is installed with the app's resources before
 * each test and supplies the Circle and Marker objects that the halo and info-window tests drive.
 */
package com.brivivio.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Date;

import gms.MapsStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPiecesTest {
    private static final int YELLOW = 0xF8CB1E;
    private static final int BLUE = 0x235BAA;
    private static final int GREY = 0x555555;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Coordinates given in dp are multiplied by this, e.g. 25 dp at density 2 is pixel 50.
     */
    private final float density = Resources.getSystem().getDisplayMetrics().density;

    @Before
    public void installMapsStandIn() {
        MapsStandIn.install(context.getResources());
    }

    /**
     * ObjectWrapper.unwrap recovers the object held behind the descriptor, here the icon's Bitmap.
     */
    private static Bitmap bitmap(BitmapDescriptor icon) {
        return ObjectWrapper.unwrap(icon.zzb());
    }

    /** The pixel at (x, y) dp of a marker's 50 dp icon. */
    private int pixel(MarkerOptions marker, int x, int y) {
        // Math.round picks the nearest pixel, so 25 dp at density 1.5 is 37.5, read as pixel 38.
        return bitmap(marker.getIcon()).getPixel(Math.round(x * density), Math.round(y * density));
    }

    /** Each channel within 3 of the expected colour's, for the rounding of translucent pixels. */
    private static void assertColor(String what, int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red; alpha in bits 24 to 31 is left out and
        // asserted separately where it matters.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(what, (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 3);
        }
    }

    private static BusVehicle bus(String direction, long ageMillis) throws Exception {
        // The timestamp is set ageMillis before the real current time, so staleness follows the
        // marker's real age.
        return TransLinkParserTest.bus(direction, new Date(System.currentTimeMillis() - ageMillis));
    }

    @Test
    public void busMarkerIsTitledAndPointsTheBussWay() throws Exception {
        BusVehicle bus = bus("WEST", 0);
        MarkerOptions marker = new VehicleMarkerFactory(bus).createIcon();
        assertEquals(new LatLng(49.2626, -123.1689), marker.getPosition());
        assertEquals(0.5f, marker.getAnchorU(), 0);
        assertEquals(0.5f, marker.getAnchorV(), 0);
        assertEquals("99 UBC", marker.getTitle());
        // The time part is matched loosely; the vehicle number follows in square brackets.
        assertTrue(marker.getSnippet(), marker.getSnippet().matches("Updated .+ \\[7116]"));
        assertEquals(Math.round(50 * density), bitmap(marker.getIcon()).getWidth());
        // West's tip reaches the left edge, which a circle doesn't.
        assertEquals(0xEE, Color.alpha(pixel(marker, 3, 25)));
        // For an unknown direction the same left-edge pixel is fully transparent.
        assertEquals(0, Color.alpha(pixel(new VehicleMarkerFactory(bus("?", 0)).createIcon(), 3, 25)));
        // VehicleMarkerFactory fills GREY even for a westbound bus; the direction colours are
        // asserted only for DirectionColoredSighting.
        assertColor("fill", GREY, pixel(marker, 25, 10));
    }

    @Test
    public void directionColorsAreYellowNorthAndWestBlueSouthAndEastElseGrey() throws Exception {
        // Parallel arrays: expected[i] is the fill for directions[i], and an unrecognised
        // direction such as "?" gets GREY.
        int[] expected = {YELLOW, YELLOW, BLUE, BLUE, GREY};
        String[] directions = {"NORTH", "WEST", "SOUTH", "EAST", "?"};
        for (int i = 0; i < directions.length; i++) {
            MarkerOptions marker = new DirectionColoredSighting(bus(directions[i], 0)).createIcon();
            assertColor(directions[i], expected[i], pixel(marker, 25, 10));
        }
    }

    @Test
    public void staleMarkersFadeAndUnverifiedOnesSaySo() throws Exception {
        MarkerOptions fresh = new VehicleMarkerFactory(bus("NORTH", 90000)).createIcon();
        assertEquals(0xEE, Color.alpha(pixel(fresh, 25, 10)));
        MarkerOptions stale = new VehicleMarkerFactory(bus("NORTH", 180000)).createIcon();
        // At 180 s the alpha is scaled by 0.6: 0xEE is 238, times 0.6 is 142.8, rounded to 143,
        // with 1 of slack.
        assertEquals(Math.round(0xEE * 0.6f), Color.alpha(pixel(stale, 25, 10)), 1);

        BusVehicle unverified = bus("NORTH", 0);
        // With no timestamp the snippet drops the time and calls the update unverified.
        unverified.setTimestamp(null);
        assertEquals("Unverified update [7116]", new VehicleMarkerFactory(unverified).createIcon().getSnippet());
        unverified.setVehicleNumber("scheduled");
        assertEquals("Estimated location from schedule", new VehicleMarkerFactory(unverified).createIcon().getSnippet());
    }

    @Test
    public void stopMarkerShowsTheStopInItsState() throws Exception {
        // STOP is a format string that takes the stop number; parseStop turns the resulting JSON
        // into StopDetails.
        StopDetails stop = TransLinkParser.parseStop(new JSONObject(String.format(TransLinkParserTest.STOP, 50913)));
        MarkerOptions selected = StopMarkers.createMarker(stop, MarkerState.SELECTED);
        assertEquals(new LatLng(49.2637, -123.1863), selected.getPosition());
        assertEquals("W Broadway @ Alma St", selected.getTitle());
        // The snippet is the stop number, an em dash and the routes, here 9 and 99.
        assertEquals("Stop #50913 \u2014 9, 99", selected.getSnippet());
        // Anchor U 0.222 and V 0.95 put the map point near the bottom of the pin, left of its
        // centre.
        assertEquals(0.222f, selected.getAnchorU(), 0);
        assertEquals(0.95f, selected.getAnchorV(), 0);
        assertEquals(1f, selected.getAlpha(), 0);

        MarkerOptions dimmed = StopMarkers.createMarker(stop, MarkerState.DIMMED);
        // Only DIMMED lowers the marker alpha; SELECTED and UNSELECTED both stay at 1.
        assertEquals(0.35f, dimmed.getAlpha(), 0);
        assertEquals(1f, StopMarkers.createMarker(stop, MarkerState.UNSELECTED).getAlpha(), 0);
        Bitmap on = bitmap(selected.getIcon());
        Bitmap off = bitmap(dimmed.getIcon());
        assertEquals(0x035C8A, on.getPixel(on.getWidth() / 2, on.getHeight() / 2) & 0xFFFFFF);
        assertEquals(0x9E9E9E, off.getPixel(off.getWidth() / 2, off.getHeight() / 2) & 0xFFFFFF);
    }

    @Test
    public void haloIsStyledByStatusRestyledInPlaceAndCleared() {
        StopHaloOverlay halo = StopHaloOverlay.getInstance();
        LatLng point = new LatLng(49.26, -123.17);
        // Before any status is set the circle has a 600 m radius and the default colours; widths
        // and dashes are in dp times density.
        CircleOptions options = halo.createCircleOptions(point);
        assertEquals(point, options.getCenter());
        assertEquals(600, options.getRadius(), 0);
        assertEquals(0x0DFF7F00, options.getStrokeColor());
        assertEquals(0x4DFF7F00, options.getFillColor());
        assertEquals(2 * density, options.getStrokeWidth(), 0);
        assertEquals(Arrays.asList(new Dash(3 * density), new Gap(5 * density)), options.getStrokePattern());

        // setCircle hands the overlay an existing circle; each later setStatus restyles that same
        // object, which is what the asserts on circle read.
        Circle circle = MapsStandIn.newCircle();
        circle.setVisible(true);
        halo.setCircle(circle);
        assertTrue(halo.isShown());
        halo.setStatus(TripStatus.LOADING);
        assertEquals(0x0D035C8A, circle.getStrokeColor());
        assertEquals(0x4D035C8A, circle.getFillColor());
        assertEquals(Arrays.asList(new Dash(10 * density), new Gap(10 * density)), circle.getStrokePattern());
        // DONE changes the fill and clears the dash pattern, leaving a solid stroke.
        halo.setStatus(TripStatus.DONE);
        assertEquals(0x4D000000, circle.getFillColor());
        assertNull(circle.getStrokePattern());
        halo.setStatus(TripStatus.ERROR);
        assertEquals(0x0DFF0000, circle.getStrokeColor());

        // clear() hides and forgets the circle, and the next createCircleOptions is back to the
        // default stroke, so no status carries over.
        halo.clear();
        assertFalse(circle.isVisible());
        assertFalse(halo.isShown());
        assertEquals(0x0DFF7F00, halo.createCircleOptions(point).getStrokeColor());
    }

    @Test
    public void infoWindowShowsSightingsAndMapPointsOnly() throws Exception {
        VehicleInfoWindowAdapter adapter = new VehicleInfoWindowAdapter(context);
        Marker marker = MapsStandIn.newMarker();
        marker.setTitle("99 UBC");
        marker.setSnippet("Updated 10:28:42 PM [7116]");
        marker.setTag(bus("WEST", 0));
        // A null getInfoWindow leaves the map's default frame, with getInfoContents supplying the
        // body.
        assertNull(adapter.getInfoWindow(marker));
        View window = adapter.getInfoContents(marker);
        assertEquals("99 UBC", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals("Updated 10:28:42 PM [7116]", ((TextView) window.findViewById(R.id.snippet)).getText().toString());
        // The disclosure row is hidden for a bus, shown for a StopDetails tag, and any other tag
        // gets no contents at all.
        assertEquals(View.GONE, window.findViewById(R.id.disclosure).getVisibility());

        marker.setTag(new StopDetails());
        assertEquals(View.VISIBLE, adapter.getInfoContents(marker).findViewById(R.id.disclosure).getVisibility());
        marker.setTag("other");
        assertNull(adapter.getInfoContents(marker));
    }

    @Test
    public void searchFieldTogglesRapidFiltersAndDimsWhenUnfocused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchField field = new SearchField(activity, null);
        activity.setContentView(field);
        field.setText("99");
        // Traced: "99" becomes "N99" after filterRapid, "R99" after filterNonRapid, and a second
        // filterNonRapid gives back "99"; on empty text filterRapid leaves just "N".
        field.filterRapid();
        assertEquals("N99", field.getText().toString());
        field.filterNonRapid();
        assertEquals("R99", field.getText().toString());
        field.filterNonRapid();
        assertEquals("99", field.getText().toString());
        field.setText("");
        field.filterRapid();
        assertEquals("N", field.getText().toString());

        assertTrue(field.requestFocus());
        assertEquals(1f, field.getAlpha(), 0);
        // Back before the IME takes focus away, and the unfocused field dims to 0.65.
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(field.isFocused());
        assertEquals(0.65f, field.getAlpha(), 0);
    }
}
