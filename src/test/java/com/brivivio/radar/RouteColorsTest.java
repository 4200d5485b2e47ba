/*
 * Checks that RouteColors maps old route numbers to rapid-bus names whatever their leading zeros,
 * leaves other routes alone, and reports the rapid-bus cutoff as passed.
 */
package com.brivivio.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RouteColorsTest {

    @Test
    public void renamedRoutesGiveTheirRapidBusNamesWhateverTheirLeadingZeros() {
        assertEquals("R5", RouteColors.getRapidBusRoute("095"));
        assertEquals("R1", RouteColors.getRapidBusRoute("96"));
        assertEquals("R4", RouteColors.getRapidBusRoute("043"));
        assertTrue(RouteColors.containsRoute("95"));
    }

    @Test
    public void otherRoutesAreNotRenamed() {
        // Only the listed numbers are renamed: "099", an already renamed "R5" and "950", which
        // merely starts with 95, all give null.
        assertNull(RouteColors.getRapidBusRoute("099"));
        assertNull(RouteColors.getRapidBusRoute("R5"));
        assertNull(RouteColors.getRapidBusRoute("950"));
        assertFalse(RouteColors.containsRoute("9"));
    }

    @Test
    public void rapidBusHasLaunched() {
        assertTrue(RouteColors.isPastCutoff());
    }
}
