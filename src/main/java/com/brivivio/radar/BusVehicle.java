package com.brivivio.radar;

public class BusVehicle extends Vehicle {
  private int tripId;

  /**
   * The pattern is not used.
   *
   * @param pattern The pattern provided by TransLink for the bus.
   */
  public void setPattern(String pattern) {
  }

  public int getTripId() {
    return tripId;
  }

  public void setTripId(int tripId) {
    this.tripId = tripId;
  }

  // The number without leading zeros.
  @Override
  public String getKind() {
    // (?!$) keeps a final zero, so "000" becomes "0" and "099" becomes "99".
    return number.replaceFirst("^0+(?!$)", "");
  }
}
