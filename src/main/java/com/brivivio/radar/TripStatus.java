/*
 * Four trip states; StopHaloOverlay picks its halo colour and dash pattern from them.
 */
package com.brivivio.radar;

public enum TripStatus {
    SCHEDULED,
    LOADING,
    DONE,
    ERROR
}
