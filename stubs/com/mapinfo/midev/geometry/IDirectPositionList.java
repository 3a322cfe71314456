package com.mapinfo.midev.geometry;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.List;

/**
 * Stand-in for the geometry SDK, which no registry serves: an ordered list of points.
 */
public interface IDirectPositionList extends List<Coordinate> {
    void add(double x, double y);
}
