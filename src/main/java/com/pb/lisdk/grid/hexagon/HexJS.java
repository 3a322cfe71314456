/*
 * Finds the projected hex-grid coordinates of every cell covering a longitude/latitude rectangle
 * at a given level. The rectangle can first be grown by half its size on each side. Hexagons are
 * then encoded at its four corners, and getXSteps and getYSteps count the cells along each side.
 * getXList and getYList walk the south, west, north and east sides, and an Edge decides whether
 * each walk starts half a cell off. mergeList then sorts the outline by column, fills each
 * column's vertical gaps and drops duplicates. The antimeridian is handled through hexagons whose
 * centre longitude is -180, longitude shifts of 360, and a full-world step count.
 */
package com.pb.lisdk.grid.hexagon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A hexagon grid creation algorithm ported from the HexJS JavaScript algorithm.
 *
 */
final class HexJS {
  private HexJS() {}

  /**
   * Result is a list of projected (x, y) cell coordinates, not hexagons; _buffer acts only as an
   * on/off flag, and its size is ignored.
   */
  public static List<PointProjectionUtilities.XY> getXYListByRect(final double _min_lon, final double _min_lat, final double _max_lon,
      final double _max_lat, final int _level, final double _buffer) {
    double h_base = PointProjectionUtilities.BASE;
    // Cells across the whole world at this level, used to spot a full-width box; level 0 gives 3^2
    // * 2 = 18.
    double base_steps = Math.pow(3, _level + 2) * 2;

    // Only the latitudes are put in order. A min longitude greater than the max marks a box that
    // crosses the antimeridian and must be kept as given.
    double min_lat = (_min_lat > _max_lat) ? _max_lat : _min_lat;
    double max_lat = (_min_lat < _max_lat) ? _max_lat : _min_lat;
    double min_lon = _min_lon;
    double max_lon = _max_lon;

    if (_buffer != 0) {
      PointProjectionUtilities.XY min_xy = PointProjectionUtilities.loc2xy(min_lon, min_lat); 
      PointProjectionUtilities.XY max_xy = PointProjectionUtilities.loc2xy(max_lon, max_lat); 
      double x_len;
      if (max_lon >= min_lon) {
        x_len = Math.abs(max_xy.x - min_xy.x);
      } else {
        // For a box crossing the antimeridian the projected width wraps: h_base * 2 is one world
        // width, so the span is the raw difference plus that width.
        x_len = Math.abs(h_base + max_xy.x - min_xy.x + h_base);
      }

      double y_len = Math.abs(max_xy.y - min_xy.y);

      // Each corner moves outward by half the span, so the box doubles. The % keeps x within one
      // world width before converting back to degrees.
      PointProjectionUtilities.Loc min_coord = PointProjectionUtilities.xy2loc(
          (((min_xy.x - (x_len / 2)) % (h_base * 2))), (min_xy.y - (y_len / 2)));
      PointProjectionUtilities.Loc max_coord = PointProjectionUtilities.xy2loc(
          (((max_xy.x + (x_len / 2)) % (h_base * 2))), (max_xy.y + (y_len / 2)));

      min_lon = min_coord.lon % 360;
      max_lon = max_coord.lon % 360;
      // A buffer reaching past the antimeridian wraps round to the other side, so the box then
      // crosses it.
      min_lon = min_lon < -180 ? min_lon + 360 : min_lon;
      max_lon = max_lon > 180 ? max_lon - 360 : max_lon;
      // Latitude is clamped to ±85.051128514, and neither buffered latitude may pass that value.
      min_lat  = min_coord.lat < -85.051128514 ? -85.051128514 : min_coord.lat;
      max_lat = max_coord.lat > 85.051128514 ? 85.051128514 : max_coord.lat;
      // If the doubled width reaches a whole world, the box is widened to -180..180 so it does not
      // wrap.
      min_lon = x_len * 2.0 >= h_base * 2.0 ? -180 : min_lon;
      max_lon = x_len * 2.0 >= h_base * 2.0 ? 180 : max_lon;
    }

    Hexagon zone_tl = Hexagon.encode(min_lon, max_lat, _level);
    Hexagon zone_bl = Hexagon.encode(min_lon, min_lat, _level);
    Hexagon zone_br = Hexagon.encode(max_lon, min_lat, _level);
    Hexagon zone_tr = Hexagon.encode(max_lon, max_lat, _level);

    // h_size is the half-cell offset used to find the longitudes just left (cl) and right (cr) of
    // the bottom corner hexagons' centres.
    double h_size = PointProjectionUtilities.calcHexSize(zone_br.getLevel() + 2);

    PointProjectionUtilities.XY bl_xy = PointProjectionUtilities.loc2xy(zone_bl.getCenterLongitude(), zone_bl.getCenterLatitude());
    double bl_cl = PointProjectionUtilities.xy2loc(bl_xy.x - h_size, bl_xy.y).lon;
    double bl_cr = PointProjectionUtilities.xy2loc(bl_xy.x + h_size, bl_xy.y).lon;

    PointProjectionUtilities.XY br_xy = PointProjectionUtilities.loc2xy(zone_br.getCenterLongitude(), zone_br.getCenterLatitude());
    double br_cl = PointProjectionUtilities.xy2loc(br_xy.x - h_size, br_xy.y).lon;
    double br_cr = PointProjectionUtilities.xy2loc(br_xy.x + h_size, br_xy.y).lon;

    // South and north sides count cells from left to right corners; west and east count from
    // bottom to top corners.
    double s_steps = getXSteps(min_lon, max_lon, zone_bl, zone_br);
    double w_steps = getYSteps(min_lon, zone_bl, zone_tl);

    double n_steps = getXSteps(min_lon, max_lon, zone_tl, zone_tr);
    double e_steps = getYSteps(max_lon, zone_br, zone_tr);

    Edge edge = new Edge();

    // Full-width rows on both south and north need no half-cell correction on the left or right
    // edge.
    if (s_steps == n_steps && s_steps >= base_steps) {
      edge.l = 0;
      edge.r = 0;
    } else {
      // A bottom-left hexagon centred at -180 paired with a positive longitude is compared against
      // min_lon - 360, so both values lie on the same side of the antimeridian.
      if (min_lon > 0 && zone_bl.getCenterLongitude() == -180) {
        double m_lon = min_lon - 360; 

        if (bl_cr < m_lon) {
          edge.l = 1;
        }

        if (bl_cl > m_lon) {
          edge.l = -1;
        }
      } else {
        // edge.l is 1 if min_lon lies east of the hexagon's right point, -1 if west of its left
        // point, and otherwise stays 0.
        if (bl_cr < min_lon) {
          edge.l = 1;
        }

        if (bl_cl > min_lon) {
          edge.l = -1;
        }
      }

      if (max_lon > 0 && zone_br.getCenterLongitude() == -180) {
        double m_lon = max_lon - 360;

        if (br_cr < m_lon) {
          edge.r = 1;
        }

        if (br_cl > m_lon) {
          edge.r = -1;
        }
      } else {
        if (br_cr < max_lon) {
          edge.r = 1;
        }

        if (br_cl > max_lon) {
          edge.r = -1;
        }
      }
    }

    // A bottom-left centre north of min_lat makes the south walk start by stepping y, so it
    // reaches the lower row; the top edge works the same way.
    if (zone_bl.getCenterLatitude() > min_lat) {
      edge.b = edge.b + 1;
    }

    if (zone_tl.getCenterLatitude() > max_lat) {
      edge.t = edge.t + 1;
    }

    // South and west walks start at the bottom-left hexagon. The north walk starts at the last
    // west cell and the east walk at the last south cell, so the four sides join at the corners.
    List<PointProjectionUtilities.XY> s_list = HexJS.getXList(new PointProjectionUtilities.XY(zone_bl.getProjectedX(), zone_bl.getProjectedY()), s_steps, edge.b); 

    List<PointProjectionUtilities.XY> w_list = HexJS.getYList(new PointProjectionUtilities.XY(zone_bl.getProjectedX(), zone_bl.getProjectedY()), w_steps, edge.l);

    PointProjectionUtilities.XY tl_end = new PointProjectionUtilities.XY(w_list.get(w_list.size() - 1).x, w_list.get(w_list.size() - 1).y);
    PointProjectionUtilities.XY br_end = new PointProjectionUtilities.XY(s_list.get(s_list.size() - 1).x, s_list.get(s_list.size() - 1).y);

    List<PointProjectionUtilities.XY> n_list = HexJS.getXList(tl_end, n_steps, edge.t);
    List<PointProjectionUtilities.XY> e_list = HexJS.getYList(br_end, e_steps, edge.r);

    List<PointProjectionUtilities.XY> all_list = new ArrayList<PointProjectionUtilities.XY>();
    all_list.addAll(s_list);
    all_list.addAll(w_list);
    all_list.addAll(n_list);
    all_list.addAll(e_list);

    return HexJS.mergeList(all_list, _level);
  }

  /**
   * Zigzags one cell per step. With _edge 0 and start (0,0) it gives (0,0),(1,0),(1,-1),(2,-1); a
   * nonzero _edge steps y first: (0,0),(0,-1),(1,-1),(1,-2).
   */
  private static List<PointProjectionUtilities.XY> getXList(final PointProjectionUtilities.XY _min, final double _xsteps, final double _edge) {
    List<PointProjectionUtilities.XY> list = new ArrayList<PointProjectionUtilities.XY>();

    for (double i = 0; i < _xsteps; i++) {
      double x = 0;
      double y = 0;
      if (_edge != 0) {
        x = _min.x + Math.floor(i/2); 
        y = _min.y + Math.floor(i/2) - i;
      } else {
        x = _min.x + Math.ceil(i/2); 
        y = _min.y + Math.ceil(i/2) - i;
      }

      list.add(new PointProjectionUtilities.XY(x, y));
    }
    return list;
  }

  /**
   * Moves diagonally with x and y both rising. A nonzero _edge adds an in-between cell after each
   * one, skipped after the last when _ysteps has no fraction: _ysteps 2 with _edge 1 gives
   * (0,0),(1,0),(1,1).
   */
  private static List<PointProjectionUtilities.XY> getYList(final PointProjectionUtilities.XY _min, final double _ysteps, final double _edge) {
    List<PointProjectionUtilities.XY> list = new ArrayList<PointProjectionUtilities.XY>();
    double steps_base = Math.floor(_ysteps);
    double steps_half = _ysteps - steps_base;

    for (int i = 0; i < steps_base; i++) {
      double x = _min.x + i;
      double y = _min.y + i;

      list.add(new PointProjectionUtilities.XY(x, y));

      if (_edge != 0) {
        if (steps_half != 0 || i != steps_base - 1) {
          x = (_edge > 0) ? _min.x + i + 1 : _min.x + i;
          y = (_edge < 0) ? _min.y + i + 1 : _min.y + i;

          list.add(new PointProjectionUtilities.XY(x, y));
        }
      }
    }
    return list;
  }

  /**
   * Counts cells along a row from the _min to the _max hexagon. |x - y| measures each hexagon's
   * distance from the zero meridian; the distances add when the hexagons lie on opposite sides and
   * subtract when they share a side. A reversed order, a row crossing the antimeridian, counts the
   * rest of the base_steps circuit.
   */
  private static double getXSteps(final double _minlon, final double _maxlon, final Hexagon _min, final Hexagon _max) {
    double minsteps = Math.abs(_min.getProjectedX() - _min.getProjectedY());
    double maxsteps = Math.abs(_max.getProjectedX() - _max.getProjectedY());

    String code = _min.getHash();
    double base_steps = Math.pow(3, code.length()) * 2;
    double steps = 0;

    // Both corners centred at -180 give either a full circuit, when the box wraps or spans the
    // zero meridian, or zero extra steps.
    if (_min.getCenterLongitude() == -180 && _max.getCenterLongitude() == -180) {
      if ((_minlon > _maxlon && _minlon * _maxlon >= 0) || (_minlon < 0 && _maxlon > 0)) {
        steps = base_steps;
      } else {
        steps = 0;
      }
    } else if (Math.abs(_min.getCenterLongitude() - _max.getCenterLongitude()) < 1E-10) {
      if (_min.getCenterLongitude() != -180 && _minlon > _maxlon) {
        steps = base_steps;
      } else {
        steps = 0;
      }
    } else if (_min.getCenterLongitude() < _max.getCenterLongitude()) {
      if (_min.getCenterLongitude() <= 0 && _max.getCenterLongitude() <= 0) {
        // Example: min hexagon at distance 6 and max at distance 2, both west: 6 - 2 = 4 steps, 5
        // cells once the final +1 is added.
        steps = minsteps - maxsteps;
      } else if (_min.getCenterLongitude() <= 0 && _max.getCenterLongitude() >= 0) {
        steps = minsteps + maxsteps;
      } else if (_min.getCenterLongitude() >= 0 && _max.getCenterLongitude() >= 0) {
        steps = maxsteps - minsteps;
      }
    } else if (_min.getCenterLongitude() > _max.getCenterLongitude()) {
      if (_min.getCenterLongitude() <= 0 && _max.getCenterLongitude() <= 0) {
        steps = base_steps - maxsteps + minsteps;
      } else if (_min.getCenterLongitude() >= 0 && _max.getCenterLongitude() <= 0) {
        steps = base_steps - (minsteps + maxsteps);
      } else if (_min.getCenterLongitude() >= 0 && _max.getCenterLongitude() >= 0) {
        steps = base_steps + maxsteps - minsteps;
      }
    }

    // The +1 counts both end hexagons.
    return steps + 1;
  }

  /**
   * Counts cells from the _min up to the _max hexagon: the y difference plus half of any x
   * movement beyond it, plus one for the ends.
   */
  private static double getYSteps(final double _lon, final Hexagon _min, final Hexagon _max) {
    double min_x = _min.getProjectedX();
    double min_y = _min.getProjectedY();
    double max_x = _max.getProjectedX();
    double max_y = _max.getProjectedY();

    // A corner hexagon centred at -180 also has its x and y swapped (see adjustXY), so for
    // positive longitudes the swapped form is used to measure both corners from the same side.
    if (_lon > 0) {
      if (_min.getCenterLongitude() != -180 && _max.getCenterLongitude() == -180) {
        max_x = _max.getProjectedY();
        max_y = _max.getProjectedX();
      }

      if (_min.getCenterLongitude() == -180 && _max.getCenterLongitude() != -180) {
        min_x = _min.getProjectedY();
        min_y = _min.getProjectedX();
      }
    }

    double steps = Math.abs(min_y - max_y);
    double half = Math.abs(max_x - min_x) - Math.abs(max_y - min_y);

    // A fractional result tells getYList to add one last half step.
    return steps + (half * 0.5) + 1;
  }

  /**
   * Input is sorted in place. Consecutive cells in the same column are joined by filling the y
   * values between them, so the outline becomes a filled area; each cell is put in canonical form
   * by adjustXY before the duplicate check.
   */
  private static List<PointProjectionUtilities.XY> mergeList(final List<PointProjectionUtilities.XY> _arr, final int _level) {
    List<PointProjectionUtilities.XY> newArr = new ArrayList<PointProjectionUtilities.XY>();
    Map<String, Boolean> mrgArr = new HashMap<String, Boolean>();

    // Puts each column together, top cell first, so mergeCheck sees neighbours in the same column.
    Collections.sort(_arr, new Comparator<PointProjectionUtilities.XY>() {
      public int compare(final PointProjectionUtilities.XY m1, final PointProjectionUtilities.XY m2) {
        // Sorts by x ascending then y descending; equal points compare as equal.
        return (m1.x > m2.x) ? 1 : (m1.x < m2.x) ? -1 : (m1.y < m2.y) ? 1 : (m1.y > m2.y) ? -1 : 0;
      }
    });

    double x;
    double y;
    for (int i = 0; i < _arr.size(); i++) {
      if (i == 0) {
        PointProjectionUtilities.XY inner_xy = adjustXY(_arr.get(i).x, _arr.get(i).y, _level);
        x = inner_xy.x;
        y = inner_xy.y;

        // Key is built from the adjusted coordinates, so two forms of the same wrapped cell
        // collapse into one entry.
        String key = x + "_" + y;
        Boolean kv = mrgArr.get(key);
        if (kv == null) {
          mrgArr.put(key, true);
          newArr.add(new PointProjectionUtilities.XY(x, y));
        }
      } else {
        // Example: previous (3,5) and current (3,1) give 4, adding (3,1) to (3,4); (3,5) was
        // already added at the previous index.
        double mrg = mergeCheck(_arr.get(i-1), _arr.get(i)); 
        for (int j = 0; j < mrg; j++) {
          PointProjectionUtilities.XY inner_xy = adjustXY(_arr.get(i).x, _arr.get(i).y + j, _level);
          x = inner_xy.x;
          y = inner_xy.y;

          String key = x + "_" + y;
          Boolean kv = mrgArr.get(key);
          if (kv == null) {
            mrgArr.put(key, true);
            newArr.add(new PointProjectionUtilities.XY(x, y));
          }
        }
      } 
    }

    return newArr;
  }

  /**
   * 0 means an exact duplicate, a y gap means the same column, and 1 means a new column where only
   * the point itself is added.
   */
  private static double mergeCheck(final PointProjectionUtilities.XY _pre, final PointProjectionUtilities.XY _next) {
    if (_pre.x == _next.x) {
      if (_pre.y == _next.y) {
        return 0;
      }
      return Math.abs(_next.y - _pre.y);
    } 

    return 1;
  }

  /**
   * Wraps coordinates beyond the world edge, where |x - y| exceeds 3^(level+2), back inside. The
   * exact-edge case is swapped so x < y. Example, level 0 (limit 9): x=12, y=2 gives dif 1, dif_x
   * 0, dif_y 1, result (3,11) with |x - y| = 8.
   */
  static PointProjectionUtilities.XY adjustXY(final double _x, final double _y, final int _level) {
    double x = _x;
    double y = _y;

    double max_hsteps = Math.pow(3, _level + 2);
    double hsteps = Math.abs(x - y);

    if (hsteps == max_hsteps && x > y) {
      double tmp = x;
      x = y;
      y = tmp;
    } else if (hsteps > max_hsteps) {
      // Overflow is split with the larger half on y, and the net result is x' = y + dif and y' = x
      // - dif when x > y, reversed when y > x.
      double dif = hsteps - max_hsteps;
      double dif_x = Math.floor(dif/2);
      double dif_y = dif - dif_x; 

      if (x > y) {
        double edge_x = x - dif_x;
        double edge_y = y + dif_y;

        double h_xy = edge_x;
        edge_x = edge_y;
        edge_y = h_xy;

        x = edge_x + dif_x;
        y = edge_y - dif_y;
      } else if (y > x) {
        double edge_x = x + dif_x;
        double edge_y = y - dif_y;

        double h_xy = edge_x;
        edge_x = edge_y;
        edge_y = h_xy;

        x = edge_x - dif_x;
        y = edge_y + dif_y;
      }
    }

    return new PointProjectionUtilities.XY(x, y);
  }

  /**
   * Half-cell flags for each side: l and r take -1, 0 or 1; b and t are only ever raised to 1.
   */
  private static class Edge {
    private double l = 0;
    private double r = 0;
    private double t = 0;
    private double b = 0;
  }
}
