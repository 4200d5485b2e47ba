package com.brivivio.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RouteColorsTest {

    @Test
    public void renamedRoutesGiveTheirRapidBusNamesWhateverTheirLeadingZeros() {
        assertEquals("R5", RouteColors.getRouteColor("095"));
        assertEquals("R1", RouteColors.getRouteColor("96"));
        assertEquals("R4", RouteColors.getRouteColor("043"));
        assertTrue(RouteColors.containsRoute("95"));
    }

    @Test
    public void otherRoutesAreNotRenamed() {
        assertNull(RouteColors.getRouteColor("099"));
        assertNull(RouteColors.getRouteColor("R5"));
        assertNull(RouteColors.getRouteColor("950"));
        assertFalse(RouteColors.containsRoute("9"));
    }

    @Test
    public void rapidBusHasLaunched() {
        assertTrue(RouteColors.isPastCutoff());
    }
}
