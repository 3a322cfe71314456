package com.mapinfo.midev.geometry;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * Stand-in for the geometry SDK, which no registry serves: a point given by x and y.
 */
public class DirectPosition extends Coordinate {
    public DirectPosition(double x, double y) {
        super(x, y);
    }
}
