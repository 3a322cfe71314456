/*
 * Wraps one H3 cell index, a 64-bit long, with its resolution, and hands all hashing to one H3Core
 * loaded once when the class initializes. Callers cannot use the private constructor, so cells
 * come from encode (longitude, latitude, resolution), decode (string or bits), getParent or
 * getChildren. The cell's boundary polygon is built on the first call to asFeatureGeometry and
 * then cached; getBounds goes through it too. Equality and hashCode use only the bits.
 */
package com.pb.lisdk.grid.h3;

import com.google.common.base.Preconditions;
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
import com.uber.h3core.H3Core;
import com.uber.h3core.util.GeoCoord;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@PublicAPI
public class H3 implements IGridCell, Serializable {
  private static final SpatialInfo SPATIAL_INFO;
  private static final H3Core H3_CORE;

  static {
    SPATIAL_INFO = SpatialInfo.create(CoordSysConstants.longLatWGS84);
    try {
      // H3Core.newInstance loads the native library. A failure is rethrown unchecked, so class
      // initialization fails and no H3 can be created.
      H3_CORE = H3Core.newInstance();
    } catch (IOException e) {
      throw new RuntimeException("Unable to load Uber H3 library", e);
    }
  }

  private final long m_bits;
  private final int m_resolution;
  /**
   * Cached boundary polygon: null until asFeatureGeometry first builds it, then reused on later
   * calls.
   */
  private IFeatureGeometry m_geometry = null;

  private H3(long bits, int resolution) {
    m_bits = bits;
    m_resolution = resolution;
  }

  /**
   * Gets the opaque hash bits.
   */
  public long getBits() {
    return m_bits;
  }

  /**
   * Gets the size / resolution of this grid cell on a scale of 1 to 15.
   */
  public int getResolution() {
    return m_resolution;
  }

  /**
   * Returns the H3 hash as a string.
   */
  @Override
  public String getHash() {
    return H3_CORE.h3ToString(m_bits);
  }

  /**
   * Gets the rectangular bounds of this grid cell.
   */
  @Override
  public Envelope getBounds() {
    // Derived from the cached polygon, so the first call to getBounds also builds and stores the
    // geometry.
    return asFeatureGeometry().getEnvelope();
  }

  /**
   * Returns the boundary of the H3 hash as FeatureGeometry.
   */
  @Override
  public IFeatureGeometry asFeatureGeometry() {
    if (m_geometry == null) {
      List<GeoCoord> coords = H3_CORE.h3ToGeoBoundary(m_bits);
      // Capacity is one more than the vertex count because the first vertex is added again at the
      // end to close the ring.
      IDirectPositionList dpa = new XYDirectPositionArray(coords.size() + 1);
      for (GeoCoord coord : coords) {
        // H3 returns latitude/longitude pairs; they are stored as x = longitude and y = latitude
        // to match the WGS84 long/lat coordinate system.
        dpa.add(coord.lng, coord.lat);
      }
      dpa.add(coords.get(0).lng, coords.get(0).lat);
      // The closed ring becomes a single-ring MultiPolygon in SPATIAL_INFO.
      m_geometry = new MultiPolygon(SPATIAL_INFO, new LineString(SPATIAL_INFO, dpa));
    }
    return m_geometry;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    H3 h3 = (H3) o;
    // Only the bits are compared. m_resolution plays no part, and decode reads it back from the
    // bits anyway.
    return m_bits == h3.m_bits;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(m_bits);
  }


  /*
   * Creation.
   */

  public static H3 encode(double longitude, double latitude, int resolution) {
    // All bounds are checked before geoToH3 is called. Resolution 0 is rejected here, although
    // decode(long) accepts any index that h3IsValid passes.
    Preconditions.checkArgument(longitude >= -180, "Specified longitude must be >= -180");
    Preconditions.checkArgument(longitude <= 180, "Specified longitude must be <= 180");
    Preconditions.checkArgument(latitude >= -90, "Specified latitude must be >= -90");
    Preconditions.checkArgument(latitude <= 90, "Specified latitude must be <= 90");
    Preconditions.checkArgument(resolution > 0, "Specified resolution must be > 0");
    Preconditions.checkArgument(resolution <= 15, "Specified resolution must be <= 15");

    // H3Core takes latitude first, the opposite of this method's parameter order.
    long bits = H3_CORE.geoToH3(latitude, longitude, resolution);
    return new H3(bits, resolution);
  }

  public static H3 decode(String hash) {
    Preconditions.checkArgument(StringUtils.isNotEmpty(hash), "Specified hash cannot be null or empty");
    try {
      // Parsed hex bits still go through decode(long), so a string that parses but is not a valid
      // index fails there with an IllegalArgumentException.
      return decode(H3_CORE.stringToH3(hash));
    }
    catch (NumberFormatException e) {
      // A non-hex string makes stringToH3 throw NumberFormatException; it is rethrown as
      // IllegalArgumentException, the same type Preconditions uses for other bad input.
      throw new IllegalArgumentException("Invalid hash: " + hash);
    }
  }

  public static H3 decode(long bits) {
    Preconditions.checkArgument(H3_CORE.h3IsValid(bits), "Invalid H3 address: " + bits);
    return new H3(bits, H3_CORE.h3GetResolution(bits));
  }


  /*
   * Public.
   */

  public H3 getParent(int resolution) {
    Preconditions.checkArgument(resolution > 0, "Specified resolution must be > 0");
    // The parent must be strictly coarser. For example, a resolution-9 cell accepts 1 through 8.
    Preconditions.checkArgument(resolution < m_resolution, "Specified resolution must be < " + m_resolution);

    return new H3(H3_CORE.h3ToParent(m_bits, resolution), resolution);
  }

  public List<H3> getChildren(int resolution) {
    Preconditions.checkArgument(resolution > m_resolution, "Specified resolution must be > " + m_resolution);
    Preconditions.checkArgument(resolution <= 15, "Specified resolution must be <= 15");

    // Each resolution step finer multiplies the child count by about seven, so a target far below
    // this cell's resolution yields a very large list.
    List<Long> children = H3_CORE.h3ToChildren(m_bits, resolution);
    List<H3> result = new ArrayList<>(children.size());
    for (long c : children) result.add(new H3(c, resolution));
    return result;
  }

}
