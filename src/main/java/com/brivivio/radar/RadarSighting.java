/*
 * A Sighting subtype that adds no fields or behaviour of its own.
 */
package com.brivivio.radar;

public class RadarSighting extends Sighting {
}
