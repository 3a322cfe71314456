package com.pb.lisdk.grid.geohash;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Utility class to compute scale level or geohash length given real world scale needed by an application.
 *
 */
public final class GeoHashScale {
  /**
   * Entries are ordered by descending scale; getHashLength relies on this order and returns the
   * first entry whose scale is at or below the requested resolution.
   */
  private static final List<Pair<Integer, Double>> DEFAULT_LENGTH_TO_SCALE_MAP =
      Arrays.asList(new ImmutablePair<>(2, 19000.0),
                    new ImmutablePair<>(3, 2400.0),
                    new ImmutablePair<>(4, 600.0),
                    new ImmutablePair<>(5, 80.0),
                    new ImmutablePair<>(6, 10.0),
                    new ImmutablePair<>(7, 2.0),
                    new ImmutablePair<>(8, 0.3),
                    new ImmutablePair<>(9, 0.006));

  /**
   * Get geohash length for a specified resolution in meters
   * 
   * @param resolution A number representing grid resolution in meters
   * @return int Returns the length of the geohash
   */
  public static int getHashLength(double resolution) {
    // Stays 0 only if the list is empty, so the fallback would then be length 1.
    int lastLength = 0;
    for (Pair<Integer, Double> entry : DEFAULT_LENGTH_TO_SCALE_MAP) {
      Double resolutionAtLevel = entry.getValue();
      if (resolutionAtLevel <= resolution) {
        return entry.getKey();
      }
      lastLength = entry.getKey();
    }
    // Reached only when the resolution is finer than every entry, e.g. 0.001 gives 9 + 1 = 10.
    return lastLength + 1;
  }

}
