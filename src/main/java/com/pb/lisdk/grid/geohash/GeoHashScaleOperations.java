package com.pb.lisdk.grid.geohash;

import com.mapinfo.midev.geometry.Envelope;

/**
 * Utility class for computing the following:
 * 
 * 1. What is scale of each part of the world with respect to longitude and latitude
 * 2. What length of a geohash of a point is needed to cover an area of given width and height
 * 3. For a specified set of four longitude latitude values, what is the largest common geohash that can cover those four points
 *
 */
public final class GeoHashScaleOperations {
  private static final int MAP_WIDTH = 256;
  private static final int MAX_HASH_LENGTH = 12;

  // Earth's equatorial circumference. Unit is in meters
  private static final double EQUATORIAL_CIRCUMFERENCE_IN_METER = 40075016.7;

  // Earth's meridional circumference. Unit is in meters
  private static final double MERIDIONAL_CIRCUMFERENCE_IN_METER = 40_008_000.00;

  /**
   * Get resolution in meter for a given hash length of a latitude
   *
   * @param length A number representing length of a geohash
   * @param latDeg A number representing latitude
   * @return double Returns the resolution in meter
   */
  public static double getResolution(int length, double latDeg) {
    double gridWidth = widthInMeters(length, latDeg); // longitude degree's meridian length at a latitude line varies as we travel from equator
                      // to north or south poles
    return gridWidth / MAP_WIDTH; // get resolution in meter assuming a map width of 256 pixels
  }

  /**
   * Get geo hash length to cover a bounding box in lat/lon
   * 
   * @param envelope A bounding box
   * @return int Returns the length of the geo hash to cover the bounding box
   */
  public static int hashLengthToCoverBoundingBox(Envelope envelope) {
    // A null or empty envelope yields 0, the same value as corners that split at the very first
    // bit.
    if (envelope == null || envelope.isEmpty()) {
      return 0;
    }

    return hashLengthToCoverBoundingBox(
                                         envelope.getLLX(),
                                         envelope.getLLY(),
                                         envelope.getURX(),
                                         envelope.getURY());
  }

  /**
   * Get geohash length to cover a bounding box in lat/lon. 
   * 
   * The lower left coordinates (x1, y1) and upper right coordinates (x2, y2) are inclusive.
   * 
   * Starting from the whole world, use binary search to find the geohashes which covers the lower left and upper right coordinates.
   * Binary search stops if the lower left and upper right coordinates fall on different sides of a split of a geobox.
   * 
   * @param x1 lower left x (longitude)
   * @param y1 lower left y (latitude)
   * @param x2 upper right x (longitude)
   * @param y2 upper right y (latitude)
   * @return int Returns the largest geo hash length that covers the bounding box
   */
  public static int hashLengthToCoverBoundingBox(double x1, double y1, double x2, double y2) {
    // binary searches to find out the largest hash length such that (x1,y1) and (x2, y2) both falls into
    // the same geobox at that hash length
    boolean isEven = true;
    // The search starts from the whole world; corners outside these ranges just keep falling into
    // the outermost halves.
    double minLat = -90;
    double maxLat = 90;
    double minLon = -180;
    double maxLon = 180;

    // each hash character holds five bits. Each iteration of the for loop represents a bit
    for (int bits = 0; bits < MAX_HASH_LENGTH * 5; bits++) {
      if (isEven) {
        // ith bit is longitude
        double mid = (minLon + maxLon) / 2;
        // A coordinate exactly on mid goes to the upper half, matching the inclusive lower bound
        // of each half.
        if (x1 >= mid) {
          if (x2 < mid) {
            // bits / 5 counts only completed characters, so a split inside the third character
            // (bits 10 to 14) yields length 2.
            return (bits / 5);
          }
          minLon = mid;
        } 
        else {
          if (x2 >= mid) {
            return (bits / 5);
          }
          maxLon = mid;
        }
      }
      else {
        // ith bit is latitude
        double mid = (minLat + maxLat) / 2;
        // Latitude tests y2 first while longitude tests x1 first; the result is the same because
        // both corners must land on one side.
        if (y2 >= mid) {
          if (y1 < mid) {
            return (bits / 5);
          }
          minLat = mid;
        }
        else {
          if (y1 >= mid) {
            return (bits / 5);
          }
          maxLat = mid;
        }
      } 
      // switch to the next bit, alternate longitude and latitude
      isEven = !isEven;
    }
    // Identical or nearly identical corners never separate, so the length is capped here.
    return MAX_HASH_LENGTH;
  }

  /**
   * Get the height (north-south distance) in degree of a geohash length, measured from center of the geobox
   * 
   * @param length A number representing the length of a geohash
   * @return double Returns the height (north-south distance) in degree
   */
  private static double heightInDegrees(int length) {
    // Odd lengths carry one more longitude bit than latitude bits; length 1 has 2 latitude bits,
    // so 180 / 2^2 = 45 degrees.
    double offset = (length%2 == 0) ? 0.0 : -1/2.0;
    return 180 / (Math.pow(2, 2.5 * length + offset));
  }

  /**
   * Get width (east-west) in degree of a geohash length, measured from center of the geobox
   *  
   * @param length A number representing length of a geohash
   * @return double Returns the width (east-west) in degree
   */
  private static double widthInDegrees(int length) {
    // Length 1 has 3 longitude bits, 180 / 2^2 = 45 degrees of 360 / 8; length 2 gives 180 / 2^4 =
    // 11.25.
    double offset = (length%2 == 0) ? -1.0 : -1/2.0;
    return 180 / (Math.pow(2, 2.5 * length + offset));
  }

  /**
   * Get the width in meters of a geohash length, measured from center of the geobox
   * 
   * @param length A number representing the length of a geohash
   * @return double Returns the width in meters
   */
  private static double widthInMeters(int length) {
    // 1 degree of longitude at the equator = equatorial circumference / 360

    double widthDegrees = widthInDegrees(length);
    // About 111319.5 meters per degree of longitude at the equator.
    final double oneDegreeInMeters = EQUATORIAL_CIRCUMFERENCE_IN_METER / 360;
    return oneDegreeInMeters * widthDegrees;
  }

  /**
   * Get the height in meters of a geohash length, measured from center of the geobox
   * 
   * @param length A number representing the length of a geohash
   * @return double Returns the height in meters
   */
  private static double heightInMeters(int length) {
    // On average along meridian, 1 degree of latitude = meridional circumference / 360

    double heightDegrees = heightInDegrees(length);
    // About 111133 meters per degree of latitude.
    final double oneDegreeInMeters = MERIDIONAL_CIRCUMFERENCE_IN_METER / 360;
    return oneDegreeInMeters * heightDegrees;
  }

  /**
   * Get width in meters of a geohash length at a latitude line, measured from center of the geobox. 
   * 
   * The north-south distance (height) remains constant at a latitude line as we vary longitude.
   * The east-west distance (width) changes as we vary latitude. It's largest on equator, smaller as we travel north.
   * If described in meter, scale of a 1 degree longitude is narrower as we travel north into the uninhabitable Artic Ocean
   * 
   * @param length A number representing length of a geohash
   * @param latDeg latitude
   * @return double Returns the width (east-west) in meters
   */
  private static double widthInMeters(int length, double latDeg) {
    double widthDegrees = widthInDegrees(length);
    double latRadian = latDeg * (Math.PI / 180); // convert to radians
    // The cosine shrinks width toward the poles, e.g. at 60 degrees a cell is half its equator
    // width; at plus or minus 90 it reaches about 0.
    return EQUATORIAL_CIRCUMFERENCE_IN_METER * Math.cos(latRadian) / 360 * widthDegrees; // assume sphere shaped earth (vs an oblate spheroid)
  }

}
