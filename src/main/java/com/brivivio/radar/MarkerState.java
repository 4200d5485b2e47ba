/*
 * Three marker display states; the enum holds no fields or behaviour.
 */
package com.brivivio.radar;

public enum MarkerState {
    SELECTED,
    UNSELECTED,
    DIMMED
}
