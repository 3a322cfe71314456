/*
 * Models a cell of a hexagon grid in longitude and latitude. Encoding a point projects it to
 * spherical Mercator meters with PointProjectionUtilities, turns the projected point into an
 * integer position on a skewed grid for the level, and lets fromXY build the hash and the center
 * from that position. The box form asks HexJS for every position in a rectangle and passes each to
 * fromXY. Cells are immutable, and equality and hashing use only the hash. The outline is rebuilt
 * from the center and level on every call, and the bounds come from that outline.
 */
package com.pb.lisdk.grid.hexagon;

import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.geometry.Envelope;
import com.mapinfo.midev.geometry.IDirectPositionList;
import com.mapinfo.midev.geometry.IFeatureGeometry;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.LineString;
import com.mapinfo.midev.geometry.impl.MultiPolygon;
import com.mapinfo.midev.geometry.impl.XYDirectPositionArray;
import com.mapinfo.midev.util.PublicAPI;
import com.pb.lisdk.grid.IGridCell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Preconditions.checkArgument;

/**
 * GeoHex v3 hexagon grid cell.
 */
@PublicAPI
public final class Hexagon implements IGridCell, Serializable {
  private static final SpatialInfo SPATIAL_INFO = SpatialInfo.create(CoordSysConstants.longLatWGS84);
  private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
  /**
   * tan 30°, about 0.577: the slope of the grid's skewed axes in projected meters.
   */
  private static final double K = Math.tan(Math.PI / 6);

  /**
   * Two letters followed by one digit per level, so level + 2 characters.
   */
  private final String m_hash;
  private final int m_level;
  private final double m_centerLongitude;
  private final double m_centerLatitude;
  /**
   * Whole-number grid positions, kept as fromXY received them, including on seam cells where the
   * hash is built from the swapped pair.
   */
  private final double m_projectedX;
  private final double m_projectedY;

  private Hexagon(String hash, int level, double centerLongitude, double centerLatitude, double projectedX,
                  double projectedY) {
    m_hash = hash;
    m_level = level;
    m_centerLongitude = centerLongitude;
    m_centerLatitude = centerLatitude;
    m_projectedX = projectedX;
    m_projectedY = projectedY;
  }

  /**
   * Gets the level of this cell on a scale of 0 to 15; the hash has level + 2 characters.
   */
  public int getLevel() {
    return m_level;
  }

  public double getCenterLongitude() {
    return m_centerLongitude;
  }

  public double getCenterLatitude() {
    return m_centerLatitude;
  }

  /**
   * Gets the x position of this cell on the hexagon grid of its level.
   */
  public double getProjectedX() {
    return m_projectedX;
  }

  /**
   * Gets the y position of this cell on the hexagon grid of its level.
   */
  public double getProjectedY() {
    return m_projectedY;
  }

  @Override
  public String getHash() {
    return m_hash;
  }

  @Override
  public Envelope getBounds() {
    // Computed from a fresh outline on each call, so every call does six projections.
    return asFeatureGeometry().getEnvelope();
  }

  /**
   * Returns the six-cornered outline of the cell as FeatureGeometry.
   */
  @Override
  public IFeatureGeometry asFeatureGeometry() {
    // height is √3 · size. The left and right corners lie 2·size from the center on its row, and
    // the other four lie size away in x and height above or below. This gives a hexagon with flat
    // top and bottom, 4·size wide. Each corner is projected back to degrees.
    double size = PointProjectionUtilities.calcHexSize(m_level + 2);
    double height = Math.tan(Math.PI / 3) * size;
    PointProjectionUtilities.XY center = PointProjectionUtilities.loc2xy(m_centerLongitude, m_centerLatitude);
    double[] xs = {center.x - 2 * size, center.x - size, center.x + size, center.x + 2 * size, center.x + size,
                   center.x - size};
    double[] ys = {center.y, center.y + height, center.y + height, center.y, center.y - height, center.y - height};

    // Room for six corners plus the closing repeat of the first.
    IDirectPositionList dpa = new XYDirectPositionArray(xs.length + 1);
    for (int i = 0; i < xs.length; i++) {
      PointProjectionUtilities.Loc corner = PointProjectionUtilities.xy2loc(xs[i], ys[i]);
      dpa.add(corner.lon, corner.lat);
    }
    // Repeats the first corner so the ring is closed.
    dpa.add(dpa.get(0).x, dpa.get(0).y);
    return new MultiPolygon(SPATIAL_INFO, new LineString(SPATIAL_INFO, dpa));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Only the hash is compared; the level need not be, since the hash length already fixes it.
    return m_hash.equals(((Hexagon) o).m_hash);
  }

  @Override
  public int hashCode() {
    return m_hash.hashCode();
  }


  /*
   * Creation.
   */

  public static Hexagon encode(double longitude, double latitude, int level) {
    // Each check throws IllegalArgumentException through Guava's checkArgument. The tests expect
    // this for a longitude of 180.5, a latitude of 90.5 and level 16.
    checkArgument(longitude >= -180, "Specified longitude must be >= -180");
    checkArgument(longitude <= 180, "Specified longitude must be <= 180");
    checkArgument(latitude >= -90, "Specified latitude must be >= -90");
    checkArgument(latitude <= 90, "Specified latitude must be <= 90");
    checkArgument(level >= 0, "Specified level must be >= 0");
    checkArgument(level <= 15, "Specified level must be <= 15");

    // unitX and unitY are the lengths of one grid step along the two skewed axes at this level.
    double size = PointProjectionUtilities.calcHexSize(level + 2);
    double unitX = 6 * size;
    double unitY = 6 * size * K;
    PointProjectionUtilities.XY xy = PointProjectionUtilities.loc2xy(longitude, latitude);
    // posX and posY express the projected point in the skewed basis, where hexagon centers fall on
    // whole numbers. fromXY inverts these two equations.
    double posX = (xy.x + xy.y / K) / unitX;
    double posY = (xy.y - K * xy.x) / unitY;
    // x0 and y0 are the lower corner of the unit rhombus that holds the point, and qx and qy are
    // its offsets in [0, 1). By default each axis is rounded on its own.
    double x0 = Math.floor(posX);
    double y0 = Math.floor(posY);
    double qx = posX - x0;
    double qy = posY - y0;
    double x = Math.round(posX);
    double y = Math.round(posY);

    // In these two triangles the nearest hexagon is a diagonal corner, which rounding each axis on
    // its own would miss. For qx = 0.7 and qy = 0.4, all three tests hold (0.4 > 0.3, 0.4 < 1.4,
    // 0.4 > 0.35), giving (x0+1, y0+1) where rounding gives (x0+1, y0). For qx = 0.3 and qy = 0.6,
    // the second branch gives (x0, y0) where rounding gives (x0, y0+1).
    if (qy > -qx + 1 && qy < 2 * qx && qy > qx / 2) {
      x = x0 + 1;
      y = y0 + 1;
    } else if (qy < -qx + 1 && qy > 2 * qx - 1 && qy < qx / 2 + 0.5) {
      x = x0;
      y = y0;
    }

    // The position is passed through HexJS.adjustXY for this level before the cell is built from
    // it.
    PointProjectionUtilities.XY adjusted = HexJS.adjustXY(x, y, level);
    return fromXY(adjusted.x, adjusted.y, level);
  }

  /**
   * @param buffer true to grow the box by half its width and height on each side
   * @return all hexagons at the given level that cover the box; minX greater than maxX marks a
   *         box across the antimeridian
   */
  public static List<Hexagon> encode(double minX, double minY, double maxX, double maxY, int level,
                                     boolean buffer) {
    List<Hexagon> result = new ArrayList<>();
    // The buffer flag reaches HexJS as the number 1 or 0.
    for (PointProjectionUtilities.XY xy : HexJS.getXYListByRect(minX, minY, maxX, maxY, level, buffer ? 1 : 0)) {
      result.add(fromXY(xy.x, xy.y, level));
    }
    return result;
  }

  private static Hexagon fromXY(double x, double y, int level) {
    double size = PointProjectionUtilities.calcHexSize(level + 2);
    double unitX = 6 * size;
    double unitY = 6 * size * K;
    // This solves the two equations in encode for the projected center. Adding K·(x + y/K) =
    // X·unitX to y − K·x = Y·unitY gives 2y = K·X·unitX + Y·unitY.
    double centerY = (K * x * unitX + y * unitY) / 2;
    double centerX = (centerY - y * unitY) / K;
    PointProjectionUtilities.Loc center = PointProjectionUtilities.xy2loc(centerX, centerY);

    // Remainders of x and y, from which the digits of the code are taken.
    double[] rest = {x, y};
    // A cell on the seam lies on the antimeridian; its code is taken from the swapped position.
    if (Math.abs(x - y) == Math.pow(3, level + 2)) {
      // A seam cell's center is set to -180. At level 2, 3^4 = 81, and the test position (-31, 50)
      // differs by 81, so it is a seam cell. Since x < y there, no swap happens.
      center.lon = -180;
      if (x > y) {
        rest = new double[]{y, x};
      }
    }

    // For each axis there are level + 3 digits, with place values 3^(level+2) down to 1. The rule
    // gives 2 and subtracts p when the remainder is at least ceil(p/2), gives 0 and adds p when it
    // is at most -ceil(p/2), and otherwise gives 1. So digit − 1 is a balanced-ternary digit. For
    // level 0, x = 5 gives 2,0,0 (9 − 3 − 1) and y = -2 gives 1,0,2 (0 − 3 + 1).
    int[][] digits = new int[2][level + 3];
    for (int i = 0; i <= level + 2; i++) {
      double p = Math.pow(3, level + 2 - i);
      double half = Math.ceil(p / 2);
      for (int j = 0; j < 2; j++) {
        if (rest[j] >= half) {
          digits[j][i] = 2;
          rest[j] -= p;
        } else if (rest[j] <= -half) {
          digits[j][i] = 0;
          rest[j] += p;
        } else {
          digits[j][i] = 1;
        }
      }
    }

    int[] digitsX = digits[0];
    int[] digitsY = digits[1];
    // Only for seam cells or cells whose center longitude is 0 or more: when the next two digits
    // match on both axes, a leading pair (2,1) becomes (1,2) and (1,0) becomes (0,1). For (5, -2)
    // the second digits differ (0 and 2), so nothing changes.
    if (center.lon == -180 || center.lon >= 0) {
      boolean tailsEqual = digitsX[1] == digitsY[1] && digitsX[2] == digitsY[2];
      if (digitsX[0] == 2 && digitsY[0] == 1 && tailsEqual) {
        digitsX[0] = 1;
        digitsY[0] = 2;
      } else if (digitsX[0] == 1 && digitsY[0] == 0 && tailsEqual) {
        digitsX[0] = 0;
        digitsY[0] = 1;
      }
    }

    // Each pair of axis digits gives 3·dx + dy, from 0 to 8. The first three pairs form a decimal
    // number, which becomes two letters as quotient and remainder by 30. The other pairs are
    // appended as digits. For (5, -2) at level 0 the pairs give 7, 0 and 2, so first = 702; 702/30
    // = 23 and 702%30 = 12 give "XM", as HexagonTest expects.
    int first = 0;
    StringBuilder tail = new StringBuilder(level);
    for (int i = 0; i < digitsX.length; i++) {
      int digit = 3 * digitsX[i] + digitsY[i];
      if (i < 3) {
        first = first * 10 + digit;
      } else {
        tail.append(digit);
      }
    }
    String hash = "" + ALPHABET[first / 30] + ALPHABET[first % 30] + tail;

    return new Hexagon(hash, level, center.lon, center.lat, x, y);
  }
}
