/*
 * Maps a longitude/latitude to a square grid cell and maps a cell string back to the cell's degree
 * bounds. The point is projected onto a square plane. encode and decode then repeat the same
 * quadrant halving, one character per level, starting from the full ±MAX_METERS square. At the
 * end, the final cell corners are converted back to degrees. A Square holds only its string and
 * degree bounds, and its equality depends on the string alone.
 */
package com.pb.lisdk.grid.square;

import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.Envelope;
import com.mapinfo.midev.geometry.IFeatureGeometry;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.Rectangle;
import com.mapinfo.midev.util.DoubleRect;
import com.mapinfo.midev.util.PublicAPI;
import com.pb.lisdk.grid.IGridCell;

import java.io.Serializable;

import static com.google.common.base.Preconditions.checkArgument;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;

/**
 * Square geohash using Z-curve to encode latitude/longitude coordinates.
 */
@PublicAPI
public final class Square
        implements IGridCell, Serializable
{
  /**
   * Shared by every cell for its envelope and rectangle. It is assigned in the static block at the
   * end of the class.
   */
  private static final SpatialInfo SPATIAL_INFO;
  /**
   * Half the side of the level-0 square in projected units. longitudeToX(180) returns exactly this
   * value, so longitudes ±180 land on the square's edges.
   */
  private static final double MAX_METERS = 20037508.342789244;
  /**
   * Holds degrees, not projected units; encode and decode convert the corners back before
   * construction.
   */
  private final DoubleRect m_bounds;
  private final String m_hash;

  private Square(String hash,
                 DoubleRect bounds)
  {
    m_bounds = bounds;
    m_hash = hash;
  }

  @Override
  public String getHash()
  {
    return m_hash;
  }

  @Override
  public Envelope getBounds()
  {
    // A new Envelope is built on each call, so callers never share one instance.
    return new Envelope(m_bounds, SPATIAL_INFO);
  }

  @Override
  public IFeatureGeometry asFeatureGeometry()
  {
    return new Rectangle(SPATIAL_INFO,
                         new DirectPosition(m_bounds.getMinX(),
                                            m_bounds.getMinY()),
                         new DirectPosition(m_bounds.getMaxX(),
                                            m_bounds.getMaxY()));
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Square square = (Square) o;

    // Bounds are ignored here: a cell from encode and one from decode with the same string compare
    // equal, matching hashCode below.
    return m_hash.equals(square.m_hash);

  }

  @Override
  public int hashCode()
  {

    return m_hash.hashCode();
  }

  /**
   * Encode the specified latitude and longitude using the specified number of levels.
   *
   * @param longitude in the range [-180, 180].
   * @param latitude  in the range [-90, 90].
   * @param level     the number of levels of precision in the range [1, 23].
   * @return the square.
   */
  public static Square encode(double longitude,
                              double latitude,
                              int level)
  {
    checkArgument(longitude >= -180.0, "Specified longitude must be >= -180");
    checkArgument(longitude <= 180.0, "Specified longitude must be <= 180");
    checkArgument(latitude >= -90.0, "Specified latitude must be >= -90");
    checkArgument(latitude <= 90.0, "Specified latitude must be <= 90");
    checkArgument(level > 0, "Specified level must be > 0");
    checkArgument(level <= 23, "Specified level must be <= 23");

    // Both coordinates are moved into the same projected units so that one square can be halved
    // evenly on both axes.
    double x = longitudeToX(longitude);
    double y = latitudeToY(latitude);

    double minX = -MAX_METERS;
    double minY = -MAX_METERS;
    double maxX = MAX_METERS;
    double maxY = MAX_METERS;
    




    StringBuilder result = new StringBuilder(level);

    char c;
    double newMinX;
    double newMinY;
    double newMaxX;
    double newMaxY;

    // Each pass halves both axes and keeps the quadrant holding the point. For example, encode(90,
    // 10, 1) gives x = MAX_METERS/2 > 0 and y > 0, so the result is "1", spanning longitude 0 to
    // 180.
    for (int n = 0; n < level; ++n)
    {
      double middleX = (minX + maxX) / 2;
      double middleY = (minY + maxY) / 2;
      
      // The <= tests place a point lying exactly on a midline in the left or lower half, so (0, 0)
      // encodes as '2' at level 1.
      if (x <= middleX)
      {
        if (y <= middleY)
        {
          c = '2';
          newMinX = minX;
          newMinY = minY;
                    
          newMaxX = middleX;
          newMaxY = middleY;
        }
        else
        {
          c = '0';
          newMinX = minX;
          newMinY = middleY;

          newMaxX = middleX;
          newMaxY = maxY;
        }
      }
      else
      {
        if (y <= middleY)
        {
          c = '3';
          newMinX = middleX;
          newMinY = minY;

          newMaxX = maxX;
          newMaxY = middleY;
        }
        else
        {
          c = '1';
          newMinX = middleX;
          newMinY = middleY;

          newMaxX = maxX;
          newMaxY = maxY;
        }
      }

      result.append(c);

      minX = newMinX;
      minY = newMinY;

      maxX = newMaxX;
      maxY = newMaxY;
    }
    
    // Only the last cell's corners are converted back, so the bounds are the level-n cell, not the
    // input point.
    DoubleRect bounds = new DoubleRect();
    bounds.setMinX(xToLongitude(minX));
    bounds.setMinY(yToLatitude(minY));
    bounds.setMaxX(xToLongitude(maxX));
    bounds.setMaxY(yToLatitude(maxY));

    return new Square(result.toString(), bounds);
  }

  /**
   * Decode the specified Square.
   *
   * @param hash the hash to decode
   * @return the square.
   */
  public static Square decode(String hash)
  {
    // Null and empty strings are rejected. Unlike encode, there is no upper limit on length, so
    // each character adds one level.
    checkArgument(isNotEmpty(hash), "Specified hash cannot be null or empty");

    double minX = -MAX_METERS;
    double minY = -MAX_METERS;
    double maxX = MAX_METERS;
    double maxY = MAX_METERS;

    double newMinX;
    double newMinY;
    double newMaxX;
    double newMaxY;
    
    for (int n = 0, levels = hash.length(); n < levels; ++n)
    {
      char c = hash.charAt(n);

      double midX = (minX + maxX) / 2.0;
      double midY = (minY + maxY) / 2.0;

      // These quadrant letters must stay identical to the ones in encode, or decoded bounds will
      // not contain encoded points.
      switch (c)
      {
        case '0':
          newMinX = minX;
          newMinY = midY;

          newMaxX = midX;
          newMaxY = maxY;
          break;
        case '1':
          newMinX = midX;
          newMinY = midY;

          newMaxX = maxX;
          newMaxY = maxY;
          break;
        case '2':
          newMinX = minX;
          newMinY = minY;

          newMaxX = midX;
          newMaxY = midY;
          break;
        case '3':
          newMinX = midX;
          newMinY = minY;

          newMaxX = maxX;
          newMaxY = midY;
          break;
        default:
          // Any character other than 0 to 3 aborts the decode; no partial result is returned.
          throw new IllegalArgumentException("Invalid character in hash: " + c);
      }

      minX = newMinX;
      minY = newMinY;

      maxX = newMaxX;
      maxY = newMaxY;
    }

    DoubleRect bounds = new DoubleRect();
    bounds.setMinX(xToLongitude(minX));
    bounds.setMinY(yToLatitude(minY));
    bounds.setMaxX(xToLongitude(maxX));
    bounds.setMaxY(yToLatitude(maxY));

    return new Square(hash, bounds);
  }

  private static double longitudeToX(double longitude)
  {
    return (longitude * MAX_METERS) / 180.0;
  }

  private static double latitudeToY(double latitude)
  {
    // At latitude -90, tan(0) is 0 and the log gives negative infinity. At 90, the result far
    // exceeds MAX_METERS. In both cases, encode's comparisons push the point into the bottom or
    // top edge cell.
    double v = Math.log(Math.tan((90.0 + latitude) * Math.PI / 360.0)) / 0.017453292519943295;
    return (v * MAX_METERS) / 180.0;
  }

  private static double xToLongitude(double x)
  {
    return (x / MAX_METERS) * 180.0;
  }

  private static double yToLatitude(double y)
  {
    double mercator = (y / MAX_METERS) * 180.0;
    // This is the inverse of latitudeToY. Grid edges at ±MAX_METERS map to finite latitudes short
    // of the poles, so no cell bound reaches ±90.
    return (180.0 / Math.PI) * (2.0 * Math.atan(Math.exp(mercator * Math.PI / 180.0)) - Math.PI / 2.0);
  }

  static
  {
    SPATIAL_INFO = SpatialInfo.create(CoordSysConstants.longLatWGS84);
  }
}
