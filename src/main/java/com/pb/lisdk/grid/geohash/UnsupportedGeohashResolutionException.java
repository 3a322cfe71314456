package com.pb.lisdk.grid.geohash;

import java.text.DecimalFormat;

/**
 * Represents an attempt to use a resolution (coarseness) which is not supported.
 * 
 */
public final class UnsupportedGeohashResolutionException extends RuntimeException {
  /**
   * The "#" pattern is widened to five fraction digits in the static block, so 0.0001 prints
   * instead of rounding to 0.
   */
  private static final DecimalFormat df = new DecimalFormat("#");

  static {
    df.setMaximumFractionDigits(5);
  }

  public UnsupportedGeohashResolutionException(double resolution) {
    // The text assumes the caller only throws this when the needed length would exceed 12.
    // DecimalFormat is not thread-safe, so each message is formatted by a copy of df.
    super("Geohash length for resolution " + ((DecimalFormat) df.clone()).format(resolution) + " is more than 12.");
  }
}
