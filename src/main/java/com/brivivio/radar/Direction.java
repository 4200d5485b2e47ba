/*
 * Compass direction of a sighting, with UNKNOWN as the fallback.
 */
package com.brivivio.radar;

public enum Direction {
    UNKNOWN,
    NORTH,
    SOUTH,
    WEST,
    EAST
}
