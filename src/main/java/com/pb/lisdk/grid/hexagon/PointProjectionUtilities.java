package com.pb.lisdk.grid.hexagon;

/**
 * Spherical Mercator projection and cell sizes of the hexagon grid.
 */
final class PointProjectionUtilities {
  /**
   * Half the Web Mercator world width in meters.
   */
  static final double BASE = 20037508.34;

  private PointProjectionUtilities() {}

  /**
   * Projected position in meters, or a position on the hexagon grid.
   */
  static final class XY {
    public double x;
    public double y;

    XY(final double x, final double y) {
      this.x = x;
      this.y = y;
    }
  }

  /**
   * Longitude and latitude in degrees.
   */
  static final class Loc {
    public double lon;
    public double lat;

    Loc(final double lon, final double lat) {
      this.lon = lon;
      this.lat = lat;
    }
  }

  static XY loc2xy(final double lon, final double lat) {
    double x = lon * BASE / 180;
    // This gives Mercator northing in degrees, which is then scaled by BASE / 180 like x; xy2loc
    // is its inverse.
    double y = Math.log(Math.tan((90 + lat) * Math.PI / 360)) / (Math.PI / 180);
    return new XY(x, y * BASE / 180);
  }

  static Loc xy2loc(final double x, final double y) {
    double lon = (x / BASE) * 180;
    double t = (y / BASE) * 180;
    double lat = 180 / Math.PI * (2 * Math.atan(Math.exp(t * Math.PI / 180)) - Math.PI / 2);
    return new Loc(lon, lat);
  }

  /**
   * @return the size unit of the hexagons at the given level; HexJS passes the cell level + 2
   */
  static double calcHexSize(final int level) {
    // A level-0 cell passes 2, giving BASE / 27, about 742130 m.
    return BASE / Math.pow(3, level + 1);
  }
}
